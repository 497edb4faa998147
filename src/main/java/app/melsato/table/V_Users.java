package app.melsato.table;

/**
 * The name of the user view that login and the user list read (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Users {
    TABLENAME("v_users"),
    USERID("USERID"),
    USERNAME("USERNAME"),
    /**
     * DataUsersModel keeps the value read from this column but has no getter for it.
     */
    PASSWORD("PASSWORD"),
    ACTIVE("ACTIVE");

    private final String mValue;

    private V_Users(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
