package app.melsato.table;

/**
 * The name of the daily voucher history view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_History_Voucher {
    /**
     * This holds the same view name as Voucher_Tranmain.HISTORY, so changing one leaves the two
     * apart.
     */
    TABLENAME("v_history_voucher"),
    TRANDATE("TRANDATE"),
    JML("JML");

    private final String mValue;

    private V_History_Voucher(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
