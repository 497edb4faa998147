package app.melsato.table;

/**
 * The name of the view of number prefixes and their provider (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Prefix {
    /**
     * values() includes TABLENAME, so code that walks the constants as columns has to skip it.
     */
    TABLENAME("v_prefix"),
    PREFIX("PREFIX"),
    PROVIDER("PROVIDER");

    private final String mValue;

    private V_Prefix(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
