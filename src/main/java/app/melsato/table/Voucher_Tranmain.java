package app.melsato.table;

/**
 * The name of the voucher transaction table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 * HISTORY names the module's daily history view.
 */
public enum Voucher_Tranmain implements History {
    TABLENAME("voucher_tranmain"),
    /**
     * This is the same string as V_History_Voucher.TABLENAME, so the two constants name one view.
     */
    HISTORY("v_history_voucher"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    NOMOR("NOMOR"),
    NOMINAL("NOMINAL"),
    VOUCHERID("VOUCHERID"),
    HARGA("HARGA"),
    HARGAJUAL("HARGAJUAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    SERIALNUMBER("SERIALNUMBER"),
    FLAG("FLAG"),
    STREAM("STREAM"),
    PAID("PAID");

    private final String mValue;

    private Voucher_Tranmain(String value) {
        this.mValue = value;
    }

    @Override
    public String get() {
        return this.mValue;
    }
}
