package app.melsato.table;

/**
 * The name of the PLN prepaid transaction table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 * HISTORY names the module's daily history view.
 */
public enum Pln_Prepaid_Tranmain implements History {
    TABLENAME("pln_prepaid_tranmain"),
    HISTORY("v_history_plnprepaid"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TARIF("TARIF"),
    ADMIN("ADMIN"),
    UNSOLD("UNSOLD"),
    NOMINAL("NOMINAL"),
    DENOMUNSOLD("DENOMUNSOLD"),
    HARGA("HARGA"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    /**
     * ADMIN and ADMIN_CA are separate columns. V_Plnprepaid_Tranmain lists only ADMIN.
     */
    ADMIN_CA("ADMIN_CA"),
    TOTAL("TOTAL"),
    TOKEN("TOKEN"),
    JMLKWH("JMLKWH"),
    FLAG("FLAG"),
    STREAM("STREAM"),
    PAID("PAID");

    private final String mValue;

    private Pln_Prepaid_Tranmain(String value) {
        this.mValue = value;
    }

    @Override
    public String get() {
        return this.mValue;
    }
}
