-- Tables and views of the program (MariaDB). Names are the get() strings of app.melsato.table:
-- TABLENAME is the table or view name, every column is the constant's own name.
-- The program writes every value as text: dates as 'yyyy-MM-dd HH:mm:ss', amounts such as
-- '5825' or '6500.0', FLAG '0' stored at inquiry, '1' paid, '2' pending, '3' failed.

-- ------------------------------------------------------------------ users and login

CREATE TABLE users (
    USERID    VARCHAR(50)  NOT NULL,   -- typed in the login form
    USERNAME  VARCHAR(100) NOT NULL,   -- the user's name, goes to sale_temp_ppob.USER_ID
    PASSWORD  VARCHAR(255) NOT NULL,   -- SystemConfig.getEncryptor().encrypt(password, skey.USERSKEY)
    ACTIVE    INT          NOT NULL,   -- 1 active, 2 inactive (login refused), 0 deleted
    PRIMARY KEY (USERID)
);

CREATE TABLE skey (
    USERID    VARCHAR(50)  NOT NULL,
    USERSKEY  VARCHAR(255) NOT NULL,   -- the key the user's password is encrypted with
    PRIMARY KEY (USERID)
);

CREATE VIEW v_users AS
    SELECT USERID, USERNAME, PASSWORD, ACTIVE FROM users;

-- ------------------------------------------------------------------ outlet profile, receipt footer

-- One row; every column is put into the profile map and shown, so none may be NULL.
CREATE TABLE profile (
    NAMA       VARCHAR(100) NOT NULL,
    ALAMAT     VARCHAR(255) NOT NULL,
    KOTA       VARCHAR(100) NOT NULL,
    TELPON     VARCHAR(30)  NOT NULL,
    HANDPHONE  VARCHAR(30)  NOT NULL,
    FAX        VARCHAR(30)  NOT NULL,
    EMAIL      VARCHAR(100) NOT NULL
);

-- The lines are read back in the order they were written.
CREATE TABLE footer (
    FOOTER  VARCHAR(255) NOT NULL
);

-- ------------------------------------------------------------------ hand-off to the point of sale, biller log

CREATE TABLE sale_temp_ppob (
    USER_ID     VARCHAR(100),
    COMP_ID     VARCHAR(64),
    KODEPRODUK  VARCHAR(50),
    NAMAPRODUK  VARCHAR(100),
    QTY         INT,
    HARGA       DECIMAL(15,2),
    HARGA_JUAL  DECIMAL(15,2),
    FLAG        CHAR(1),
    TRANDATE    DATETIME,
    DETAIL      TEXT
);

CREATE TABLE biller_log_message (
    TRANID    VARCHAR(36) NOT NULL,
    COMAND    VARCHAR(10),             -- REQ or RESP
    REQUEST   TEXT,
    STREAM    MEDIUMTEXT,
    TRANDATE  DATETIME,
    PRIMARY KEY (TRANID)
);

-- ------------------------------------------------------------------ voucher

CREATE TABLE voucher_provider (
    PROVIDERID  VARCHAR(20) NOT NULL,
    PROVIDER    VARCHAR(50) NOT NULL,
    PRIMARY KEY (PROVIDERID)
);

-- PREFIX is the first four digits of the number typed.
CREATE TABLE voucher_prefix (
    PREFIX      VARCHAR(4)  NOT NULL,
    PROVIDERID  VARCHAR(20) NOT NULL,
    PRIMARY KEY (PREFIX)
);

-- KATEGORI '0' regular, '1' data package, '2' e-money. VOUCHERID is the code sent to the biller.
CREATE TABLE voucher_product (
    VOUCHERID   VARCHAR(30)   NOT NULL,
    VOUCHER     VARCHAR(100)  NOT NULL,
    PROVIDERID  VARCHAR(20)   NOT NULL,
    KATEGORI    CHAR(1)       NOT NULL,
    NOMINAL     DECIMAL(15,2) NOT NULL,
    HARGA       DECIMAL(15,2) NOT NULL,
    HARGAJUAL   DECIMAL(15,2) NOT NULL,
    PRIMARY KEY (VOUCHERID)
);

CREATE VIEW v_prefix AS
    SELECT x.PREFIX, p.PROVIDER
    FROM voucher_prefix x JOIN voucher_provider p ON p.PROVIDERID = x.PROVIDERID;

CREATE VIEW v_voucher_product AS
    SELECT v.VOUCHERID, v.VOUCHER, v.PROVIDERID, p.PROVIDER, v.KATEGORI, v.NOMINAL, v.HARGA, v.HARGAJUAL
    FROM voucher_product v JOIN voucher_provider p ON p.PROVIDERID = v.PROVIDERID;

CREATE TABLE voucher_tranmain (
    TRANID        VARCHAR(36)   NOT NULL,
    TRANDATE      DATETIME,
    NOMOR         VARCHAR(32),
    NOMINAL       DECIMAL(15,2),
    VOUCHERID     VARCHAR(30),
    HARGA         DECIMAL(15,2),
    HARGAJUAL     DECIMAL(15,2),
    TRXID         VARCHAR(50),
    REFNUM        VARCHAR(64),
    SERIALNUMBER  VARCHAR(100),
    FLAG          CHAR(1),
    STREAM        TEXT,
    PAID          DATETIME,
    PRIMARY KEY (TRANID)
);

-- The data screen reads the number as TUJUAN and the serial number as SN.
CREATE VIEW v_voucher_tranmain AS
    SELECT t.TRANID, t.TRANDATE, t.NOMOR AS TUJUAN, t.VOUCHERID,
           COALESCE(v.VOUCHER, t.VOUCHERID) AS VOUCHER, COALESCE(p.PROVIDER, '') AS PROVIDER,
           t.NOMINAL, t.HARGA, t.HARGAJUAL, t.TRXID, t.REFNUM, t.SERIALNUMBER AS SN, t.FLAG, t.PAID
    FROM voucher_tranmain t
    LEFT JOIN voucher_product v ON v.VOUCHERID = t.VOUCHERID
    LEFT JOIN voucher_provider p ON p.PROVIDERID = v.PROVIDERID;

-- ------------------------------------------------------------------ PLN prepaid

-- DENOM is the button text, digits with ',' only; ADMIN is the outlet's fee.
CREATE TABLE plnprepaid_denom_list (
    DENOM    VARCHAR(20)   NOT NULL,
    NOMINAL  INT           NOT NULL,
    ADMIN    DECIMAL(15,2) NOT NULL,
    PRIMARY KEY (DENOM)
);

CREATE TABLE pln_prepaid_tranmain (
    TRANID       VARCHAR(36)   NOT NULL,
    TRANDATE     DATETIME,
    SUBID        VARCHAR(32),
    NAMA         VARCHAR(100),
    TARIF        VARCHAR(30),
    ADMIN        DECIMAL(15,2),    -- the biller's fee
    UNSOLD       INT,
    NOMINAL      DECIMAL(15,2),
    DENOMUNSOLD  VARCHAR(100),     -- text: the biller may send ''
    HARGA        DECIMAL(15,2),
    TRXID        VARCHAR(50),
    REFNUM       VARCHAR(64),
    ADMIN_CA     DECIMAL(15,2),    -- the outlet's fee from plnprepaid_denom_list
    TOTAL        DECIMAL(15,2),    -- NOMINAL + ADMIN_CA
    TOKEN        VARCHAR(64),
    JMLKWH       VARCHAR(20),
    FLAG         CHAR(1),
    STREAM       TEXT,
    PAID         DATETIME,
    PRIMARY KEY (TRANID)
);

-- The screen shows NOMINAL + ADMIN = TOTAL, so ADMIN is the outlet's fee; DENOMUNSOLD is read as
-- a number.
CREATE VIEW v_plnprepaid_tranmain AS
    SELECT TRANID, TRANDATE, SUBID, NAMA, TARIF, NOMINAL, ADMIN_CA AS ADMIN, UNSOLD,
           CAST(NULLIF(DENOMUNSOLD, '') AS DECIMAL(15,2)) AS DENOMUNSOLD,
           TOTAL, TRXID, REFNUM, FLAG, PAID, TOKEN, JMLKWH
    FROM pln_prepaid_tranmain;

-- ------------------------------------------------------------------ PLN postpaid

CREATE TABLE pln_pospaid_tranmain (
    TRANID    VARCHAR(36)   NOT NULL,
    TRANDATE  DATETIME,
    SUBID     VARCHAR(32),
    NAMA      VARCHAR(100),
    TARIF     VARCHAR(30),
    BULAN     VARCHAR(20),
    BTLH      VARCHAR(100),    -- the bill months ("blth"), read as BLTH
    ADMIN     DECIMAL(15,2),
    DENDA     DECIMAL(15,2),
    PPN       DECIMAL(15,2),
    TAGIHAN   DECIMAL(15,2),
    TOTAL     DECIMAL(15,2),
    TRXID     VARCHAR(50),
    REFNUM    VARCHAR(64),
    FLAG      CHAR(1),
    STREAM    TEXT,
    PAID      DATETIME,
    PRIMARY KEY (TRANID)
);

CREATE VIEW v_plnpostpaid_tranmain AS
    SELECT TRANID, TRANDATE, SUBID, NAMA, TARIF, BULAN, BTLH AS BLTH, ADMIN, DENDA, PPN, TAGIHAN,
           TOTAL, TRXID, REFNUM, FLAG, PAID
    FROM pln_pospaid_tranmain;

-- ------------------------------------------------------------------ PDAM

CREATE TABLE pdam_biller (
    BILLER  VARCHAR(50) NOT NULL,    -- the code shown in the combo and sent to the biller
    PRIMARY KEY (BILLER)
);

CREATE VIEW v_pdam_biller AS
    SELECT BILLER FROM pdam_biller;

CREATE TABLE pdam_tranmain (
    TRANID        VARCHAR(36)   NOT NULL,
    TRANDATE      DATETIME,
    BILLER        VARCHAR(50),
    SUBID         VARCHAR(32),
    NAMA          VARCHAR(100),
    TOTALPERIODE  VARCHAR(20),
    PERIODE       VARCHAR(100),
    ADMIN         DECIMAL(15,2),
    TAGIHAN       DECIMAL(15,2),
    TOTAL         DECIMAL(15,2),
    TRXID         VARCHAR(50),
    REFNUM        VARCHAR(64),
    FLAG          CHAR(1),
    STREAM        TEXT,
    PAID          DATETIME,
    PRIMARY KEY (TRANID)
);

-- The screen reads DENDA and PPN, which the program never stores.
CREATE VIEW v_pdam_tranmain AS
    SELECT TRANID, TRANDATE, BILLER, SUBID, NAMA, TOTALPERIODE, PERIODE, ADMIN,
           0 AS DENDA, 0 AS PPN, TAGIHAN, TOTAL, TRXID, REFNUM, FLAG, PAID
    FROM pdam_tranmain;

-- ------------------------------------------------------------------ multi payment

-- BILLER is the name of an MPBiller constant (BPJS).
CREATE TABLE product_multi_payment (
    ID      INT          NOT NULL AUTO_INCREMENT,
    PRODUK  VARCHAR(100) NOT NULL,
    BILLER  VARCHAR(50)  NOT NULL,
    AKTIF   INT          NOT NULL,
    PRIMARY KEY (ID)
);

CREATE TABLE multi_payment_tranmain (
    TRANID    VARCHAR(36)   NOT NULL,
    TRANDATE  DATETIME,
    BILLER    VARCHAR(50),
    INPUT1    VARCHAR(50),
    ADMIN     DECIMAL(15,2),
    TAGIHAN   DECIMAL(15,2),
    TOTAL     DECIMAL(15,2),
    TRXID     VARCHAR(50),
    REFNUM    VARCHAR(64),
    INFO      TEXT,
    FLAG      CHAR(1),
    STREAM    TEXT,
    PAID      DATETIME,
    PRIMARY KEY (TRANID)
);

-- The screen reads INPUT2 and INPUT3, which the program never stores.
CREATE VIEW v_mp_tranmain AS
    SELECT TRANID, TRANDATE, BILLER, INPUT1, '' AS INPUT2, '' AS INPUT3, ADMIN, TAGIHAN, TOTAL,
           TRXID, REFNUM, FLAG, PAID
    FROM multi_payment_tranmain;

-- ------------------------------------------------------------------ daily history (HISTORY.get())

-- One row per day and status: TRANDATE is a date, STTS SUKSES/PENDING/GAGAL as the screens show
-- FLAG, JML the number of transactions, TOTAL their sum.
CREATE VIEW v_history_voucher AS
    SELECT CAST(TRANDATE AS DATE) AS TRANDATE,
           CASE FLAG WHEN '1' THEN 'SUKSES' WHEN '2' THEN 'PENDING' ELSE 'GAGAL' END AS STTS,
           COUNT(*) AS JML, SUM(HARGAJUAL) AS TOTAL
    FROM voucher_tranmain
    GROUP BY 1, 2;

CREATE VIEW v_history_plnprepaid AS
    SELECT CAST(TRANDATE AS DATE) AS TRANDATE,
           CASE FLAG WHEN '1' THEN 'SUKSES' WHEN '2' THEN 'PENDING' ELSE 'GAGAL' END AS STTS,
           COUNT(*) AS JML, SUM(TOTAL) AS TOTAL
    FROM pln_prepaid_tranmain
    GROUP BY 1, 2;

CREATE VIEW v_history_plnpostpaid AS
    SELECT CAST(TRANDATE AS DATE) AS TRANDATE,
           CASE FLAG WHEN '1' THEN 'SUKSES' WHEN '2' THEN 'PENDING' ELSE 'GAGAL' END AS STTS,
           COUNT(*) AS JML, SUM(TOTAL) AS TOTAL
    FROM pln_pospaid_tranmain
    GROUP BY 1, 2;

CREATE VIEW v_history_pdam AS
    SELECT CAST(TRANDATE AS DATE) AS TRANDATE,
           CASE FLAG WHEN '1' THEN 'SUKSES' WHEN '2' THEN 'PENDING' ELSE 'GAGAL' END AS STTS,
           COUNT(*) AS JML, SUM(TOTAL) AS TOTAL
    FROM pdam_tranmain
    GROUP BY 1, 2;

CREATE VIEW v_history_mp AS
    SELECT CAST(TRANDATE AS DATE) AS TRANDATE,
           CASE FLAG WHEN '1' THEN 'SUKSES' WHEN '2' THEN 'PENDING' ELSE 'GAGAL' END AS STTS,
           COUNT(*) AS JML, SUM(TOTAL) AS TOTAL
    FROM multi_payment_tranmain
    GROUP BY 1, 2;
