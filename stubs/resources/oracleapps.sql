-- Stand-in for Oracle Applications' database: the reservations that
-- SyncReserveDate reads. 101 and 102 match Maximo's reservations from Oracle;
-- 103 has no sender in Maximo; 104 is a sales order; 105 has no row.
CREATE TABLE MTL_RESERVATIONS (DEMAND_SOURCE_LINE_ID INTEGER, DEMAND_SOURCE_NAME VARCHAR(40), REQUIREMENT_DATE TIMESTAMP);
INSERT INTO MTL_RESERVATIONS VALUES
    (101, 'MISC:PUMP REPAIR', TIMESTAMP '2026-12-20 08:00:00'),
    (102, 'WO:1042', TIMESTAMP '2026-12-22 08:00:00'),
    (103, 'MISC:SPARES', TIMESTAMP '2026-12-24 08:00:00'),
    (104, 'SO:77', TIMESTAMP '2026-12-26 08:00:00');
