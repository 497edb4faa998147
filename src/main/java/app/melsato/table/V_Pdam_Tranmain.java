package app.melsato.table;

/**
 * The name of the PDAM data view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Pdam_Tranmain {
    TABLENAME("v_pdam_tranmain"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    BILLER("BILLER"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TOTALPERIODE("TOTALPERIODE"),
    PERIODE("PERIODE"),
    ADMIN("ADMIN"),
    /**
     * DENDA and PPN are listed for the view but not in Pdam_Tranmain, and STREAM is not listed
     * here.
     */
    DENDA("DENDA"),
    PPN("PPN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    PAID("PAID");

    private final String mValue;

    private V_Pdam_Tranmain(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
