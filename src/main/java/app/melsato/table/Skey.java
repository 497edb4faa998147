package app.melsato.table;

/**
 * The name of the table of each user's password key (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Skey {
    TABLENAME("skey"),
    USERID("USERID"),
    /**
     * This is only the column name. get() never returns a key value.
     */
    USERSKEY("USERSKEY");

    private final String mValue;

    private Skey(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
