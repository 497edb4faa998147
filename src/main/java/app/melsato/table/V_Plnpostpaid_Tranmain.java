package app.melsato.table;

/**
 * The name of the PLN postpaid data view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Plnpostpaid_Tranmain {
    TABLENAME("v_plnpostpaid_tranmain"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TARIF("TARIF"),
    BULAN("BULAN"),
    /**
     * This is spelled BLTH here and BTLH in Pln_Pospaid_Tranmain. Each string has to match the
     * column of its own source.
     */
    BLTH("BLTH"),
    ADMIN("ADMIN"),
    DENDA("DENDA"),
    PPN("PPN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    PAID("PAID");

    private final String mValue;

    private V_Plnpostpaid_Tranmain(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
