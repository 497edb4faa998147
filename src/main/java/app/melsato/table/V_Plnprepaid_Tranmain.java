package app.melsato.table;

/**
 * The name of the PLN prepaid data view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Plnprepaid_Tranmain {
    /**
     * HARGA, ADMIN_CA and STREAM from Pln_Prepaid_Tranmain are not listed for this view.
     */
    TABLENAME("v_plnprepaid_tranmain"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TARIF("TARIF"),
    NOMINAL("NOMINAL"),
    ADMIN("ADMIN"),
    UNSOLD("UNSOLD"),
    DENOMUNSOLD("DENOMUNSOLD"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    PAID("PAID"),
    TOKEN("TOKEN"),
    JMLKWH("JMLKWH");

    private final String mValue;

    private V_Plnprepaid_Tranmain(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
