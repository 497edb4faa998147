package app.melsato.table;

/**
 * The name of the PDAM biller view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Pdam_Biller {
    TABLENAME("v_pdam_biller"),
    /**
     * This is the only column the enum lists for the view.
     */
    BILLER("BILLER");

    private final String mValue;

    private V_Pdam_Biller(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
