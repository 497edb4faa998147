package app.melsato.table;

/**
 * The name of the table of receipt footer lines (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Footer {
    TABLENAME("footer"),
    FOOTER("FOOTER");

    private final String mValue;

    private Footer(String value) {
        this.mValue = value;
    }

    /**
     * This returns the string given to the constant, not name(). For TABLENAME that string is
     * "footer".
     */
    public String get() {
        return this.mValue;
    }
}
