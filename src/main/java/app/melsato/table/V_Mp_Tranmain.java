package app.melsato.table;

/**
 * The name of the multi payment data view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Mp_Tranmain {
    TABLENAME("v_mp_tranmain"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    BILLER("BILLER"),
    INPUT1("INPUT1"),
    /**
     * INPUT2 and INPUT3 are listed only for the view. Multi_Payment_Tranmain lists INPUT1 alone.
     */
    INPUT2("INPUT2"),
    INPUT3("INPUT3"),
    ADMIN("ADMIN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    PAID("PAID");

    private final String mValue;

    private V_Mp_Tranmain(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
