-- Sample remessa (collector's work database) for the stand-in server and the tests.
--
-- Plain SQLite: `sqlite3 pocketreceiverdb.db < stubs/remessa.sql`. The app downloads this file
-- (as pocketreceiverdb.dat) and opens it as its own database, pocketreceiverdb.db.
--
-- Conventions the code relies on:
--  * money values are integer cents (4500 = R$ 45,00);
--  * cobrador.dataremessa is dd/MM/yyyy; every other date is yyyy-MM-dd;
--  * debitos.referencia is MM/yyyy;
--  * associados.status is TEXT '0'..'9'. The TEXT affinity matters: queries compare it with
--    integer literals (status <> 0, status > 0);
--  * the text columns that Java dereferences without a null check are '' rather than NULL.
--
-- Not created here, because the app creates or alters them itself (CheckSQLiteStru, Main):
--   registraerro, tabimprimepix, registropix, pixexpirado, insereagenda (IncluirAgenda creates it)
--   and the columns alteraendereco.area, debitos.autenticacao and avulso.autenticacao. Each
--   CheckSQLiteStru step is guarded by sqliteTableExists/sqliteColumnExists, so it adds them
--   once when they are missing and does nothing when they already exist.
-- minhasareas is included with exactly the DDL of RepositorioCobrador.sqliteCreateMinhasAreas
-- (create table if not exists). CheckSQLiteStru only creates it when it is missing, and creates
-- it empty. The área spinner in AlteraEndereco needs rows.

------------------------------------------------------------------------------------------------
-- cobrador: exactly one row, _id = 1 (buscarCobrador(1), "where _id = 1").
-- permitedebant: "Permite lançamento de debito anterior" (Cobrador.java). The only reader,
-- RepositorioCobrador.paramPermiteDebAnt(), returns the raw long and has no caller in the
-- present code. Reading the column comment, 1 = allowed and 0 = forbidden, so 0 here forbids
-- receiving a later installment while an earlier one is still open.
-- sincronizado / baixado are counters; 0 = remessa not yet unloaded/synchronised.
-- limitecupom = maximum prints per receipt. senhaendereco '' = no password to see addresses.
CREATE TABLE cobrador (
    _id integer primary key autoincrement,
    codigo text not null,
    nome text not null,
    remessa text not null,
    dataremessa text not null,
    cidade text,
    sincronizado integer not null default 0,
    baixado integer not null default 0,
    permiteavulso integer not null default 0,
    impsaldo integer not null default 0,
    impextrato integer not null default 0,
    permitedebant integer not null default 0,
    limitecupom integer not null default 1,
    senhaendereco text,
    filial integer not null,
    celular text
);
INSERT INTO cobrador (_id, codigo, nome, remessa, dataremessa, cidade, sincronizado, baixado,
    permiteavulso, impsaldo, impextrato, permitedebant, limitecupom, senhaendereco, filial, celular)
VALUES (1, '101', 'JOAO COBRADOR', '25', '01/12/2026', 'CUIABA', 0, 0,
    1, 1, 1, 0, 3, '', 1, '65999990000');

------------------------------------------------------------------------------------------------
-- filiais: _id is the filial number. The Main gate looks up the punctuated CNPJ
-- (FilialIDporCNPJ(mt.formata(cnpj, "99.999.999/9999-99")) > 0).
CREATE TABLE filiais (
    _id integer primary key autoincrement,
    cnpj text not null,
    nome text,
    nomefantasia text,
    endereco text,
    cidadeuf text,
    fone1 text
);
INSERT INTO filiais (_id, cnpj, nome, nomefantasia, endereco, cidadeuf, fone1) VALUES
    (1, '03.789.872/0001-79', 'PAX NACIONAL', 'PAX NACIONAL', 'RUA EXEMPLO, 100 - CENTRO', 'CUIABA/MT', '(65) 3322-0000'),
    (2, '06.181.035/0001-50', 'CAPIM', 'CAPIM', 'AVENIDA EXEMPLO, 200 - CENTRO', 'CUIABA/MT', '(65) 3322-1111');

------------------------------------------------------------------------------------------------
-- associados. Columns in the order of Associado.colunas. "CPF" is upper case in the code.
-- status '0' = not yet visited. origem 'S' = from the server, 'R' = recurring payment,
-- 'N' = no CPF (enables Assoc ▸ Ajustar CPF). usaragenda 'N'.
-- cartacob is the letter's final deadline, yyyy-MM-dd (CartaListAdapter parses it as
-- yyyy-MM-dd). A value like '202%' counts as "has a letter".
-- numdeb/totdeb = count and sum (cents) of the associado's debitos rows below.
-- ultimavisita '1899-12-30' = never visited (AssociadoItinerarioListAdapter).
-- vctoproximo = next due date after the last installment in this remessa.
-- iddb values are large on purpose: listarAssociadosDia filters "diapgto = dia or iddb = dia".
-- Areas: '01' CENTRO = 1001, 1002, 1005; '02' BOA ESPERANCA = 1003, 1004, 1006.
-- Bairros: CENTRO = 1001, 1002, 1005; BOA ESPERANCA = 1003, 1004; JARDIM ITALIA = 1006.
-- obscob takes NULL: the online lookup (AssocProcuraInscricao/CPF) inserts an associado without it.
CREATE TABLE associados (
    _id integer primary key autoincrement,
    inscricao integer not null,
    filial integer not null,
    nome text not null,
    endereco text,
    numero text,
    complemento text,
    bairro text,
    cidade text,
    telefone1 text,
    telefone2 text,
    celular text,
    obs text not null default '',
    obscob text default '',
    numdeb integer not null default 0,
    totdeb integer not null default 0,
    cartacob text,
    status text not null default '0',
    origem text not null default 'S',
    ultimoreceb text,
    datastatus text,
    horastatus text,
    reagendado text,
    usaragenda text not null default 'N',
    qtdrecibos integer not null default 0,
    iddb integer not null default 0,
    inseriragendacob integer not null default 0,
    diapgto integer not null default 0,
    area text,
    sync integer not null default 0,
    dataagendada text,
    CPF text,
    diavcto integer not null default 0,
    vctoproximo text,
    ultimavisita text
);
INSERT INTO associados (_id, inscricao, filial, nome, endereco, numero, complemento, bairro, cidade,
    telefone1, telefone2, celular, obs, obscob, numdeb, totdeb, cartacob, status, origem,
    ultimoreceb, datastatus, horastatus, reagendado, usaragenda, qtdrecibos, iddb,
    inseriragendacob, diapgto, area, sync, dataagendada, CPF, diavcto, vctoproximo, ultimavisita)
VALUES
    (1, 1001, 1, 'MARIA SILVA', 'RUA DAS FLORES', '120', 'CASA 2', 'CENTRO', 'CUIABA',
     '6533221100', '', '65999112233', '', '', 3, 13500, '', '0', 'S',
     '10/09/2026', '', '', '', 'N', 0, 50001,
     0, 10, '01', 0, '', '52998224725', 10, '2027-01-10', '2026-11-05'),
    (2, 1002, 1, 'JOSE PEREIRA', 'AVENIDA GETULIO VARGAS', '455', '', 'CENTRO', 'CUIABA',
     '6533224455', '', '65998765432', '', '', 2, 10400, '', '0', 'S',
     '15/10/2026', '', '', '', 'N', 0, 50002,
     0, 15, '01', 0, '', '11144477735', 15, '2027-01-15', '2026-11-16'),
    (3, 1003, 1, 'MARIA SOUZA', 'RUA DOS IPES', '33', 'FUNDOS', 'BOA ESPERANCA', 'CUIABA',
     '', '', '65991234567', '', '', 3, 13500, '', '0', 'S',
     '05/09/2026', '', '', '', 'N', 0, 50003,
     0, 0, '02', 0, '', '39053344705', 5, '2027-01-05', '1899-12-30'),
    (4, 1004, 1, 'ANTONIO CARLOS LIMA', 'RUA DOS IPES', '210', '', 'BOA ESPERANCA', 'CUIABA',
     '6536540011', '6536540012', '', '', '', 2, 7800, '', '0', 'N',
     '20/10/2026', '', '', '', 'N', 0, 50004,
     0, 20, '02', 0, '', '', 20, '2027-01-20', '2026-10-20'),
    (5, 1005, 1, 'BENEDITA ARRUDA', 'RUA BARAO DE MELGACO', '1500', 'APTO 31', 'CENTRO', 'CUIABA',
     '6533009988', '', '65992223344', '', '', 0, 0, '2026-12-15', '0', 'S',
     '10/07/2026', '', '', '', 'N', 0, 50005,
     0, 0, '01', 0, '', '12345678909', 10, '', '1899-12-30'),
    (6, 1006, 1, 'CARLOS EDUARDO NUNES', 'AVENIDA DAS PALMEIRAS', '78', '', 'JARDIM ITALIA', 'CUIABA',
     '', '', '65993334455', '', '', 1, 6000, '', '0', 'R',
     '25/11/2026', '', '', '', 'N', 0, 50006,
     0, 0, '02', 0, '', '98765432100', 25, '2027-01-25', '1899-12-30');

------------------------------------------------------------------------------------------------
-- debitos: open installments. referencia MM/yyyy, vencimento yyyy-MM-dd, valor in cents.
-- recebido 0 = open; sync 0 = not sent. datapgto/horapgto '' until the installment is received
-- (baixarDebitos writes them). NULL would also be accepted: AssocProcuraInscricao inserts
-- NULL itself. '' is used so that Java string calls on the fields do not throw.
-- For each associado the rows are inserted in due-date order, because
-- RepositorioDebito.debitoAnterior treats a smaller _id as an earlier installment.
-- tipoparcela is read as text but never interpreted; 'M' (mensalidade) is a placeholder.
-- No autenticacao column: CheckSQLiteStru adds "autenticacao text null".
CREATE TABLE debitos (
    _id integer primary key autoincrement,
    inscricao integer not null,
    filial integer not null,
    sequencia integer not null default 0,
    referencia text not null,
    vencimento text not null,
    valor integer not null default 0,
    recebido integer not null default 0,
    impresso integer not null default 0,
    datapgto text,
    horapgto text,
    marcado integer not null default 0,
    iddb integer not null default 0,
    sync integer not null default 0,
    formapg integer not null default 0,
    bandeira integer not null default 0,
    tipoparcela text
);
INSERT INTO debitos (_id, inscricao, filial, sequencia, referencia, vencimento, valor, recebido,
    impresso, datapgto, horapgto, marcado, iddb, sync, formapg, bandeira, tipoparcela)
VALUES
    (1,  1001, 1, 1, '10/2026', '2026-10-10', 4500, 0, 0, '', '', 0, 70001, 0, 0, 0, 'M'),
    (2,  1001, 1, 2, '11/2026', '2026-11-10', 4500, 0, 0, '', '', 0, 70002, 0, 0, 0, 'M'),
    (3,  1001, 1, 3, '12/2026', '2026-12-10', 4500, 0, 0, '', '', 0, 70003, 0, 0, 0, 'M'),
    (4,  1002, 1, 1, '11/2026', '2026-11-15', 5200, 0, 0, '', '', 0, 70004, 0, 0, 0, 'M'),
    (5,  1002, 1, 2, '12/2026', '2026-12-15', 5200, 0, 0, '', '', 0, 70005, 0, 0, 0, 'M'),
    (6,  1003, 1, 1, '10/2026', '2026-10-05', 4500, 0, 0, '', '', 0, 70006, 0, 0, 0, 'M'),
    (7,  1003, 1, 2, '11/2026', '2026-11-05', 4500, 0, 0, '', '', 0, 70007, 0, 0, 0, 'M'),
    (8,  1003, 1, 3, '12/2026', '2026-12-05', 4500, 0, 0, '', '', 0, 70008, 0, 0, 0, 'M'),
    (9,  1004, 1, 1, '11/2026', '2026-11-20', 3900, 0, 0, '', '', 0, 70009, 0, 0, 0, 'M'),
    (10, 1004, 1, 2, '12/2026', '2026-12-20', 3900, 0, 0, '', '', 0, 70010, 0, 0, 0, 'M'),
    (11, 1006, 1, 1, '12/2026', '2026-12-25', 6000, 0, 0, '', '', 0, 70011, 0, 0, 0, 'M');

------------------------------------------------------------------------------------------------
-- avulso (loose receipts): empty at load. No autenticacao column; CheckSQLiteStru adds it.
CREATE TABLE avulso (
    _id integer primary key autoincrement,
    inscricao integer not null,
    filial integer not null,
    nome text,
    referencia text,
    valor integer not null default 0,
    datapgto text,
    horapgto text,
    impresso integer not null default 0,
    sync integer not null default 0,
    formapg integer not null default 0,
    bandeira integer not null default 0
);

------------------------------------------------------------------------------------------------
-- infovalues: one row of parameters.
--  diasatraso/valoracrescimo/percacrescimo/tipoacrescimo/dtatrasoperc/confirmar: no late fee.
--  permitealteraend 1 = address change allowed; numeroendsep 1 = house number is its own field;
--  tiponumero is read (infoTipoNumero) but has no caller: 0.
--  t* = maximum field lengths in AlteraEndereco (0 = field not editable/stored). The code has
--  no celular length column: infoTamCelular() reads ttel1.
--  avulsomin/avulsomax = limits of a loose receipt, in cents.
CREATE TABLE infovalues (
    diasatraso integer not null default 0,
    valoracrescimo integer not null default 0,
    percacrescimo integer not null default 0,
    tipoacrescimo int default 0,
    dtatrasoperc text,
    confirmar integer not null default 0,
    permitealteraend integer not null default 1,
    numeroendsep integer not null default 1,
    tiponumero integer not null default 0,
    tendereco integer not null default 0,
    tnumero integer not null default 0,
    tcomplemento integer not null default 0,
    tbairro integer not null default 0,
    treferencia integer not null default 0,
    ttel1 integer not null default 0,
    ttel2 integer not null default 0,
    avulsomin integer not null default 0,
    avulsomax integer not null default 0
);
INSERT INTO infovalues (diasatraso, valoracrescimo, percacrescimo, tipoacrescimo, dtatrasoperc,
    confirmar, permitealteraend, numeroendsep, tiponumero, tendereco, tnumero, tcomplemento,
    tbairro, treferencia, ttel1, ttel2, avulsomin, avulsomax)
VALUES (0, 0, 0, 0, '', 0, 1, 1, 0, 60, 10, 30, 30, 60, 15, 15, 100, 100000);

------------------------------------------------------------------------------------------------
-- paraminfo: database structure version (paramDBVersion; no caller checks it today) and the
-- default payment method (formapgto._id).
CREATE TABLE paraminfo (
    dbversion integer not null,
    formapgtopadrao integer not null
);
INSERT INTO paraminfo (dbversion, formapgtopadrao) VALUES (1, 1);

------------------------------------------------------------------------------------------------
-- formapgto: payment methods, listed "order by ordem". The descriptions "Dinheiro" and "PIX" are
-- matched literally (FormaPgtoLista, AvulsoPagina). The extract groups _id 1 = cash,
-- 2..14 = cards and 15 = PIX. The card brand is not a table: it is hard-coded
-- 1 Visa, 2 Mastercard, 3 Elo.
CREATE TABLE formapgto (
    _id integer primary key,
    descricao text not null,
    ordem integer not null default 0
);
INSERT INTO formapgto (_id, descricao, ordem) VALUES
    (1, 'Dinheiro', 1),
    (2, 'Cartão de Débito', 2),
    (3, 'Cartão de Crédito', 3),
    (15, 'PIX', 15);

------------------------------------------------------------------------------------------------
-- tabeladescontos: discount percentage by number of installments paid in advance.
CREATE TABLE tabeladescontos (
    parcelas integer not null,
    desconto integer not null default 0
);
INSERT INTO tabeladescontos (parcelas, desconto) VALUES (6, 5), (12, 10);

-- valormensalidade: monthly fee (cents) and first month of the advance-payment range, per
-- associado.
CREATE TABLE valormensalidade (
    inscricao integer not null,
    mes integer not null,
    valor integer not null
);
INSERT INTO valormensalidade (inscricao, mes, valor) VALUES (1001, 1, 4500), (1003, 1, 4500);

------------------------------------------------------------------------------------------------
-- observacoes: standard observations for the pickers. They are upper case and unaccented. Each
-- is 5..40 characters, which fits the limits of Status (50) and agenda (40).
CREATE TABLE observacoes (
    _id integer primary key autoincrement,
    obs text not null
);
INSERT INTO observacoes (_id, obs) VALUES
    (1, 'CLIENTE VIAJANDO'),
    (2, 'PEDIU PARA RETORNAR OUTRO DIA'),
    (3, 'CASA FECHADA NO MOMENTO DA VISITA');

------------------------------------------------------------------------------------------------
-- areas (qtde = number of associados in the area) and bairros (qtde likewise).
CREATE TABLE areas (
    _id integer primary key autoincrement,
    codigo text not null,
    descricao text not null,
    qtde integer not null default 0
);
INSERT INTO areas (_id, codigo, descricao, qtde) VALUES
    (1, '01', 'CENTRO', 3),
    (2, '02', 'BOA ESPERANCA', 3);

CREATE TABLE bairros (
    _id integer primary key autoincrement,
    nome text not null,
    qtde integer not null default 0
);
INSERT INTO bairros (_id, nome, qtde) VALUES
    (1, 'CENTRO', 3),
    (2, 'BOA ESPERANCA', 2),
    (3, 'JARDIM ITALIA', 1);

-- minhasareas: same DDL as RepositorioCobrador.sqliteCreateMinhasAreas. AlteraEndereco enables
-- its área spinner only when the associado's area code is in this table. Choosing an area there
-- writes its descricao into bairro.
create table if not exists minhasareas (codigo text not null primary key, descricao text not null);
INSERT INTO minhasareas (codigo, descricao) VALUES
    ('01', 'CENTRO'),
    ('02', 'BOA ESPERANCA');

------------------------------------------------------------------------------------------------
-- dependentes (Dependente.colunas: _id, inscricao, nome, parentesco).
CREATE TABLE dependentes (
    _id integer primary key autoincrement,
    inscricao integer not null,
    nome text not null,
    parentesco text
);
INSERT INTO dependentes (_id, inscricao, nome, parentesco) VALUES
    (1, 1001, 'JOAO SILVA', 'CONJUGE'),
    (2, 1001, 'ANA SILVA', 'FILHO(A)');

-- servicos (services used). data yyyy-MM-dd. The descricao markers F>30, F>35, MSG-CREMACAO,
-- MSG-ADESAO and MSG-CAPELA are flags, not services. 'OBITO' shows as a death and anything
-- else as "Utilizou: <descricao>".
CREATE TABLE servicos (
    _id integer primary key autoincrement,
    inscricao integer not null,
    nome text,
    descricao text,
    data text
);
INSERT INTO servicos (_id, inscricao, nome, descricao, data) VALUES
    (1, 1002, 'SEBASTIAO PEREIRA', 'OBITO', '2025-06-10'),
    (2, 1002, 'JOSE PEREIRA', 'TRANSLADO', '2025-06-11');

------------------------------------------------------------------------------------------------
-- alteraendereco: address changes made on the device. It is empty at load. CheckSQLiteStru adds
-- the area column.
CREATE TABLE alteraendereco (
    _id integer primary key autoincrement,
    inscricao integer not null,
    endereco text,
    numero text,
    complemento text,
    bairro text,
    cidade text,
    referencia text,
    telefone1 text,
    telefone2 text,
    celular text,
    obs text,
    data text,
    hora text
);

------------------------------------------------------------------------------------------------
-- itinerario: the collector's route per área. Its presence shows the itinerary button
-- (AssocProcura). diaag > 0 = "Agenda do Cobrador" (scheduled day), diaag = 0 = route
-- ("Cobrança"). The area codes match associados.area and areas.codigo. A diaag > 0 equals the
-- associado's diapgto.
CREATE TABLE itinerario (
    inscricao integer not null,
    area text not null,
    diaag integer not null default 0
);
INSERT INTO itinerario (inscricao, area, diaag) VALUES
    (1001, '01', 10),
    (1002, '01', 15),
    (1005, '01', 0),
    (1003, '02', 0),
    (1004, '02', 20),
    (1006, '02', 0);

------------------------------------------------------------------------------------------------
-- cartas / registracarta (PAX collection letters). Same DDL as
-- RepositorioCobrador.sqliteCreateCartas / sqliteCreateRegistraCarta, which nothing calls.
-- registracarta must therefore come in the remessa, or EntregaCarta's write fails silently.
-- All carta fields are shown as they are: dates dd/MM/yyyy and valor as a formatted amount.
-- The cartas row matches associados 1005 (cartacob '2026-12-15' = prazo).
create table cartas(inscricao integer not null primary key, vctoinicial text, vctofinal text, parcelas text, valor text, prazo text, codigoce integer not null, dataimp text not null);
INSERT INTO cartas (inscricao, vctoinicial, vctofinal, parcelas, valor, prazo, codigoce, dataimp)
VALUES (1005, '10/08/2026', '10/10/2026', '3', '135,00', '15/12/2026', 1, '01/12/2026');

create table if not exists registracarta (inscricao int not null primary key, status int not null, observacao text not null, dtregistro text not null);
