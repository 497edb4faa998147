/*
 * Drives the voucher, PLN postpaid and PLN prepaid screens inside one logged-in Home root, then
 * checks the outcome in the database and in the saved receipt. Every helper finds nodes by id
 * under the shared `home` root. Each flow first picks direct or gateway mode through the
 * `is-to-gateway` setting. It then opens its screen from the menu, fills fields, inquires and
 * pays. Tranmain rows are read newest first, and the matching sale row is found by the TRXID
 * inside its DETAIL. Each expected receipt is rebuilt line by line from the paper width, the
 * header and footer lines, and the `pad` rules.
 */
package app.melsato.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.FxHarness;

import com.csvreader.CsvReader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three selling jobs through their real screens, opened from Home after logging in: voucher,
 * PLN postpaid and PLN prepaid, each from inquiry to payment, checked in the tranmain row, the
 * sale hand-off row and the saved receipt.
 */
class VoucherPlnPaymentTest extends FxHarness {

    /**
     * Root returned by `openHome` at login; `open`, `text`, `key`, `shown` and `press` all look up
     * ids below it, so payment screens are expected to load inside it.
     */
    private static Parent home;

    @BeforeAll
    static void login() throws Exception {
        closeAll();
        home = openHome();
    }

    @AfterAll
    static void end() throws Exception {
        closeAll();
        // Runs after every test because the tests change `is-to-gateway` and `path` through
        // `setConfig`.
        restoreConfig();
    }

    /**
     * Rethrows any checked exception as an unchecked one, so FX reads can sit inside lambdas that
     * may not throw, such as `waitFor` conditions and the `text(String)` getter.
     */
    private static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a payment screen from Home's menu and waits until its own field shows. */
    private static void open(String menu, String own, String absent) throws Exception {
        press(home, menu);
        // A screen counts as open only when its own node is present and the other screen's node is
        // gone. For example, the voucher screen waits for `txt_nohp` to appear and `v_denom` to be
        // absent.
        waitFor(() -> call(() -> fx(() -> home.lookup("#" + own) != null && home.lookup("#" + absent) == null)), 10000);
    }

    private static void text(String id, String value) throws Exception {
        // Sets the text directly on the FX thread, which fires no key events; `key` is used
        // afterwards when a key handler must react.
        fxRun(() -> ((TextField) home.lookup("#" + id)).setText(value));
    }

    private static String text(String id) {
        return call(() -> fx(() -> ((TextField) home.lookup("#" + id)).getText()));
    }

    private static void key(String id, KeyCode code) throws Exception {
        // A KEY_PRESSED event with empty character and text and no modifiers, fired straight at
        // the node so its key handlers run as if the key were typed.
        fxRun(() -> Event.fireEvent(home.lookup("#" + id), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
    }

    private static boolean shown(String id) {
        // A node that is hidden or disabled counts as not shown, so the pay button only counts
        // once it can actually be pressed.
        return call(() -> fx(() -> home.lookup("#" + id).isVisible() && !home.lookup("#" + id).isDisabled()));
    }

    /** Presses pay, confirms it and returns the text of the alert that follows. */
    private static String pay() throws Exception {
        press(home, "btn_bayar");
        // The first alert must be the confirmation question; the second alert is the result, whose
        // text is returned.
        assertTrue(answerAlert().contains("Bayar transaksi?"));
        return answerAlert();
    }

    private static Map<String, String> row(String sql, Object... values) throws Exception {
        try (Connection c = db(); ResultSet r = query(c, sql, values).executeQuery()) {
            // Only the first row is read, which is why callers order by TRANDATE DESC to get the
            // latest transaction. A missing row fails with the SQL as the message.
            assertTrue(r.next(), sql);
            Map<String, String> tRow = new LinkedHashMap<>();
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                // Values are kept as strings under their column labels, so decimals come back as
                // text such as "25000.00". The LinkedHashMap keeps the columns in query order.
                tRow.put(r.getMetaData().getColumnLabel(i), r.getString(i));
            }
            return tRow;
        }
    }

    /** The sale hand-off row of the transaction, whose DETAIL is the biller's answer. */
    private static Map<String, String> sale(Map<String, String> tranmain) throws Exception {
        // Matches any row whose DETAIL contains the TRXID anywhere, and the first such row is
        // taken.
        return row("SELECT * FROM sale_temp_ppob WHERE DETAIL LIKE ?", "%" + tranmain.get("TRXID") + "%");
    }

    private static String pad(String value, int width, char align, char fill) {
        // The value is truncated to the width first, so the result is always exactly `width`
        // characters.
        String v = value.length() > width ? value.substring(0, width) : value;
        // With 'L' all fill goes to the right and with 'R' all of it goes to the left. Any other
        // character centres the value, with the smaller half on the left. For example, pad("ab",
        // 5, 'C', '-') gives left 1 and "-ab--".
        int left = align == 'L' ? 0 : align == 'R' ? width - v.length() : (width - v.length()) / 2;
        return String.valueOf(fill).repeat(left) + v + String.valueOf(fill).repeat(width - v.length() - left);
    }

    private static String pad(String value, int width, char align) {
        return pad(value, width, align, ' ');
    }

    private static String label(String label, String value) {
        // 8 label columns, then ": ", then a value of paper width minus 10, so the whole line is
        // exactly the paper width.
        return pad(label, 8, 'L') + ": " + pad(value, General.mPaperSize - 10, 'L');
    }

    /** The receipt saved for the transaction, read as the program's Detail screen reads it. */
    private static List<String> receipt(String trxid) throws Exception {
        String tFile = receiptFile(trxid);
        List<String> tLines = new ArrayList<>();
        // Only the first ';'-separated field of each record is kept, and the file is read in the
        // platform's default charset.
        CsvReader reader = new CsvReader(tFile, ';', Charset.defaultCharset());
        while (reader.readRecord()) {
            tLines.add(reader.get(0));
        }
        reader.close();
        return tLines;
    }

    /**
     * The stand-in's info text of the module, from its data file, in centred receipt lines joined
     * by new lines: words are added while the line stays shorter than the paper, and the last word
     * always ends the text.
     */
    private static String info(String module, String key) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/biller-data.json")));
        String[] words = data.getJSONObject(module).getString(key).split(" ");
        List<String> lines = new ArrayList<>();
        String line = "";
        // The last word is left out of the loop so that it can end the text without a trailing
        // space.
        for (int i = 0; i < words.length - 1; i++) {
            // A line is closed before a word that would bring it to the paper width or beyond. For
            // example, with a width of 10, "aa bbbb cccc dd" gives "aa bbbb " and then "cccc dd",
            // each centred. Closed lines keep their trailing space.
            if ((line + words[i]).length() >= General.mPaperSize) {
                lines.add(pad(line, General.mPaperSize, 'C'));
                line = "";
            }
            line += words[i] + " ";
        }
        lines.add(pad(line + words[words.length - 1], General.mPaperSize, 'C'));
        return String.join("\n", lines);
    }

    /** Header lines and dashes, the body, then dashes and the footer lines, all in the paper width. */
    private static void assertReceipt(String trxid, List<String> body) throws Exception {
        int w = General.mPaperSize;
        List<String> tExpected = new ArrayList<>();
        General.mValueHeader.forEach(h -> tExpected.add(pad(h, w, 'C')));
        tExpected.add("-".repeat(w));
        tExpected.addAll(body);
        tExpected.add("-".repeat(w));
        General.mValueFooter.forEach(f -> tExpected.add(pad(f, w, 'C')));
        // Both sides are joined with new lines, so a mismatch shows as one text difference instead
        // of a list comparison.
        assertEquals(String.join("\n", tExpected), String.join("\n", receipt(trxid)));
    }

    /** Inquires a TN25 voucher for the number in direct mode, choosing it from the product list. */
    private static void inquireVoucher(String nomor) throws Exception {
        // Direct mode, in which requests go to the biller instead of the gateway.
        setConfig("is-to-gateway", "false");
        open("btn_voucher", "txt_nohp", "v_denom");
        text("txt_nohp", nomor);
        text("txt_voucherid", "TN25");
        // Setting the text alone fires nothing, so a key press is sent to let the field's key
        // handler see "TN25". The first entry of `list_view` is then chosen with Enter.
        key("txt_voucherid", KeyCode.DIGIT5);
        fxRun(() -> ((ListView<?>) home.lookup("#list_view")).getSelectionModel().select(0));
        key("list_view", KeyCode.ENTER);
        press(home, "btn_cek");
        // The inquiry is taken as finished once pay is visible and enabled, within 15000.
        waitFor(() -> shown("btn_bayar"), 15000);
    }

    @Test
    void aVoucherIsSoldInDirectMode() throws Exception {
        inquireVoucher("081234567890");
        // The screen shows amounts with comma thousands separators, while the database stores them
        // with two decimals.
        assertEquals("26,500", text("txt_harga"));
        assertEquals("TN25 TELKOMSEL 25.000", text("txt_voucher"));

        assertTrue(pay().startsWith("Transaksi Berhasil\nIsi pulsa TN25 berhasil untuk nomor 081234567890"));
        Map<String, String> t = row("SELECT * FROM voucher_tranmain WHERE NOMOR=? AND STREAM IS NOT NULL ORDER BY TRANDATE DESC", "081234567890");
        assertEquals("1", t.get("FLAG"));
        // NOMINAL, HARGA and HARGAJUAL in that order; the sale row must carry the same 25300 and
        // 26500.
        assertEquals("25000.00 25300.00 26500.00", t.get("NOMINAL") + " " + t.get("HARGA") + " " + t.get("HARGAJUAL"));
        assertEquals(19, t.get("SERIALNUMBER").length());
        Map<String, String> s = sale(t);
        assertEquals("TN25 TN25 TELKOMSEL 25.000 1 25300.00 26500.00 1 Administrator", s.get("KODEPRODUK") + " " + s.get("NAMAPRODUK") + " " + s.get("QTY") + " "
                + s.get("HARGA") + " " + s.get("HARGA_JUAL") + " " + s.get("FLAG") + " " + s.get("USER_ID"));
        assertEquals(General.getComputerID(), s.get("COMP_ID"));

        int w = General.mPaperSize;
        // Item line: the code in 6 columns, the nominal in 10, and the price right-aligned in the
        // remaining w - 16. Dashes and the serial number follow.
        assertReceipt(t.get("TRXID"), List.of(pad("TN25 TELKOMSEL 25.000", w, 'L'), pad("081234567890", w, 'L'),
                pad("TN25", 6, 'L') + pad("25,000", 10, 'L') + pad("26,500", w - 16, 'R'), "-".repeat(w),
                pad("SN : " + t.get("SERIALNUMBER"), w, 'L')));
        // After a sale the screen resets: the number is cleared and pay is hidden again.
        waitFor(() -> text("txt_nohp").isEmpty() && !shown("btn_bayar"), 5000);
    }

    @Test
    void aPendingVoucherIsSettledByTheAdvicesAnswer() throws Exception {
        inquireVoucher("081299990001");
        String shownText = pay();
        Map<String, String> t = row("SELECT * FROM voucher_tranmain WHERE NOMOR=? AND STREAM IS NOT NULL ORDER BY TRANDATE DESC", "081299990001");
        assertEquals("1", t.get("FLAG"));
        // STREAM holds the biller's answer as JSON, and its `rc` must be the string "0000".
        assertEquals("0000", new JSONObject(t.get("STREAM")).getString("rc"));
        assertTrue(shownText.contains("SN " + t.get("SERIALNUMBER")), shownText);
    }

    @Test
    void aPostpaidBillIsPaidThroughTheGateway() throws Exception {
        setConfig("is-to-gateway", "true");
        // The postpaid screen is recognised by `btn_cek` being present without `txt_nohp`.
        open("btn_postpaid", "btn_cek", "txt_nohp");
        text("txt_idpel", "532110000113");
        press(home, "btn_cek");
        waitFor(() -> shown("v_content"), 15000);

        assertTrue(pay().startsWith("Pembayaran Berhasil\n[0] PEMBAYARAN SUKSES ke:532110000113"));
        Map<String, String> t = row("SELECT * FROM pln_pospaid_tranmain WHERE SUBID=? AND STREAM IS NOT NULL ORDER BY TRANDATE DESC", "532110000113");
        // FLAG, BULAN, BTLH, TAGIHAN, ADMIN, DENDA and TOTAL. TOTAL is the bill plus the admin
        // fee: 353270 + 5000 = 358270.
        assertEquals("1 2 BLN OKT21,NOV21 353270.00 5000.00 3000.00 358270.00", t.get("FLAG") + " " + t.get("BULAN") + " "
                + t.get("BTLH") + " " + t.get("TAGIHAN") + " " + t.get("ADMIN") + " " + t.get("DENDA") + " " + t.get("TOTAL"));
        Map<String, String> s = sale(t);
        assertEquals("PLN PLN POSTPAID 358270.00 358270.00 1", s.get("KODEPRODUK") + " " + s.get("NAMAPRODUK") + " " + s.get("HARGA") + " " + s.get("HARGA_JUAL") + " " + s.get("FLAG"));

        int w = General.mPaperSize;
        String ref = t.get("REFNUM");
        assertEquals(32, ref.length());
        // The 32-character REFNUM is split at w - 10. The head follows the label, and the tail
        // goes on a second line indented by 10 spaces so it lines up with the values. On a
        // 32-column paper that is 22 characters and then 10.
        assertReceipt(t.get("TRXID"), List.of(label("Refnum", ref.substring(0, w - 10)), pad(" ", 8, 'L') + "  " + pad(ref.substring(w - 10), w - 10, 'L'),
                label("Sub id", "532110000113"), label("Nama", "SITI AMINAH"), label("Bulan", "2 BLN"), label("Blth", "OKT21,NOV21"),
                label("Tarif", "R1/900"), label("Admin", "5,000"), label("Tagihan", "353,270"), label("Total", "358,270"), "",
                info("postpaid", "info1"), info("postpaid", "info2"), ""));
    }

    /** Inquires the 20,000 denomination for the meter in direct mode and waits for the bill. */
    private static void inquirePrepaid(String meter) throws Exception {
        setConfig("is-to-gateway", "false");
        // The prepaid screen is recognised by `v_denom` being present without `txt_nohp`.
        open("btn_pln_prepaid", "v_denom", "txt_nohp");
        text("txt_idpel", meter);
        // The denomination buttons carry the DENOM text of plnprepaid_denom_list.
        waitFor(() -> call(() -> fx(() -> home.lookupAll(".button").stream()
                .anyMatch(b -> b.isVisible() && "20,000".equals(((Button) b).getText())))), 5000);
        // The wait above needs a visible "20,000" button, but this takes the first button with
        // that text whether or not it is visible.
        Button denom = fx(() -> (Button) home.lookupAll(".button").stream().filter(b -> "20,000".equals(((Button) b).getText()))
                .findFirst().get());
        // Fired with runLater and not awaited, so the confirmation alert can be answered on the
        // next line while the FX thread shows it.
        Platform.runLater(denom::fire);
        assertTrue(answerAlert().startsWith("Transaksi no meter: " + meter + ", Denom: 20,000 ?"));
        waitFor(() -> shown("v_content") && shown("btn_bayar"), 15000);
    }

    @Test
    void aPrepaidTokenIsBoughtInDirectMode() throws Exception {
        inquirePrepaid("14012345678");
        assertTrue(pay().startsWith("Transaksi Berhasil\n"));
        Map<String, String> t = row("SELECT * FROM pln_prepaid_tranmain WHERE SUBID=? AND STREAM IS NOT NULL ORDER BY TRANDATE DESC", "14012345678");
        // FLAG, NOMINAL, ADMIN, HARGA, ADMIN_CA and TOTAL. HARGA and TOTAL are both the nominal
        // plus the admin fee: 20000 + 2500 = 22500.
        assertEquals("1 20000.00 2500.00 22500.00 2500.00 22500.00", t.get("FLAG") + " " + t.get("NOMINAL") + " " + t.get("ADMIN") + " "
                + t.get("HARGA") + " " + t.get("ADMIN_CA") + " " + t.get("TOTAL"));
        // Five groups of four digits joined by hyphens.
        assertTrue(t.get("TOKEN").matches("\\d{4}(-\\d{4}){4}"), t.get("TOKEN"));
        assertEquals("13.84", t.get("JMLKWH"));
        Map<String, String> s = sale(t);
        assertEquals("PRE PLN PREPAID 22500.00 22500.00 1", s.get("KODEPRODUK") + " " + s.get("NAMAPRODUK") + " " + s.get("HARGA") + " " + s.get("HARGA_JUAL") + " " + s.get("FLAG"));

        int w = General.mPaperSize;
        String ref = t.get("REFNUM");
        assertReceipt(t.get("TRXID"), List.of(label("Refnum", ref.substring(0, w - 10)), pad(" ", 8, 'L') + "  " + pad(ref.substring(w - 10), w - 10, 'L'),
                label("Sub id", "512345678901"), label("Nama", "BUDI SANTOSO"), label("Tarif", "R1/1300"), label("Unsold", "0"), label("Unsold", ""),
                label("Nominal", "20,000"), "-".repeat(w), label("Adm", "2,500"), label("Total", "22,500"), label("Jml Kwh", "13.84"),
                pad(" Token ", w, 'C', '-'), pad(t.get("TOKEN"), w, 'C'), "", info("prepaid", "info"), ""));
    }

    @Test
    void aPrepaidInquiryWithoutANominalStoresTheChosenDenomination() throws Exception {
        // A biller that leaves the nominal out of its answers: the stand-in's answers less that field.
        String biller = setting("url", "path");
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The raw path and query are resolved against the real biller URL, so encoded
                // characters are forwarded unchanged.
                URI uri = URI.create(biller).resolve(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
                JSONObject answer = new JSONObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(),
                        HttpResponse.BodyHandlers.ofString()).body());
                // Every forwarded answer loses its `nominal` field.
                answer.remove("nominal");
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // An interrupted forward answers 500 with no body, since a length of -1 means
                // none.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            // From here the program's `path` points at this proxy, under /biller.
            setConfig("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/biller");
            inquirePrepaid("14098765432");
            // FLAG '0' selects the row left by the inquiry alone. Its NOMINAL must be the chosen
            // 20000 even though no answer carried it.
            assertEquals("20000.00", row("SELECT NOMINAL FROM pln_prepaid_tranmain WHERE SUBID=? AND FLAG='0' ORDER BY TRANDATE DESC",
                    "14098765432").get("NOMINAL"));
        } finally {
            // Runs even when an assertion fails, so later tests see the real biller again; stop(0)
            // closes the server without delay.
            setConfig("path", biller);
            server.stop(0);
        }
    }
}
