package app.melsato.table;

/**
 * The name of the multi payment transaction table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 * HISTORY names the module's daily history view.
 */
public enum Multi_Payment_Tranmain implements History {
    TABLENAME("multi_payment_tranmain"),
    /**
     * This names a view rather than a column. Code that holds a History reads it through get(),
     * like any other constant.
     */
    HISTORY("v_history_mp"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    BILLER("BILLER"),
    INPUT1("INPUT1"),
    ADMIN("ADMIN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    INFO("INFO"),
    FLAG("FLAG"),
    STREAM("STREAM"),
    PAID("PAID");

    private final String mValue;

    private Multi_Payment_Tranmain(String value) {
        this.mValue = value;
    }

    /**
     * get() is the only method of History, and every constant implements it, not only HISTORY.
     */
    @Override
    public String get() {
        return this.mValue;
    }
}
