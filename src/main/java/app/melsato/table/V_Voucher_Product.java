package app.melsato.table;

/**
 * The name of the voucher product view (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum V_Voucher_Product {
    TABLENAME("v_voucher_product"),
    VOUCHERID("VOUCHERID"),
    VOUCHER("VOUCHER"),
    PROVIDERID("PROVIDERID"),
    PROVIDER("PROVIDER"),
    KATEGORI("KATEGORI"),
    NOMINAL("NOMINAL"),
    HARGA("HARGA"),
    /**
     * HARGA and HARGAJUAL are separate columns. HARGAJUAL has no underscore, unlike
     * Sale_Temp_Ppob.HARGA_JUAL.
     */
    HARGAJUAL("HARGAJUAL");

    private final String mValue;

    private V_Voucher_Product(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
