-- Rows that only the stand-in server holds (not part of the remessa): loaded into server.db after remessa.sql.

-- Files the server publishes for download and their versions (filever.php answers from here).
CREATE TABLE arquivos (nome TEXT PRIMARY KEY, versao TEXT, caminho TEXT);
INSERT INTO arquivos (nome, versao, caminho) VALUES ('POCKETRECEIVER.APK', '1.0', 'downloads/sistemas/pocketreceiver/pocketreceiver.apk');
