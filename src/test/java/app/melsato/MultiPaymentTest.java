/*
 * Pays a bill end to end on the multi payment screen with the is-to-gateway setting switched on.
 * The test logs in, picks the product, enters the customer number, inquires, confirms payment,
 * then checks the database rows and the saved receipt. The TRANID of the inquired row ties the
 * screen to its tranmain row, and that row's TRXID then finds the sale row and the receipt file.
 * The setting is restored once, after all tests in the class.
 */
package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** BPJS through the multi payment screen in gateway mode, after logging in. */
class MultiPaymentTest extends FxHarness {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @AfterAll
    static void direct() {
        // Static and run once after the class, undoing the setConfig made inside the test.
        restoreConfig();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aBpjsBillIsInquiredPaidAndItsReceiptSaved() throws Exception {
        setConfig("is-to-gateway", "true");
        openHome();
        Parent root = show("/app/melsato/fxml/MultiPayment.fxml");
        // Choosing the product builds the input form, so txt_idpel is awaited before it is filled.
        fxRun(() -> ((ComboBox<String>) root.lookup("#cmbproduk")).getSelectionModel().select("BPJS Kesehatan"));
        waitFor(() -> root.lookup("#txt_idpel") != null, 10000);
        fxRun(() -> ((TextField) root.lookup("#txt_idpel")).setText("88888800100"));
        press(root, "btn_cek");
        // An unpaid row (FLAG '0') for this customer number shows the inquiry was stored. Its
        // TRANID is kept to find the row again after payment.
        String tranid = PdamPaymentTest.await("SELECT TRANID FROM multi_payment_tranmain WHERE FLAG='0' AND INPUT1=?", "88888800100");
        press(root, "btn_bayar");
        // The first alert asks for confirmation; answering it leads to the second alert, which
        // holds the result.
        assertTrue(answerAlert().contains("Bayar transaksi?"));
        String done = answerAlert();
        assertTrue(done.startsWith("Transaksi Berhasil\nPEMBAYARAN SUKSES BPJS KESEHATAN"), done);

        String trxid = one("SELECT TRXID FROM multi_payment_tranmain WHERE TRANID=?", tranid);
        // CONCAT_WS joins flag, biller and total with '|', so one string checks all three. FLAG 1
        // with PAID set means the payment went through.
        assertEquals("1|BPJS|128500.00", one("SELECT CONCAT_WS('|', FLAG, BILLER, TOTAL) FROM multi_payment_tranmain "
                + "WHERE PAID IS NOT NULL AND INFO LIKE ? AND TRANID=?", "%NAMA_PELANGGAN: ANDI PRATAMA%", tranid));
        // The sale row has no transaction column of its own here, so it is found by its DETAIL
        // text containing the TRXID.
        assertEquals("Administrator|GPBPJS|BPJS|128500.00", one("SELECT CONCAT_WS('|', USER_ID, KODEPRODUK, NAMAPRODUK, HARGA) "
                + "FROM sale_temp_ppob WHERE DETAIL LIKE ?", "%" + trxid + "%"));
        String text = PdamPaymentTest.receipt(trxid);
        // The receipt shows the amount with comma grouping, so 128500.00 in the table appears as
        // 128,500.
        assertTrue(text.contains("ANDI PRATAMA") && text.contains("No Pel  : 88888800100") && text.contains("Total   : 128,500"), text);
    }
}
