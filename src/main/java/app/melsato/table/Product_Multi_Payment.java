package app.melsato.table;

/**
 * The name of the multi payment product table (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Product_Multi_Payment {
    TABLENAME("product_multi_payment"),
    ID("ID"),
    PRODUK("PRODUK"),
    BILLER("BILLER"),
    /**
     * AKTIF is a column here, but ProductMPModel holds only the id, produk and biller.
     */
    AKTIF("AKTIF");

    private final String mValue;

    private Product_Multi_Payment(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
