package app.melsato.table;

/**
 * The name of the PLN prepaid denomination list (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Plnprepaid_Denom_List {
    /**
     * TABLENAME is a constant like the columns, so values() returns it along with them.
     */
    TABLENAME("plnprepaid_denom_list"),
    DENOM("DENOM"),
    NOMINAL("NOMINAL"),
    ADMIN("ADMIN");

    private final String mValue;

    private Plnprepaid_Denom_List(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
