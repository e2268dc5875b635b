package com.rennezo.pocketreceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Main extends Activity implements View.OnClickListener {

    public static RepositorioCobrador reposit_cob;
    private static MyTools mt;
    private static MyPrefs mp; // campos de preferencia da aplicação
    static final int RELOAD_DATA_REQUEST = 0;  // The request code
    // variaveis para teste de data valida para liberar aplicação
    private static final String DATA_LIBERACAO = "2026-01-30 12:16:00";
    private static final String ADJUST = "";
    private static final String TAG = "pocketreceiver";

    // variaveis usadas na autenticação de usuário
    private String sEmpCNPJ;
    private String sCobCodigo;
    private String sCobFilial;
    public static final String apiVersion = "/v9";
    public static final String apiVersionPocket = "/v1";

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        reposit_cob = new RepositorioCobrador(this);

        // registra a classe mytools na app
        mt = new MyTools(this);
        mp = new MyPrefs(this);

        /******************** impedir uso por data *************************/
        // date format = yyyy-mm-dd hh:mm:ss
        try {
            // chkInstallDate may call finish(), but onCreate keeps running and still builds the
            // screen.
            chkInstallDate();
        } catch (ParseException e) {
            mt.aviso("Erro na verificação inicial 1:" + e.getMessage());
        }

        /******************** controle de acesso por CNPJ e pelo codigo do cobrador *************************/

        getEmpresaInfo(); // verifica o CNPJ e o CodCob registrado

        // se não tiver CNPJ e codigo não deixa usar
        atualizarDadosCob();


        // detecção da versão do usuário principal
        boolean PAXNACIONAL = false;
        // Only an exact match of the stored CNPJ with this value shows the recurring, letters and
        // online Pix buttons; any other value hides them.
        PAXNACIONAL = mp.getEmpresaCNPJ().equals("03789872000179") ? true : false;

        // Listen for button clicks
        View btn = findViewById(R.id.btnAssociados);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btnAvulso);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnAssoRecorrente);
        if (PAXNACIONAL)
            btn.setOnClickListener(this);
        else
            btn.setVisibility(View.GONE);

        btn = findViewById(R.id.btnAssoCartas);
        if (PAXNACIONAL)
            btn.setOnClickListener(this);
        else
            btn.setVisibility(View.GONE);

        btn = findViewById(R.id.btnSync);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btnInfo);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btnRecebidos);
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnPixOnline);
        if (PAXNACIONAL)
            btn.setOnClickListener(this);
        else
            btn.setVisibility(View.GONE);
        // o listener é registrado mesmo com o botão oculto
        btn.setOnClickListener(this);

        btn = findViewById(R.id.btnConfig);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btnSair);
        btn.setOnClickListener(this);

        findViewById(R.id.txtCopyRight).setOnClickListener(this);
        findViewById(R.id.txtTitulo).setOnClickListener(this);
        findViewById(R.id.lbl_version).setOnClickListener(this);

        // exibe mensagem se n é bluetooth, chance muito remota de acontecer esta
        // condição
        if (!mt.hasBluetooth()) {
            mt.aviso("Este dispositivo não suporta Bluetooth!\n" + "A impressão de recibos e extratos não estará disponível.");
            Log.d(TAG, "Dispositivo não suporta bluetooth");
        }

        // exibe mensagem seja se o cobrador já sincronizou a remessa
        if (reposit_cob.cobradorSincronizado(1) > 0)
            mt.aviso("Remessa já foi descarregada. Apenas a consulta esta disponível.");

        // verifica a estrutura do banco de dados
        CheckSQLiteStru.CheckStru(this);
    }

    /*
     * handle the device orientation change and don't reload the layout uses
     * custom views TextView which updates audio setting - see onConfiguartionChanged()
     * 1. add an entry in the manifest.xml file:
     * android:configChanges="orientation|keyboardHidden"
     * 2. add this function to the Activity base
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The views are kept, with their listeners and hidden buttons. atualizarDadosCob refills
        // their texts and reapplies the enabled state for the current cobrador.
        atualizarDadosCob();
    }

    private void getEmpresaInfo() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), 0);

        // Missing preferences default to an empty string rather than null. The later equals and
        // length checks rely on that.
        sEmpCNPJ = pref.getString(getString(R.string.PREF_EMPRESACNPJ), "");
        sCobCodigo = pref.getString(getString(R.string.PREF_COBCODIGO), "");
        sCobFilial = pref.getString(getString(R.string.PREF_COBFILIAL), "");
    }

    //*************************************************************************************
    // função para controlar o uso do software por data
    private void chkInstallDate() throws ParseException {
        Date today = new Date(System.currentTimeMillis());
        SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), 0);
        SharedPreferences.Editor editor = pref.edit();
        String sDataInst = pref.getString(getString(R.string.PREF_INSTALLEDIN), "");
        // The lock runs only while no install date is stored. Once a date is written below, later
        // starts skip this check entirely.
        if (sDataInst.length() == 0) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);
            // lock validation DATA_LIBERACAO
            try {
                // Only the leading yyyy-MM-dd part of DATA_LIBERACAO is read, because
                // SimpleDateFormat.parse stops where the pattern ends. The time after it is
                // ignored, so the comparison is against midnight of that day.
                Date dateLib = fmt.parse(DATA_LIBERACAO);
                if (today.before(dateLib)) {
                    mt.aviso("Configure corretamente a data/hora e fuso horário do dispositivo!");
                    finish();
                }
            } catch (android.net.ParseException ex) {
                Log.e(TAG, "Falha ao fazer parse de data (LIB).");
                mt.aviso("Erro na verficação inicial 2: " + ex.getMessage());
                finish();
            }

            // registra a data indicada pelo dispositivo
            editor = pref.edit();
            // The stored install date uses the same yyyy-MM-dd pattern as the parser above. A
            // non-empty value is enough to skip the check on the next start.
            sDataInst = fmt.format(today);
            editor.putString(getString(R.string.PREF_INSTALLEDIN), sDataInst);
            editor.commit();
        }
    }

    //*************************************************************************************
    // fim da função de chk
    // Quando algum registro for alterado a aplicação, esta venirifica o CNPJ da empresa de onde
    // sai o arquivo-remessa x CNPJ gravado quando configurou o recebedor
    // sem CNPJ e codigo do recebedor salvos não deixa a entrar.
    protected void atualizarDadosCob() {
        // Starts disabled. Every path except a matching cobrador, a registered CNPJ and a device
        // date not before the remessa leaves all work buttons off. btnConfig and btnSair are never
        // touched, so the user can still reconfigure or leave.
        boolean enableBtn = false;
        TextView txtItem;

        // exibe a versão do aplicativo
        txtItem = (TextView) findViewById(R.id.lbl_version);
        try {
            // Reads this app's own package, and NameNotFoundException is only handled here. On
            // failure the label falls back to "???".
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            if (!"".equals("none"))
                versionName += " ";
            txtItem.setText("Versão: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "falha ao obter versão do App.");
            txtItem.setText("Versão: ???");
        }

        Cobrador cob;

        // atualiza informações do cobrador
        try {
            cob = reposit_cob.buscarCobrador(1);
            if (cob == null) {
                // No cobrador record exists, so the screen shows the registered code with an empty
                // name, remessa and date mask.
                mostraRemessaCobrador(sCobCodigo, sCobFilial, "", "", "   /   /    ");
                mt.aviso("Não existem dados registrados ou nenhuma remessa foi carregada!");
            } else {
                // The database must belong to the cobrador saved in preferences. A mismatch shows
                // only the registered code and keeps the buttons disabled.
                if (!sCobCodigo.equals(cob.codigo)) {
                    mostraRemessaCobrador(sCobCodigo, sCobFilial, "", "", "   /   /    ");
                    mt.aviso("Banco de dados não pertence ao cobrador registrado.\n"
                            + "Banco = " + cob.codigo + "\nRegistrado = " + sCobCodigo);
                } else {
                    // atualiza o form de informações
                    mostraRemessaCobrador(cob.codigo, String.valueOf(cob.filial), cob.nome, cob.remessa, cob.dataremessa);
                    // checa o CNPJ
                    if (sEmpCNPJ.length() == 14) {
                        // The stored CNPJ is 14 raw digits, but it is masked to 99.999.999/9999-99
                        // before the lookup, so the repository is searched with the punctuated
                        // form. A result of zero or less means no filial matches.
                        if (reposit_cob.FilialIDporCNPJ(mt.formata(sEmpCNPJ, "99.999.999/9999-99")) > 0) {
                            // dataremessa must be at least 10 characters in dd/MM/yyyy layout;
                            // this rearranges it to yyyy-MM-dd for SQLite. A shorter value throws
                            // StringIndexOutOfBoundsException, which the SQLException handler
                            // below does not catch.
                            String sData = cob.dataremessa.substring(6, 10) + "-" + cob.dataremessa.substring(3, 5)
                                    + "-" + cob.dataremessa.substring(0, 2);

                            // valida data do aparelho x data da remessa
                            long dd = reposit_cob.difDateSQLite(sData);
                            // A negative difference means the device date is earlier than the
                            // remessa date. Only the branch with no gap left enables the work
                            // buttons.
                            if (dd < 0)
                                mt.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
                            else
                                enableBtn = true;
                        } else {
                            mt.aviso("Registro da Empresa incorreto.");
                        }
                    } else {
                        mt.aviso("Registro da Empresa incorreto ou não realizado no aparelho.");
                    }
                }
            }
        } catch (SQLException e) {
            mt.toast("Erro ao tentar obter dados do recebedor: " + e.toString());
            // atualiza o form de informações
            mostraRemessaCobrador(sCobCodigo, sCobFilial, "", "", "   /   /    ");
        }

        // atualiza visualização do botões
        View btn = findViewById(R.id.btnAssociados);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnAvulso);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnAssoRecorrente);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnAssoCartas);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnSync);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnInfo);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnRecebidos);
        btn.setEnabled(enableBtn);
        btn = findViewById(R.id.btnPixOnline);
        btn.setEnabled(enableBtn);
    }

    // escrever dados do recebedor
    private void mostraRemessaCobrador(String codigo, String filial, String nome, String remessa, String data) {
        TextView txtItem;
        txtItem = (TextView) findViewById(R.id.txtRecebedor);
        if (codigo != null && codigo.length() > 0)
            txtItem.setText("Recebedor: " + codigo + "/" + filial);
        else
            txtItem.setText("Recebedor: ");
        txtItem = (TextView) findViewById(R.id.txtNomeRecebedor);
        if (nome != null)
            txtItem.setText(nome);
        else
            txtItem.setText("");
        txtItem = (TextView) findViewById(R.id.txtRemessa);
        if (remessa != null)
            txtItem.setText("Remessa: " + remessa);
        else
            txtItem.setText("Remessa:");
        txtItem = (TextView) findViewById(R.id.txtDataRemessa);
        if (data != null)
            txtItem.setText("de " + data);
        else
            txtItem.setText("de __/__/____");
    }

    /**
     * Returns true if there is at least one baixa, visita, avulso or agenda inclusion. With
     * nothing recorded it warns and returns false, so sync never starts on an empty remessa.
     */
    private boolean verificaBaixas() {
        boolean result = false;
        long baixado = reposit_cob.cobradorBaixado(1);
        long visitas = reposit_cob.NumVisitas();
        long avulsos = reposit_cob.NumAvulsos();
        long inclusoes = reposit_cob.NumIncAgendaCob();
        if ((baixado > 0) || (avulsos > 0) || (visitas > 0) || (inclusoes > 0))
            result = true;
        else {
            mt.aviso("Nenhuma informação foi registrada ainda!");
        }
        return result;
    }

    // Listen for button clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitulo:
                showInfo();
                break;

            case R.id.lbl_version:
                showInfo();
                break;

            case R.id.btnAssociados:
                boolean ok;
                String erro = "";

                // verifica se a tabela de registro de pix existe
                ok = reposit_cob.sqliteTableExists("registropix");
                // The Pix tables are created on demand before the screen opens. A creation error
                // only shows a warning, and the screen is still started. An empty error string
                // from the create call counts as success and is re-checked.
                if (!ok) {
                    erro = reposit_cob.sqliteCreateRegistroPIX();
                    if (erro.isEmpty()) {
                        ok = reposit_cob.sqliteTableExists("registropix");
                        if (!ok)
                            mt.aviso("Tabela de registro do pix não foi criada!");
                    } else
                        mt.aviso("Erro na criação da tabela de registro do pix:\n\n" + erro);
                }
                // pix expirado
                ok = reposit_cob.sqliteTableExists("pixexpirado");
                if (!ok) {
                    erro = reposit_cob.sqliteCreatePIXExpirado();
                    if (erro.isEmpty()) {
                        ok = reposit_cob.sqliteTableExists("pixexpirado");
                        if (!ok)
                            mt.aviso("Tabela de registro do pix expirado não foi criada!");
                    } else
                        mt.aviso("Erro na criação da tabela de registro do pix expirado:\n\n" + erro);
                }
                Log.i(TAG, "Clicou no botão Associados da tela principal.");
                Intent intent = new Intent(this, AssocProcura.class);
                startActivity(intent);
                break;

            case R.id.btnAvulso:
                // verifica se a tabela de registro de pix existe
                ok = reposit_cob.sqliteTableExists("registropix");
                if (!ok) {
                    erro = reposit_cob.sqliteCreateRegistroPIX();
                    if (erro.isEmpty()) {
                        ok = reposit_cob.sqliteTableExists("registropix");
                        if (!ok)
                            mt.aviso("Tabela de registro do pix não foi criada!");
                    } else
                        mt.aviso("Erro na criação da tabela de registro do pix:\n\n" + erro);
                }
                // pix expirado
                ok = reposit_cob.sqliteTableExists("pixexpirado");
                if (!ok) {
                    erro = reposit_cob.sqliteCreatePIXExpirado();
                    if (erro.isEmpty()) {
                        ok = reposit_cob.sqliteTableExists("pixexpirado");
                        if (!ok)
                            mt.aviso("Tabela de registro do pix expirado não foi criada!");
                    } else
                        mt.aviso("Erro na criação da tabela de registro do pix expirado:\n\n" + erro);
                }
                Log.i(TAG, "Clicou no botão Recibo Avulso da tela principal.");
                Intent intent2 = new Intent(this, AvulsoPagina.class);
                startActivity(intent2);
                break;

            case R.id.btnAssoRecorrente:
                // acha o numero de associados do tipo recorrente
                if (reposit_cob.NumAssociadosRecorrentes() > 0) {
                    Intent i = new Intent(this, AssocListaRecorrente.class);
                    startActivity(i);
                } else
                    mt.aviso("Não existem associados de recebimento recorrente registrados nesta remessa.");
                break;

            case R.id.btnAssoCartas:
                // acha o numero de cartas
                if (reposit_cob.NumAssoCartas() > 0) {
                    Intent i = new Intent(this, AssocListaCartas.class);
                    startActivity(i);
                } else
                    mt.aviso("Não existem cartas registradas nesta remessa.");
                break;

            case R.id.btnSync:
                // verifica se tem um associado baixado?
                if (verificaBaixas()) {
                    // sincroniza com a Web, responsabilidade da classe chamada

                    // checa se esta online, wifi ou rede de celular se não enviar uma
                    // mensagem ao usuário
                    if (mt.isOnline() || mt.isWiFi()) {
                        Intent i = new Intent(this, SincronizarWeb.class);
                        startActivity(i);
                    } else
                        mt.aviso("Conexão de internet não disponível. Verifique por favor.");
                }
                break;

            case R.id.btnPixOnline:
                Intent i2 = new Intent(this, PixRegPagina.class);
                startActivity(i2);
                break;

            case R.id.btnRecebidos:
                // nova tela de listagem de recebidos deste recebedor
                Intent i3 = new Intent(this, RecebidoPagina.class);
                startActivity(i3);
                break;

            case R.id.btnInfo:
                Intent i4 = new Intent(this, Informacoes.class);
                startActivity(i4);
                break;

            case R.id.btnConfig:
                configActivity();
                break;

            case R.id.btnSair:
                Log.d(TAG, "Clicou no botão Sair...");
                sair();
                break;

            case R.id.txtCopyRight:
                sobre();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "retorno da activity Configuracoes: "
                + "requestCode = " + requestCode + " resultCode = " + resultCode);
        // apenas chama o atualizao de dados do cobrador e ckeck de dados
        if (requestCode == RELOAD_DATA_REQUEST) {
            atualizarDadosCob();
        }
    }

    // CHAMA A ACTIVITY QUE MOSTRAR AS CONFIGURACOES DO APP
    private void configActivity() {
        Intent i = new Intent(this, Configuracoes.class);
        // The request code ties the result back to the refresh in onActivityResult.
        startActivityForResult(i, RELOAD_DATA_REQUEST);
    }

    private void sobre() {
        Intent i = new Intent(this, About.class);
        startActivity(i);
    }

    private void showInfo() {
        String sFabricante = mt.getDeviceName();
        String sAndroidVer = mt.getAndroidVersion();
        String sResolucao = mt.getDeviceResolution();

        String sMsg = "Informações do dispositivo:\n\n";
        sMsg += "Fabricante:\n";
        sMsg += "    " + sFabricante + "\n";
        sMsg += "Versão do Android:\n";
        sMsg += "    " + sAndroidVer + "\n";
        sMsg += "Resolução da tela:\n";
        sMsg += "    " + sResolucao;
        mt.aviso(sMsg);
    }

    // AUXILIARES
    private void sair() {
        // pergunta se deseja sair
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or a touch outside cannot dismiss it. The user must answer Sim
        // or Não.
        builder.setMessage("Você deseja sair?").setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'Yes' Button
                        finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'NO' Button
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*********************************************************
     * Abstract listener class for the dialog buttons
     *********************************************************/
    public abstract class DialogButtonClickWrapper
            implements android.view.View.OnClickListener {
        private AlertDialog dialog;
        /**
         * Constructor which will take the dialog
         *
         * @param dialog the dialog
         */
        public DialogButtonClickWrapper(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (onClicked()) {
                dialog.dismiss();
            }
        }

        /**
         * will return true if the button check passes
         *
         * @return true if the dialog should be dismissed
         */
        protected abstract boolean onClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // reposit_cob is static and replaced on every onCreate. Closing errors are only shown
            // as a toast, so destruction always completes.
            reposit_cob.fechar();
        } catch (Exception e) {
            mt.toast("ocorreu um erro ao fechar o banco:" + e.getMessage());
        }
    }

    /***************************************************************************************************
     * Handle action when BACK key
     **************************************************************************************************/
    @Override
    public void onBackPressed() {
        sair();
    }

    @SuppressLint("InflateParams")
    private void configPassword(final String pwd) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_login, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Login");
        alert.setIcon(R.drawable.ic_keys);
        alert.setMessage("Digite a senha:");
        alert.setView(textEntryView);
        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText mUserText = (EditText) textEntryView.findViewById(R.id.txt_password);
                        String strPinCode = mUserText.getText().toString();
                        Log.d(TAG, "Senha digitada, verificando.");
                        if (strPinCode.equals(pwd)) {
                            // abre a configuração da empresa e usuário
                            configActivity();
                        } else
                            mt.aviso("Senha inválida");
                    }
                });
        alert.setNegativeButton("Cancela",
                new DialogInterface.OnClickListener() {
                    // Empty on purpose. The dialog closes itself and nothing else happens.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }
}
