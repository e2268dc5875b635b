package com.rennezo.pocketreceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe que realiza operacoes com dados referentes a data e hora.
 */
public class DateTimeUtils {

    /**
     * These shared formatters use the device zone from class load. obterData and obterHora parse
     * and format in that same zone, so they only cut the text. For example, "... 10:05:00" gives
     * "10:05:00". They are not thread safe, so the two methods that use them are synchronized.
     */
    private static final SimpleDateFormat FORMATO_ORIGINAL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            FORMATO_DATA = new SimpleDateFormat("yyyy-MM-dd"),
            FORMATO_HORA = new SimpleDateFormat("HH:mm:ss");

    /**
     * Obtem a data da string
     * @param timestamp string timestamp contendo data e hora
     * @return string contendo apenas a data
     */
    public static synchronized String obterData(String timestamp) {
        // Text that cannot be parsed, including null, gives null rather than an exception.
        try {
            Date dataHora = FORMATO_ORIGINAL.parse(timestamp);
            return FORMATO_DATA.format(dataHora);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Obtem a hora da string
     * @param timestamp string timestamp contendo data e hora
     * @return string contendo apenas a hora
     */
    public static synchronized String obterHora(String timestamp) {
        try {
            Date dataHora = FORMATO_ORIGINAL.parse(timestamp);
            return FORMATO_HORA.format(dataHora);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Obtem a data atual no formato yyyy-MM-dd
     * @return string com a data atual
     */
    public static String obterDataAtual() {
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatoData.setTimeZone(TimeZone.getDefault()); // Definir fuso horário local
        return formatoData.format(new Date());
    }

    /**
     * Obtem a hora atual no formato HH:mm:ss
     * @return string com a hora atual
     */
    public static String obterHoraAtual() {
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        formatoHora.setTimeZone(TimeZone.getDefault());
        return formatoHora.format(new Date());
    }

    /**
     * Obtem a hora atual no formato yyyy-MM-dd HH:mm:ss
     * @return string com a data e hora atual
     */
    public static String obterDataHoraAtual() {
        SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatoData.setTimeZone(TimeZone.getDefault()); // Garantir que o fuso usado sera o local do aparelho
        return formatoData.format(new Date());
    }

    /**
     * Formata a string contendo data e hora no formato "yyyy-MM-dd HH:mm:ss" para o formato "dd/MM/yyyy HH:mm:ss"
     * @param dataHora string de data e hora no formato "yyyy-MM-dd HH:mm:ss"
     * @return string formatada no formato dd/MM/yyyy HH:mm:ss, ou null se houver erro
     */
    public static String formatarDataHora(String dataHora) {
        // Parsing and formatting share one zone, so only the field order changes: yyyy-MM-dd
        // HH:mm:ss becomes dd/MM/yyyy HH:mm:ss. Only ParseException is caught here.
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatoEntrada.setTimeZone(TimeZone.getDefault());
        try {
            Date data = formatoEntrada.parse(dataHora);
            SimpleDateFormat formatoSaida = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            formatoSaida.setTimeZone(TimeZone.getDefault());
            return formatoSaida.format(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converte uma data/hora UTC para o fuso horário local do dispositivo
     *
     * @param dataUtc Data e hora no formato UTC ("yyyy-MM-dd HH:mm:ss")
     * @return Data e hora ajustada para o fuso horário local ou null se houver erro
     */
    public static String converterUtcParaFusoLocal(String dataUtc) {
        // For example, UTC 12:00:00 becomes 09:00:00 on a device set to UTC-3.
        SimpleDateFormat formatoUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatoUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat formatoLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatoLocal.setTimeZone(TimeZone.getDefault()); // Usa o fuso horário local do dispositivo

        try {
            Date data = formatoUtc.parse(dataUtc);
            return formatoLocal.format(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converte uma data/hora do horario de Sao Paulo para o horario de Cuiaba
     * @param dataSP data e hora de São Paulo no formato "yyyy-MM-dd HH:mm:ss"
     * @return Data e hora no horário de Cuiabá, ou null se houver erro.
     */
    public static String converterSaoPauloParaCuiaba(String dataSP) {
        try {
            // The same formatter is reused. Changing its zone after the parse makes format print
            // the same instant in Cuiabá time. With São Paulo at UTC-3 and Cuiabá at UTC-4,
            // 15:00:00 becomes 14:00:00.
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Define fuso horário de São Paulo como origem
            formato.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));

            // Faz o parse da data no horário de São Paulo
            Date data = formato.parse(dataSP);

            // Define o fuso horário para Cuiabá
            formato.setTimeZone(TimeZone.getTimeZone("America/Cuiaba"));

            // Retorna a string com horário ajustado
            return formato.format(data);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converte uma data/hora UTC para o horario de Cuiaba
     * @param dataUtc data e hora UTC no formato "yyyy-MM-dd HH:mm:ss"
     * @return Data e hora no horário de Cuiabá, ou null se houver erro.
     */
    public static String converterUtcParaCuiaba(String dataUtc) {
        try {
            SimpleDateFormat formatoUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Define fuso horário UTC como origem
            formatoUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Faz o parse da data em UTC
            Date data = formatoUtc.parse(dataUtc);

            // Define o fuso horário para Cuiabá
            SimpleDateFormat formatoCuiaba = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For example, UTC 12:00:00 becomes 08:00:00 while Cuiabá is at UTC-4.
            formatoCuiaba.setTimeZone(TimeZone.getTimeZone("America/Cuiaba"));

            // Retorna a string com horário ajustado
            return formatoCuiaba.format(data);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converte uma data/hora do horario de São Paulo para o fuso horário local do dispositivo.
     *
     * @param inputDateTime Data e hora de São Paulo no formato "yyyy-MM-dd HH:mm:ss"
     * @return Data e hora formatada em "yyyy-MM-dd HH:mm:ss" no fuso horário local,
     * ou null se houver erro de parsing.
     */
    public static String convertToLocalTime(String inputDateTime) {
        SimpleDateFormat formatterInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is read as São Paulo time, whatever zone the device uses.
        formatterInput.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));

        SimpleDateFormat formatterOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatterOutput.setTimeZone(TimeZone.getDefault()); // Fuso horário local do dispositivo

        try {
            Date date = formatterInput.parse(inputDateTime);
            return formatterOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compara duas datas no formato 'yyyy-MM-dd HH:mm:ss'
     * e retorna true se a primeira for maior termporalmente que a segunda.
     */
    public static boolean isPrimeiraMaiorQueSegunda(String dataHora1, String dataHora2) {
        try {
            // Both values are parsed in the device zone, so the comparison stays consistent. Equal
            // times return false, and so does unparseable input, so false alone does not say which
            // happened.
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = formato.parse(dataHora1);
            Date date2 = formato.parse(dataHora2);
            return date1.after(date2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
