package app.melsato.util.modul;

/**
 * The transaction data ("laporan") screen of each module, by its FXML view path. HOME and NONTAGLIS
 * have no such screen, so their path is empty.
 */
public enum LaporanModul {

    /**
     * The constant names follow BayarModul's, except that LAPORAN has no entry here; an empty path
     * means there is no screen.
     */
    HOME(""),
    VOUCHER("/app/melsato/fxml/VoucherData.fxml"),
    PLNPOSTPAID("/app/melsato/fxml/PLNPostpaidData.fxml"),
    PLNPREPAID("/app/melsato/fxml/PLNPrepaidData.fxml"),
    PDAM("/app/melsato/fxml/PDAMData.fxml"),
    NONTAGLIS(""),
    MULTIPAYMENT("/app/melsato/fxml/MPData.fxml");

    private final String mValue;

    LaporanModul(String val) {
        this.mValue = val;
    }

    public String get() {
        return this.mValue;
    }
}
