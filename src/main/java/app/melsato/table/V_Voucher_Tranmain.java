package app.melsato.table;

/**
 * The name of the voucher data view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Voucher_Tranmain {
    TABLENAME("v_voucher_tranmain"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    /**
     * The view lists TUJUAN and SN, while Voucher_Tranmain lists NOMOR and SERIALNUMBER instead.
     * Each string matches its own source.
     */
    TUJUAN("TUJUAN"),
    VOUCHERID("VOUCHERID"),
    NOMINAL("NOMINAL"),
    HARGA("HARGA"),
    HARGAJUAL("HARGAJUAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    PAID("PAID"),
    SN("SN"),
    VOUCHER("VOUCHER"),
    PROVIDER("PROVIDER");

    private final String mValue;

    private V_Voucher_Tranmain(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
