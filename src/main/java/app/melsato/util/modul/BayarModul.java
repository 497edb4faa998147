/*
 * Lists the app's screens, each with a display name, FXML view path, button id, active and ready
 * flags, and an optional History source for its transaction history. NONTAGLIS, LAPORAN and HOME
 * have no display name and no History, and HOME also has an empty view path.
 */
package app.melsato.util.modul;

import app.melsato.table.History;
import app.melsato.table.Multi_Payment_Tranmain;
import app.melsato.table.Pdam_Tranmain;
import app.melsato.table.Pln_Pospaid_Tranmain;
import app.melsato.table.Pln_Prepaid_Tranmain;
import app.melsato.table.Voucher_Tranmain;

public enum BayarModul {

    VOUCHER("Voucher", "/app/melsato/fxml/Voucher.fxml", "btn_voucher", true, true, Voucher_Tranmain.HISTORY),
    PLNPOSTPAID("PLN Postpaid", "/app/melsato/fxml/PLNPostpaid.fxml", "btn_postpaid", true, true, Pln_Pospaid_Tranmain.HISTORY),
    PLNPREPAID("PLN Prepaid", "/app/melsato/fxml/PLNPrepaid.fxml", "btn_pln_prepaid", false, true, Pln_Prepaid_Tranmain.HISTORY),
    PDAM("PDAM", "/app/melsato/fxml/PDAM.fxml", "btn_pdam", false, true, Pdam_Tranmain.HISTORY),
    NONTAGLIS(null, "/app/melsato/fxml/NonTaglis.fxml", "btn_pln_nontaglis", false, false, null),
    MULTIPAYMENT("Multi Payment", "/app/melsato/fxml/MultiPayment.fxml", "btn_multi_payment", false, true, Multi_Payment_Tranmain.HISTORY),
    LAPORAN(null, "/app/melsato/fxml/Laporan.fxml", "btn_laporan", false, false, null),
    HOME(null, "", "btn_home", true, true, null);

    private final String mValue;
    private final String modulName;
    private final String id;
    private final boolean active;
    private final boolean ready;
    private final History tranmain;

    /**
     * The first argument is the display name and the second the FXML path that get() returns.
     */
    BayarModul(String modulname, String val, String id, boolean active, boolean ready, History tranmain) {
        this.mValue = val;
        this.active = active;
        this.id = id;
        this.ready = ready;
        this.tranmain = tranmain;
        this.modulName = modulname;
    }

    public String getModulName() {
        return this.modulName;
    }

    public String get() {
        return this.mValue;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isReady() {
        return this.ready;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the History's value, or an empty string for the three constants built with null.
     */
    public String getViewHistory() {
        return tranmain != null ? tranmain.get() : "";
    }
}
