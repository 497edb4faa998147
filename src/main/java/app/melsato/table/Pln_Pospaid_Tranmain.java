package app.melsato.table;

/**
 * The name of the PLN postpaid transaction table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 * HISTORY names the module's daily history view.
 */
public enum Pln_Pospaid_Tranmain implements History {
    TABLENAME("pln_pospaid_tranmain"),
    HISTORY("v_history_plnpostpaid"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TARIF("TARIF"),
    BULAN("BULAN"),
    /**
     * This table's column is BTLH, while V_Plnpostpaid_Tranmain uses BLTH. Each string has to
     * match its own source.
     */
    BTLH("BTLH"),
    ADMIN("ADMIN"),
    DENDA("DENDA"),
    PPN("PPN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    STREAM("STREAM"),
    PAID("PAID");

    private final String mValue;

    private Pln_Pospaid_Tranmain(String value) {
        this.mValue = value;
    }

    @Override
    public String get() {
        return this.mValue;
    }
}
