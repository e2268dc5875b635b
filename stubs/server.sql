-- Rows only the stand-in server holds (server.db = remessa.sql + this file); the collector's
-- remessa does not carry them.

-- Installments of associado 1004 issued after the remessa was made: getinfod.php hands them to
-- the card's "Buscar Parcelas" (they come after the remessa's last vencimento, 2026-12-20).
INSERT INTO debitos (inscricao, filial, sequencia, referencia, vencimento, valor, recebido,
    impresso, datapgto, horapgto, marcado, iddb, sync, formapg, bandeira, tipoparcela)
VALUES
    (1004, 1, 3, '01/2027', '2027-01-20', 3900, 0, 0, '', '', 0, 70012, 0, 0, 0, 'M'),
    (1004, 1, 4, '02/2027', '2027-02-20', 3900, 0, 0, '', '', 0, 70013, 0, 0, 0, 'M');
