-- Starting data: one user, the outlet profile, a footer line and the product lists.

-- User admin, password admin123. PASSWORD is
-- SystemConfig.getEncryptor().encrypt("admin123", "k7Qm2Rx9Lp4Vt8Nz"), computed with the
-- program's own encryptor (stubs/src/main/java/co/id/eazy/system/config/SystemConfig.java).
INSERT INTO skey (USERID, USERSKEY) VALUES ('admin', 'k7Qm2Rx9Lp4Vt8Nz');
INSERT INTO users (USERID, USERNAME, PASSWORD, ACTIVE) VALUES ('admin', 'Administrator', 'N28/pg/Jx9XlGLyjQjISMw==', 1);

INSERT INTO profile (NAMA, ALAMAT, KOTA, TELPON, HANDPHONE, FAX, EMAIL)
VALUES ('Loket Pembayaran Sejahtera', 'Jl. Merdeka No. 10', 'Bandung', '022-4201234', '081200000001',
        '022-4201235', 'loket@example.com');

INSERT INTO footer (FOOTER) VALUES ('Terima kasih atas kunjungan Anda');

INSERT INTO voucher_provider (PROVIDERID, PROVIDER) VALUES
    ('TSEL', 'TELKOMSEL'),
    ('ISAT', 'INDOSAT'),
    ('XL', 'XL'),
    ('OVO', 'OVO');

INSERT INTO voucher_prefix (PREFIX, PROVIDERID) VALUES
    ('0811', 'TSEL'), ('0812', 'TSEL'), ('0813', 'TSEL'), ('0821', 'TSEL'), ('0822', 'TSEL'),
    ('0852', 'TSEL'), ('0853', 'TSEL'),
    ('0814', 'ISAT'), ('0815', 'ISAT'), ('0816', 'ISAT'), ('0855', 'ISAT'), ('0856', 'ISAT'),
    ('0857', 'ISAT'), ('0858', 'ISAT'),
    ('0817', 'XL'), ('0818', 'XL'), ('0819', 'XL'), ('0859', 'XL'), ('0877', 'XL'), ('0878', 'XL');

INSERT INTO voucher_product (VOUCHERID, VOUCHER, PROVIDERID, KATEGORI, NOMINAL, HARGA, HARGAJUAL) VALUES
    ('TN5', 'TN5 TELKOMSEL 5.000', 'TSEL', '0', 5000, 5825, 6500),
    ('TN10', 'TN10 TELKOMSEL 10.000', 'TSEL', '0', 10000, 10700, 11500),
    ('TN25', 'TN25 TELKOMSEL 25.000', 'TSEL', '0', 25000, 25200, 26500),
    ('TN50', 'TN50 TELKOMSEL 50.000', 'TSEL', '0', 50000, 49800, 51500),
    ('TN100', 'TN100 TELKOMSEL 100.000', 'TSEL', '0', 100000, 98500, 101000),
    ('IN5', 'IN5 INDOSAT 5.000', 'ISAT', '0', 5000, 5900, 6500),
    ('IN10', 'IN10 INDOSAT 10.000', 'ISAT', '0', 10000, 10900, 11500),
    ('IN25', 'IN25 INDOSAT 25.000', 'ISAT', '0', 25000, 25100, 26500),
    ('XR5', 'XR5 XL 5.000', 'XL', '0', 5000, 5950, 6500),
    ('XR10', 'XR10 XL 10.000', 'XL', '0', 10000, 10850, 11500),
    ('XR25', 'XR25 XL 25.000', 'XL', '0', 25000, 24900, 26500),
    ('TD2', 'TD2 TELKOMSEL DATA 2GB', 'TSEL', '1', 25000, 24000, 26000),
    ('ID3', 'ID3 INDOSAT DATA 3GB', 'ISAT', '1', 30000, 28500, 31000),
    ('XD2', 'XD2 XL DATA 2GB', 'XL', '1', 25000, 23800, 26000),
    ('OVO20', 'OVO20 OVO 20.000', 'OVO', '2', 20000, 20100, 21500),
    ('OVO50', 'OVO50 OVO 50.000', 'OVO', '2', 50000, 50100, 51500);

INSERT INTO plnprepaid_denom_list (DENOM, NOMINAL, ADMIN) VALUES
    ('20,000', 20000, 2500),
    ('50,000', 50000, 2500),
    ('100,000', 100000, 2500),
    ('200,000', 200000, 2500),
    ('500,000', 500000, 2500),
    ('1,000,000', 1000000, 2500);

INSERT INTO pdam_biller (BILLER) VALUES ('AETRA'), ('PALYJA'), ('PDAMBDG'), ('PDAMSBY');

INSERT INTO product_multi_payment (PRODUK, BILLER, AKTIF) VALUES ('BPJS Kesehatan', 'BPJS', 1);
