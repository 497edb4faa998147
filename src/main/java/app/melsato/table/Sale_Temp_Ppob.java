package app.melsato.table;

/**
 * The name of the table that hands each paid sale over to the point of sale (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Sale_Temp_Ppob {
    TABLENAME("sale_temp_ppob"),
    USER_ID("USER_ID"),
    COMP_ID("COMP_ID"),
    KODEPRODUK("KODEPRODUK"),
    NAMAPRODUK("NAMAPRODUK"),
    QTY("QTY"),
    HARGA("HARGA"),
    /**
     * This one has an underscore, unlike HARGAJUAL in the voucher enums. Each string must match
     * its own table.
     */
    HARGA_JUAL("HARGA_JUAL"),
    FLAG("FLAG"),
    TRANDATE("TRANDATE"),
    DETAIL("DETAIL");

    private final String mValue;

    private Sale_Temp_Ppob(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
