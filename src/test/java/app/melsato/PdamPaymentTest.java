/*
 * Pays water bills through the PDAM screen in direct mode and checks what each payment leaves
 * behind. pay drives the screen from Home to the closing alert and returns that alert's text with
 * the inquired row's TRANID. checkPaid follows TRANID to TRXID, then checks the paid row, the sale
 * row and the saved receipt. The second test uses a customer whose payment is first left pending.
 * It waits for the advice request in biller_log_message before running the same checks. The static
 * helpers await and receipt are also used by MultiPaymentTest.
 */
package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.controller.General;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** PDAM payment through its screen in direct mode, after logging in; also the advice that settles a pending payment. */
class PdamPaymentTest extends FxHarness {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /** Waits until the query gives a value and returns it. */
    static String await(String sql, Object... values) throws Exception {
        // A one-element array lets the lambda store the result, since locals it captures must be
        // effectively final.
        String[] value = new String[1];
        waitFor(() -> {
            try {
                // The assignment and the null test happen in one step, so the value that ends the
                // wait is the one returned. A failing query counts as not yet, up to 30000 ms.
                return (value[0] = one(sql, values)) != null;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        return value[0];
    }

    /** The receipt saved for the transaction. */
    static String receipt(String trxid) throws Exception {
        // receiptFile maps the TRXID to the path where the receipt is saved.
        Path file = Paths.get(receiptFile(trxid));
        // The message names the missing path, so a failure shows where the receipt was looked for.
        assertTrue(Files.exists(file), file + " missing");
        return Files.readString(file);
    }

    /** Inquires and pays the customer's bill on the PDAM screen; returns the text of the closing alert and the tranmain id. */
    @SuppressWarnings("unchecked")
    private String[] pay(String biller, String idpel) throws Exception {
        openHome();
        Parent root = show("/app/melsato/fxml/PDAM.fxml");
        // Biller and customer id are both set in one call, so both are in place before the inquiry
        // button is pressed.
        fxRun(() -> {
            ((ComboBox<String>) root.lookup("#cmb_biller")).getSelectionModel().select(biller);
            ((TextField) root.lookup("#txt_idpel")).setText(idpel);
        });
        press(root, "btn_cek");
        // An unpaid row (FLAG '0') for this SUBID means the inquiry has been saved. Paying before
        // that would act on no inquiry.
        String tranid = await("SELECT TRANID FROM pdam_tranmain WHERE FLAG='0' AND SUBID=?", idpel);
        press(root, "btn_bayar");
        assertTrue(answerAlert().contains("Bayar transaksi?"));
        // Index 0 is the second alert, the result after confirming. Index 1 is the TRANID.
        return new String[] {answerAlert(), tranid};
    }

    private void checkPaid(String tranid, String name, String total, String shown) throws Exception {
        String trxid = one("SELECT TRXID FROM pdam_tranmain WHERE TRANID=?", tranid);
        // For a 267500.00 bill the expected string is "1|267500.00": flag 1 for paid, and PAID
        // must be set.
        assertEquals("1|" + total, one("SELECT CONCAT_WS('|', FLAG, TOTAL) FROM pdam_tranmain WHERE PAID IS NOT NULL AND TRANID=?", tranid));
        // The sale row records the logged-in user's name and the PDAM product code and name, with
        // the same total as its price.
        assertEquals("Administrator|PDAM|PDAM|" + total, one("SELECT CONCAT_WS('|', USER_ID, KODEPRODUK, NAMAPRODUK, HARGA) "
                + "FROM sale_temp_ppob WHERE DETAIL LIKE ?", "%" + trxid + "%"));
        String text = receipt(trxid);
        // The receipt must carry the first configured header line, the customer's name, and "Total
        // : " followed by the grouped amount.
        assertTrue(text.contains(General.mValueHeader.get(0)) && text.contains(name) && text.contains("Total   : " + shown), text);
    }

    @Test
    void aBillIsInquiredPaidAndItsReceiptSaved() throws Exception {
        String[] done = pay("AETRA", "1231200");
        // The success alert lists the billed periods first and ends with the success word.
        assertTrue(done[0].startsWith("Transaksi Berhasil\nBLN OKT21|NOV21") && done[0].endsWith("SUKSES"), done[0]);
        checkPaid(done[1], "AHMAD FAUZI", "267500.00", "267,500");
    }

    @Test
    void aPendingPaymentIsSettledByAdvice() throws Exception {
        // This customer id is one whose payment is not settled at once, yet the first alert still
        // reports success.
        String[] done = pay("AETRA", "1231999");
        assertTrue(done[0].startsWith("Transaksi Berhasil"), done[0]);
        String trxid = one("SELECT TRXID FROM pdam_tranmain WHERE TRANID=?", done[1]);
        // A request whose text holds both the ADV command and this TRXID shows the advice was
        // sent. Only then can the row be expected paid.
        await("SELECT REQUEST FROM biller_log_message WHERE REQUEST LIKE ?", "%comand=ADV%trxid=" + trxid + "%");
        checkPaid(done[1], "YULIA PUTRI", "89500.00", "89,500");
    }
}
