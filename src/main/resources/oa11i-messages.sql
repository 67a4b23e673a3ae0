-- The adapter's message texts, loaded into MAXMESSAGES.
INSERT INTO MAXMESSAGES (MSGGROUPNAME, MSGKEY, VALUE) VALUES ('iface', 'oa-misccosts', 'Miscellaneous costs of invoice line ');
