-- Rows that only the stand-in server holds (not part of the remessa): loaded into server.db after
-- remessa.sql. The app finds them only through the online scripts.

-- Files the server publishes for download and their versions (filever.php answers from here).
CREATE TABLE arquivos (nome TEXT PRIMARY KEY, versao TEXT, caminho TEXT);
INSERT INTO arquivos (nome, versao, caminho) VALUES ('POCKETRECEIVER.APK', '1.0', 'downloads/sistemas/pocketreceiver/pocketreceiver.apk');
------------------------------------------------------------------------------------------------
-- empresas: companies allowed online access, by the sigla the app sends first in every request
-- (a sigla not here gets "UNKNOW1").
CREATE TABLE empresas (
    sigla text not null primary key,
    cnpj text not null,
    pasta text not null
);
INSERT INTO empresas (sigla, cnpj, pasta) VALUES ('pax', '03789872000179', 'paxnacional');

------------------------------------------------------------------------------------------------
-- Associados lookup (getinfoad.php / getinfoadcpf.php, AssocScripts).
-- contratos: what the server knows of each contract beyond the associados columns. An
-- inscrição without a row here is an active contract ('1' ATIVO) in MT with no flags.
-- situacao '1' = ativo (any other code makes the app put "status=<descricao>" in obs);
-- adcremacao / adesao > 0 and capelamort = 0 make the app show its cremação / adesão / capela
-- messages.
CREATE TABLE contratos (
    inscricao integer not null primary key,
    situacao text not null,
    descricao text not null,
    uf text not null,
    adcremacao integer not null default 0,
    adesao integer not null default 0,
    capelamort integer not null default 1
);
INSERT INTO contratos (inscricao, situacao, descricao, uf, adcremacao, adesao, capelamort) VALUES
    (2001, '1', 'ATIVO', 'MT', 0, 0, 1),
    (2002, '2', 'SUSPENSO', 'MT', 1, 0, 0);

-- Associados of the company that are not in this collector's remessa: 2001 with two open
-- installments (the scripts answer the oldest), 2002 with none.
INSERT INTO associados (_id, inscricao, filial, nome, endereco, numero, complemento, bairro, cidade,
    telefone1, telefone2, celular, obs, obscob, numdeb, totdeb, cartacob, status, origem,
    ultimoreceb, datastatus, horastatus, reagendado, usaragenda, qtdrecibos, iddb,
    inseriragendacob, diapgto, area, sync, dataagendada, CPF, diavcto, vctoproximo, ultimavisita)
VALUES
    (101, 2001, 1, 'LUCIA MENDES', 'RUA DAS ACACIAS', '45', '', 'CENTRO', 'CUIABA',
     '', '', '65994445566', '', '', 2, 9000, '', '0', 'S',
     '10/10/2026', '', '', '', 'N', 0, 60001,
     0, 0, '01', 0, '', '15350946056', 10, '2027-01-10', '1899-12-30'),
    (102, 2002, 1, 'PEDRO ALVES', 'RUA DOS IPES', '300', 'CASA', 'BOA ESPERANCA', 'CUIABA',
     '6536541234', '', '', 'CLIENTE ANTIGO', '', 0, 0, '', '0', 'S',
     '10/11/2026', '', '', '', 'N', 0, 60002,
     0, 0, '02', 0, '', '24861357071', 10, '', '1899-12-30');
INSERT INTO debitos (_id, inscricao, filial, sequencia, referencia, vencimento, valor, recebido,
    impresso, datapgto, horapgto, marcado, iddb, sync, formapg, bandeira, tipoparcela)
VALUES
    (101, 2001, 1, 1, '11/2026', '2026-11-10', 4500, 0, 0, '', '', 0, 80001, 0, 0, 0, 'M'),
    (102, 2001, 1, 2, '12/2026', '2026-12-10', 4500, 0, 0, '', '', 0, 80002, 0, 0, 0, 'M');

------------------------------------------------------------------------------------------------
-- Online baixas (setbxinfo.php, AssocScripts): one row per batch received; its _id is the sync
-- id answered as "#ID: n". tipo 'R' = installments of the remessa (items in baixasparcelas,
-- and the server's debitos row is marked received with sync = the batch id).
CREATE TABLE baixas (
    _id integer primary key autoincrement,
    sigla text not null,
    cobrador text not null,
    remessa text not null,
    tipo text not null,
    qtd integer not null,
    total integer not null,
    dtregistro text not null
);
CREATE TABLE baixasparcelas (
    baixa integer not null,
    inscricao integer not null,
    referencia text not null,
    valor integer not null,
    datapgto text,
    horapgto text
);
-- Installments of associado 1004 issued after the remessa was made: getinfod.php hands them to
-- the card's "Buscar Parcelas" (they come after the remessa's last vencimento, 2026-12-20).
INSERT INTO debitos (inscricao, filial, sequencia, referencia, vencimento, valor, recebido,
    impresso, datapgto, horapgto, marcado, iddb, sync, formapg, bandeira, tipoparcela)
VALUES
    (1004, 1, 3, '01/2027', '2027-01-20', 3900, 0, 0, '', '', 0, 70012, 0, 0, 0, 'M'),
    (1004, 1, 4, '02/2027', '2027-02-20', 3900, 0, 0, '', '', 0, 70013, 0, 0, 0, 'M');

-- Open monthly fees of dependents that the company bills on the titular's inscrição
-- (getinfodep.php): 1003 has no dependents in the remessa.
CREATE TABLE mensalidadesdependentes (inscricao integer not null, referencia text not null, vencimento text not null, valor integer not null);
INSERT INTO mensalidadesdependentes (inscricao, referencia, vencimento, valor) VALUES
    (1003, '01/2027', '2027-01-05', 1200),
    (1003, '02/2027', '2027-02-05', 1200);
