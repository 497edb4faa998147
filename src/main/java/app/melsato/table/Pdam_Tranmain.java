package app.melsato.table;

/**
 * The name of the PDAM transaction table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 * HISTORY names the module's daily history view.
 */
public enum Pdam_Tranmain implements History {
    TABLENAME("pdam_tranmain"),
    HISTORY("v_history_pdam"),
    TRANID("TRANID"),
    TRANDATE("TRANDATE"),
    BILLER("BILLER"),
    SUBID("SUBID"),
    NAMA("NAMA"),
    TOTALPERIODE("TOTALPERIODE"),
    PERIODE("PERIODE"),
    ADMIN("ADMIN"),
    TAGIHAN("TAGIHAN"),
    TOTAL("TOTAL"),
    TRXID("TRXID"),
    REFNUM("REFNUM"),
    FLAG("FLAG"),
    STREAM("STREAM"),
    PAID("PAID");

    private final String mValue;

    private Pdam_Tranmain(String value) {
        this.mValue = value;
    }

    @Override
    public String get() {
        return this.mValue;
    }
}
