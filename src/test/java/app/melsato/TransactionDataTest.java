/*
 * Tests the transaction data screens opened from Home by choosing a module and pressing the report
 * button. It checks the status and date filters, Detail with reprint, Check of a pending payment,
 * and the printed report. Voucher rows are inserted once before all tests under ids that carry a
 * random part, so runs do not clash. One more row comes from a real inquiry and payment through
 * the program's own handler, so Check has a held payment to settle. Table rows are read through
 * the columns' cell data, and buttons in rows are fired by column id. After each test, JavaFX
 * windows and every AWT frame, such as the report viewer, are closed.
 */
package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.melsato.controller.General;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.voucher.VoucherInquiryRequest;
import app.melsato.controller.message.voucher.VoucherPaymentRequest;

import com.csvreader.CsvWriter;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Parent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The transaction data screens, reached from Main's report button once a module is chosen on Home:
 * the filters, Detail with reprint, Check of a pending payment, and the report of the list.
 */
class TransactionDataTest extends FxHarness {

    /**
     * Six random uppercase characters keep this run's transaction ids apart from rows left by
     * earlier runs.
     */
    private static final String ID = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
    /** Voucher rows: paid today, failed today, paid ten days ago, and a payment the biller holds. */
    private static final String PAID = "TD" + ID + "A", FAILED = "TD" + ID + "B", OLD = "TD" + ID + "C";
    /**
     * Set in rows() from the inquiry the handler made, so it is known only after setup.
     */
    private static String pending;

    @BeforeAll
    static void rows() throws Exception {
        // The same pattern is used for every TRANDATE string written by these tests.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        voucher(PAID, now, "081211110001", "1");
        voucher(FAILED, now, "081211110002", "3");
        // Ten days back lies outside the list's starting date range, so this row only appears once
        // the start date is moved.
        voucher(OLD, LocalDateTime.now().minusDays(10).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "081211110003", "1");
        // A payment the stand-in holds as pending, made with the program's own requests.
        VoucherInquiryRequest inq = new VoucherInquiryRequest("INQ", "ISI");
        // Inquiry and payment go through BillerJSONMessageHandler, so the pending payment is one
        // the biller side knows about.
        inq.setTujuan("081299990001");
        inq.setVoucherId("TN5");
        assertNotNull(new BillerJSONMessageHandler().handleInquiryRequest(inq));
        VoucherPaymentRequest pay = new VoucherPaymentRequest("PAY", "ISI");
        pay.setInqRequest(inq);
        // The payment must answer rc 0068. The row is then written with flag 2, which the list
        // shows as PENDING with a Check button.
        assertEquals("0068", new BillerJSONMessageHandler().handlePaymentRequest(pay).getString("rc"));
        // The trxid is read from the inquiry request after both calls, and becomes the pending
        // row's id.
        pending = inq.getTrxid();
        voucher(pending, now, "081299990001", "2");
    }

    /** A row as the voucher screen writes it at inquiry, with the flag its payment left. */
    private static void voucher(String trxid, String date, String nomor, String flag) throws Exception {
        // The screen's columns are passed as ';'-separated NAME=VALUE pairs, for insert to split.
        insert("voucher_tranmain", trxid, date, flag, "NOMOR=" + nomor + ";NOMINAL=5000;VOUCHERID=TN5;HARGA=5825;HARGAJUAL=6500");
    }

    static void insert(String table, String trxid, String date, String flag, String columns) throws Exception {
        // Every row gets a fresh random TRANID and a REFNUM made from its TRXID, along with date
        // and flag.
        Map<String, String> row = new HashMap<>(Map.of("TRANID", UUID.randomUUID().toString(), "TRANDATE", date,
                "TRXID", trxid, "REFNUM", "REF" + trxid, "FLAG", flag));
        for (String pair : columns.split(";")) {
            // Each pair is split at "="; a value containing "=" keeps only its part before it. A
            // pair naming a fixed column replaces that column's value.
            row.put(pair.split("=")[0], pair.split("=")[1]);
        }
        // One list of names drives both the column list and the value order, so they match even
        // though HashMap order is arbitrary.
        List<String> names = new ArrayList<>(row.keySet());
        try (Connection c = db()) {
            // One placeholder per column: for 10 names, "?," nine times and then "?".
            query(c, "INSERT INTO " + table + " (" + String.join(",", names) + ") VALUES (" + "?,".repeat(names.size() - 1) + "?)",
                    names.stream().map(row::get).toArray()).executeUpdate();
        }
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
        // The report viewer is a Swing frame, so frames are disposed on the Swing thread.
        // invokeAndWait makes sure they are gone before the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }

    /** Opens Home, chooses the module and presses Main's report button; returns Home's root. */
    static Parent data(String moduleButton) throws Exception {
        Parent root = show("/app/melsato/fxml/Home.fxml");
        // Home must be ready before the module is chosen, and ready again before the report button
        // is pressed. Each wait allows up to 20000 ms.
        waitFor(() -> present(root, "menu_laporan"), 20000);
        press(root, moduleButton);
        waitFor(() -> present(root, "menu_laporan"), 20000);
        press(root, "menu_laporan");
        // tbl_purchase appearing in Home's tree shows the data screen has loaded.
        waitFor(() -> present(root, "tbl_purchase"), 20000);
        return root;
    }

    private static boolean present(Parent root, String id) {
        try {
            // A failed lookup counts as not present, so the waits keep polling instead of failing.
            return fx(() -> root.lookup("#" + id) != null);
        } catch (Exception e) {
            return false;
        }
    }

    /** The status shown for each transaction id in the list, and "+Check" where the row has a Check button. */
    @SuppressWarnings("unchecked")
    static Map<String, String> rows(Parent root) throws Exception {
        // Maps each TRXID to its status, with "+Check" added where the Check cell holds a button.
        // A pending row gives "PENDING+Check".
        return fx(() -> {
            TableView<Object> table = (TableView<Object>) root.lookup("#tbl_purchase");
            Map<String, String> map = new HashMap<>();
            TableColumn<Object, ?> id = column(table, "clm_tranid"), status = column(table, "clm_status"), check = column(table, "clm_check");
            for (int i = 0; i < table.getItems().size(); i++) {
                map.put((String) id.getCellData(i), status.getCellData(i) + (check.getCellData(i) != null ? "+Check" : ""));
            }
            return map;
        });
    }

    private static TableColumn<Object, ?> column(TableView<Object> table, String id) {
        // Columns are found by their id, not position. A missing id throws at once.
        return table.getColumns().stream().filter(c -> id.equals(c.getId())).findFirst().orElseThrow();
    }

    /** The row of the transaction id in the list as shown, or -1. */
    private static int row(TableView<Object> table, String trxid) {
        // Rows are scanned in their shown order, so the index follows any sort.
        for (int i = 0; i < table.getItems().size(); i++) {
            if (trxid.equals(column(table, "clm_tranid").getCellData(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Fires the button that the given column holds in the row of the transaction id. */
    @SuppressWarnings("unchecked")
    static void pressInRow(Parent root, String trxid, String columnId) throws Exception {
        Button button = fx(() -> {
            TableView<Object> table = (TableView<Object>) root.lookup("#tbl_purchase");
            return (Button) column(table, columnId).getCellData(row(table, trxid));
        });
        // The fire is queued rather than run inside the lookup. This method returns first, and the
        // test can then answer whatever alert the button opens.
        Platform.runLater(button::fire);
    }

    /** Sorts the list by a column, as a click on its header does, until the row of the transaction id has moved. */
    @SuppressWarnings("unchecked")
    static void sortMoving(Parent root, String trxid) throws Exception {
        // Tries each column in both sort directions until the row's index differs from its index
        // when loaded. The assertion fails if no sort moves it. Detail is then opened on a row
        // whose place has changed, so it must show that row and not whatever was loaded there.
        assertTrue(fx(() -> {
            TableView<Object> table = (TableView<Object>) root.lookup("#tbl_purchase");
            int loaded = row(table, trxid);
            for (TableColumn<Object, ?> c : table.getColumns()) {
                for (TableColumn.SortType type : TableColumn.SortType.values()) {
                    c.setSortType(type);
                    table.getSortOrder().setAll(c);
                    if (row(table, trxid) != loaded) {
                        return true;
                    }
                }
            }
            return false;
        }));
    }

    /** The threads, other than the FX thread, that change the list's rows or Home's loading overlay from now on. */
    @SuppressWarnings("unchecked")
    static List<String> offFxThread(Parent root) throws Exception {
        // Listeners may fire on any thread while the test reads the list, so a copy-on-write list
        // is used.
        List<String> threads = new CopyOnWriteArrayList<>();
        Runnable record = () -> {
            // Only changes made off the FX thread are recorded; an empty list means every change
            // ran on the FX thread.
            if (!Platform.isFxApplicationThread()) {
                threads.add(Thread.currentThread().getName());
            }
        };
        // Both listeners are added on the FX thread, before any button is pressed.
        fxRun(() -> {
            ((TableView<Object>) root.lookup("#tbl_purchase")).getItems().addListener((ListChangeListener<Object>) c -> record.run());
            root.lookup("#loadingpane").visibleProperty().addListener((o, was, is) -> record.run());
        });
        return threads;
    }

    @Test
    void theListFollowsTheDatesAndTheStatus() throws Exception {
        Parent root = data("btn_voucher");
        // The default dates cover today, so the row from ten days ago is not listed.
        Map<String, String> today = rows(root);
        assertEquals("SUKSES", today.get(PAID));
        assertEquals("GAGAL", today.get(FAILED));
        // Only the pending row carries a Check button.
        assertEquals("PENDING+Check", today.get(pending));
        assertFalse(today.containsKey(OLD));

        // Status index 1 leaves only paid rows.
        fxRun(() -> ((ComboBox<?>) root.lookup("#cmb_status")).getSelectionModel().select(1));
        Map<String, String> paid = rows(root);
        assertTrue(paid.containsKey(PAID) && !paid.containsKey(FAILED) && !paid.containsKey(pending));

        // Moving the start date back ten days brings the old paid row in.
        fxRun(() -> ((DatePicker) root.lookup("#dtPick_1")).setValue(LocalDate.now().minusDays(10)));
        assertTrue(rows(root).containsKey(OLD));

        // Status index 3 leaves only failed rows, and the old paid row drops out while the date
        // range still includes it.
        fxRun(() -> ((ComboBox<?>) root.lookup("#cmb_status")).getSelectionModel().select(3));
        Map<String, String> failed = rows(root);
        assertTrue(failed.containsKey(FAILED) && !failed.containsKey(PAID) && !failed.containsKey(OLD));
    }

    /**
     * Each other data screen opens from Main's report button with its own rows, each flag shown as
     * the screens map it; after a sort, Detail shows the row it is pressed on and names its module;
     * Check of a payment the biller does not know fails it and reloads the list on the FX thread.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "btn_postpaid|pln_pospaid_tranmain|SUBID=532110000113;NAMA=SITI;TARIF=R1;BULAN=1;BTLH=NOV21;ADMIN=2500;TAGIHAN=201770;TOTAL=204270|PLN POSTPAID",
        "btn_pln_prepaid|pln_prepaid_tranmain|SUBID=14012345678;NAMA=BUDI;TARIF=R1;NOMINAL=20000;ADMIN_CA=2500;TOTAL=22500;UNSOLD=0|PLN PREPAID",
        "btn_pdam|pdam_tranmain|BILLER=AETRA;SUBID=1231200;NAMA=AHMAD;TOTALPERIODE=1;PERIODE=NOV21;ADMIN=2500;TAGIHAN=132500;TOTAL=135000|PDAM",
        "btn_multi_payment|multi_payment_tranmain|BILLER=BPJS;INPUT1=8888801234567890;ADMIN=2500;TAGIHAN=80000;TOTAL=82500|MULTI PAYMENT"})
    void eachDataScreenOpensFromTheReportButton(String button, String table, String columns, String module) throws Exception {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String prefix = "M" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        // Four rows, one for each flag 0 to 3. Each id is the prefix with its flag appended.
        for (int flag = 0; flag <= 3; flag++) {
            insert(table, prefix + flag, now, "" + flag, columns);
        }
        Parent root = data(button);
        Map<String, String> rows = rows(root);
        // Flags 0 and 3 both show as GAGAL, 1 as SUKSES, and 2 as PENDING with a Check button.
        assertEquals("GAGAL", rows.get(prefix + 0));
        assertEquals("SUKSES", rows.get(prefix + 1));
        assertEquals("PENDING+Check", rows.get(prefix + 2));
        assertEquals("GAGAL", rows.get(prefix + 3));
        sortMoving(root, prefix + 1);
        // Detail is opened on the paid row after a sort has moved it. It must name this module and
        // show this row's id.
        Map<String, String> shown = shown(openDetail(root, prefix + 1));
        assertEquals(module, shown.get("MODUL"));
        assertEquals(prefix + 1, shown.get("TRX ID"));

        // Recording starts before Check is pressed, so the reload it triggers is covered.
        List<String> offFx = offFxThread(root);
        pressInRow(root, prefix + 2, "clm_check");
        // The first alert is the confirmation. The second reports that this biller does not know
        // the payment.
        answerAlert();
        assertTrue(answerAlert().contains("Transaksi Gagal!"));
        waitFor(() -> {
            try {
                // The list reloads, and the pending row then shows as failed.
                return "GAGAL".equals(rows(root).get(prefix + 2));
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        assertEquals(List.of(), offFx);
    }

    @Test
    void detailReprintsTheSavedReceipt() throws Exception {
        // The leading spaces of the first line are part of the content the reprint must return
        // unchanged.
        List<String> receipt = List.of("   Loket Pembayaran   ", "--------", "TN5 TELKOMSEL 5.000", "SN : 1234");
        new File(receiptFile(PAID)).getParentFile().mkdirs();
        // Each receipt line is written as its own ';'-separated record. true keeps leading and
        // trailing spaces.
        CsvWriter writer = new CsvWriter(receiptFile(PAID), ';', Charset.defaultCharset());
        for (String line : receipt) {
            writer.write(line, true);
            writer.endRecord();
        }
        writer.close();

        Parent root = data("btn_voucher");
        sortMoving(root, PAID);
        Parent detail = openDetail(root, PAID);
        Map<String, String> shown = shown(detail);
        assertEquals("VOUCHER", shown.get("MODUL"));
        assertEquals(PAID, shown.get("TRX ID"));
        assertEquals("081211110001", shown.get("TUJUAN"));
        assertEquals("6,500", shown.get("HARGA"));

        // A new empty list means the wait below only sees lines from this reprint.
        General.mValuePrint = new ArrayList<>();
        press(detail, "btn_cetak");
        assertTrue(answerAlert().contains("Reprint Faktur?"));
        waitFor(() -> {
            try {
                // The list is compared on the FX thread, where the reprint fills it.
                return fx(() -> General.mValuePrint.equals(receipt));
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        // Everything is closed before the second half reopens the data screen.
        closeAll();

        // With no saved receipt, the voucher receipt is built again from the details and saved.
        root = data("btn_voucher");
        // The failed row has no saved receipt, so printing must build one from its details.
        press(openDetail(root, FAILED), "btn_cetak");
        answerAlert();
        File rebuilt = new File(receiptFile(FAILED));
        waitFor(rebuilt::exists, 10000);
        // The voucher line is cells of 6 and 10 left-aligned, then the rest of the paper
        // right-aligned. On 32-character paper that is "TN5   5,000", 16 spaces, then "6,500": 11
        // + 16 + 5 = 32 characters.
        String line = "TN5   5,000" + " ".repeat(General.mPaperSize - 16) + "6,500";
        waitFor(() -> General.mValuePrint.contains(line), 10000);
        // The destination number is left-aligned across the whole paper width: 12 digits and then
        // spaces up to the paper size.
        assertTrue(General.mValuePrint.contains("081211110002" + " ".repeat(General.mPaperSize - 12)));
    }

    private static Parent openDetail(Parent root, String trxid) throws Exception {
        pressInRow(root, trxid, "clm_view");
        // View asks for confirmation first. The Detail window then appears as the only open root
        // holding btn_cetak.
        assertTrue(answerAlert().contains("View data transaksi ?"));
        waitFor(() -> detail() != null, 10000);
        return detail();
    }

    /** The fields the Detail window lists, by label. */
    private static Map<String, String> shown(Parent detail) throws Exception {
        return fx(() -> {
            Map<String, String> map = new HashMap<>();
            // Each child of v_content is one row with a label and a value Text. A repeated label
            // keeps the last value.
            for (Node row : ((VBox) detail.lookup("#v_content")).getChildren()) {
                map.put(((Text) row.lookup("#txt_label")).getText(), ((Text) row.lookup("#txt_value")).getText());
            }
            return map;
        });
    }

    private static Parent detail() {
        try {
            // Lookup errors count as no Detail window yet, so the wait keeps polling.
            return openRoots().stream().filter(r -> r.lookup("#btn_cetak") != null).findFirst().orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void checkSettlesAPendingPaymentThroughTheBillersAdvice() throws Exception {
        Parent root = data("btn_voucher");
        List<String> offFx = offFxThread(root);
        pressInRow(root, pending, "clm_check");
        // Confirming the Check leads to a success alert, once the advice has settled the payment.
        assertTrue(answerAlert().contains("Cek manual status transaksi ?"));
        assertTrue(answerAlert().contains("Transaksi berhasil"));
        // The row is now paid (flag 1) and has a serial number.
        assertEquals("1", one("SELECT FLAG FROM voucher_tranmain WHERE TRXID=?", pending));
        assertNotNull(one("SELECT SERIALNUMBER FROM voucher_tranmain WHERE TRXID=?", pending));
        waitFor(() -> {
            try {
                // The list reloads and shows the row as paid.
                return "SUKSES".equals(rows(root).get(pending));
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        assertEquals(List.of(), offFx);
    }

    @Test
    void printShowsTheListedRowsInTheReportViewer() throws Exception {
        Parent root = data("btn_voucher");
        // Only paid rows are listed, so the report must leave out the failed one.
        fxRun(() -> ((ComboBox<?>) root.lookup("#cmb_status")).getSelectionModel().select(1));
        press(root, "btn_print");
        assertTrue(answerAlert().contains("Cetak data ?"));
        // Building the report can take a while, so up to 30000 ms is allowed for the viewer to
        // show.
        waitFor(() -> viewer() != null, 30000);
        String text = String.join("\n", texts(viewer()));
        assertTrue(text.contains(PAID), text);
        assertFalse(text.contains(FAILED));
        // The report carries a profile name and the voucher report title, as well as the listed
        // rows.
        assertTrue(text.contains("Loket Pembayaran Sejahtera"));
        assertTrue(text.contains("LAPORAN TRANSAKSI VOUCHER"));
    }

    @Test
    void printIsRefusedForAnEmptyList() throws Exception {
        Parent root = data("btn_voucher");
        fxRun(() -> {
            TextField search = (TextField) root.lookup("#txt_cari1");
            // A search matching no number, applied with an ActionEvent as pressing Enter does,
            // empties the list.
            search.setText("no such number");
            search.fireEvent(new javafx.event.ActionEvent());
        });
        press(root, "btn_print");
        // The confirmation is answered unchecked; the second alert refuses to print.
        answerAlert();
        assertTrue(answerAlert().contains("Data tidak ada!"));
        assertNull(viewer());
    }

    private static JasperViewer viewer() {
        // The report viewer is an AWT frame outside JavaFX, so it is found among all frames. Only
        // a showing one counts.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof JasperViewer && f.isShowing()) {
                return (JasperViewer) f;
            }
        }
        return null;
    }

    /** The texts on every page of the report the viewer shows. */
    private static List<String> texts(JasperViewer viewer) throws Exception {
        // JasperViewer and JRViewer keep the printed report in private fields, reached through
        // reflection.
        Field viewerField = JasperViewer.class.getDeclaredField("viewer");
        viewerField.setAccessible(true);
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        JasperPrint print = ((JRViewerController) context.get(viewerField.get(viewer))).getJasperPrint();
        List<String> texts = new ArrayList<>();
        // Every text element on every page is collected, so the test can search the report's whole
        // content as one string.
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement e : page.getElements()) {
                if (e instanceof JRPrintText) {
                    texts.add(((JRPrintText) e).getFullText());
                }
            }
        }
        return texts;
    }
}
