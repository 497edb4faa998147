package app.melsato.controller;

import app.melsato.controller.deposit.Saldo;
import app.melsato.controller.message.BillerRequest;
import app.melsato.table.Footer;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZButtonType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.modul.BayarModul;
import app.melsato.util.modul.LaporanModul;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;
import app.melsato.util.struk.ReceiptRow;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;
import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.jfoenix.controls.JFXButton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Base of every screen and background task: the state the screens share, the screen registry, the
 * database, receipt and report helpers, and the widget helpers. The shared state is static, since
 * one screen writes it and others read it.
 */
public abstract class General extends Thread {

    /**
     * The logged-in user, keyed by the Sale_Temp_Ppob column names USER_ID and COMP_ID.
     */
    public static Map<String, String> mMapUser;
    /**
     * The outlet profile: the profile table's columns by name, the receipt header keys of
     * conf/profile.cfg, and the report period. Every source puts its own keys into this one map.
     */
    public static Map<String, Object> mMapProfile = Collections.synchronizedMap(new HashMap<>());
    /**
     * Receipt header lines, from conf/profile.cfg.
     */
    public static List<String> mValueHeader = new ArrayList<>();
    /**
     * Receipt footer lines, from conf/footer.cfg or the footer table.
     */
    public static List<String> mValueFooter = new ArrayList<>();
    /**
     * The lines of the receipt being built or printed.
     */
    public static List<String> mValuePrint = Collections.synchronizedList(new ArrayList<>());
    /**
     * Label and value of each detail of the transaction opened in the Detail window.
     */
    public static Map<String, String> mDetail;
    /**
     * Characters per receipt line; 32 is the 58 mm paper until conf/printer.cfg has been read.
     */
    public static int mPaperSize = 32;
    /**
     * Line feeds printed after each receipt.
     */
    public static int mBreakLine = 1;
    public static BayarModul Modul = BayarModul.HOME;
    public static LaporanModul Laporan = LaporanModul.HOME;
    public static javax.swing.Timer mHistoryTimer;
    /**
     * Width and height of the content area for child forms.
     */
    protected static double lebar;
    protected static double panjang;
    /**
     * The thread that refreshes the deposit balance.
     */
    protected static Saldo saldo;

    /**
     * Each screen kind has one slot. A set replaces whatever controller was there before.
     */
    private static MainController mMainController;
    private static HomeContoller mHomeControler;
    private static DenomListController mDenomListCOntroler;
    private static ItemListController mItemListController;
    private static HistoryListController mHistoryControler;

    /**
     * The one database connection, opened on first use.
     */
    private static Connection mConnection;

    public General() {
    }

    public abstract void setButtonListener();

    public abstract void clear();

    public abstract void setToolTip();

    public abstract void loadForm(String pUrl, String pName, ActionEvent event) throws IOException;

    /**
     * Starts a new Saldo, which refreshes the balance, and begins a new receipt.
     */
    public void initializeState() {
        // A fresh Saldo is made each time, because a Java thread can be started only once.
        saldo = new Saldo();
        saldo.start();
        // This replaces mValuePrint, so a receipt that was being built and not yet printed is
        // dropped.
        setHeaderStruk();
    }

    /**
     * The inquiry of a payment screen; nothing by default.
     */
    public void performInquiry() throws Exception {
    }

    /**
     * The payment of a payment screen; nothing by default.
     */
    public void perfomPayment() throws Exception {
    }

    public boolean isValidForm() {
        return true;
    }

    /**
     * Wires the button to run performInquiry ("INQ") or perfomPayment (any other type) on a
     * background thread, with the home loading pane shown meanwhile. An inquiry starts only when
     * the form is valid, a payment only after the user confirms it.
     */
    public void initButtonWirhLoading(Button btn, String type) {
        Service<Void> servinq = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // call runs off the JavaFX thread, so showLoading is queued with runLater.
                        // succeeded, cancelled and failed already run on the JavaFX thread, which
                        // lets them call hideLoading directly.
                        Platform.runLater(() -> getmHomeControler().showLoading());
                        try {
                            if (type.equals("INQ")) {
                                performInquiry();
                            } else {
                                perfomPayment();
                            }
                        } catch (Exception e) {
                            loggingerror(e);
                            initializeState();
                        }
                        return null;
                    }

                    @Override
                    protected void succeeded() {
                        super.succeeded();
                        getmHomeControler().hideLoading();
                    }

                    @Override
                    protected void cancelled() {
                        super.cancelled();
                        getmHomeControler().hideLoading();
                    }

                    @Override
                    protected void failed() {
                        super.failed();
                        getmHomeControler().hideLoading();
                    }
                };
            }
        };

        btn.setOnAction(evt -> {
            if (type.equals("INQ")) {
                if (isValidForm()) {
                    // A Service starts only from READY, and reset brings it back there after an
                    // earlier run.
                    servinq.reset();
                    servinq.start();
                }
            } else {
                Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Bayar transaksi?", EZIcon.ICON_APPS);
                // Only OK starts the payment. Any other answer leaves it undone.
                if (opt.get() == ButtonType.OK) {
                    servinq.reset();
                    servinq.start();
                }
            }
        });
    }

    /**
     * Reads the footer table into the receipt footer lines, in table order.
     */
    public void loadFooter() {
        try {
            ResultSet result = selectFromDatabase("SELECT * FROM " + Footer.TABLENAME.get());
            List<String> tFooter = new ArrayList<>();
            while (result.next()) {
                tFooter.add(result.getString(Footer.FOOTER.get()));
            }
            // The list is swapped in only after every row is read. An SQL error therefore keeps
            // the old footer, and an empty table gives an empty footer.
            mValueFooter = tFooter;
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    // ---------------------------------------------------------------- screen registry

    public static MainController getmMainController() {
        return mMainController;
    }

    public static void setmMainController(MainController controller) {
        mMainController = controller;
    }

    public static HomeContoller getmHomeControler() {
        return mHomeControler;
    }

    public static void setmHomeControler(HomeContoller controller) {
        mHomeControler = controller;
    }

    public static DenomListController getmDenomListCOntroler() {
        return mDenomListCOntroler;
    }

    public static void setmDenomListCOntroler(DenomListController controller) {
        mDenomListCOntroler = controller;
    }

    /**
     * The controller of the ItemList.fxml row loaded last.
     */
    public static ItemListController getmItemListController() {
        return mItemListController;
    }

    public static void setmItemListController(ItemListController controller) {
        mItemListController = controller;
    }

    /**
     * The controller of the HistoryList.fxml row loaded last.
     */
    public static HistoryListController getmHistoryControler() {
        return mHistoryControler;
    }

    public static void setmHistoryControler(HistoryListController controller) {
        mHistoryControler = controller;
    }

    // ---------------------------------------------------------------- windows and layout

    /**
     * Opens the view in a window of its own, titled pName, in front of the program.
     */
    public void loadForm(String pUrl, String pName) {
        try {
            Parent root = FXMLLoader.load(General.class.getResource(pUrl));
            Stage stage = new Stage();
            stage.setTitle(pName);
            stage.getIcons().add(EZIcon.ICON_STAGE.get());
            // APPLICATION_MODAL blocks input to the program's other windows while this one is
            // open. show itself returns at once.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Opens the Detail view, which shows mDetail, in a window of its own.
     */
    public void loadFormDetail() {
        loadForm("/app/melsato/fxml/Detail.fxml", "Detail Transaksi");
    }

    /**
     * Shows the menu button of every module that is ready and hides the others. The buttons are
     * found in the menu by the module's id.
     */
    public void loadModul(VBox menu) {
        for (BayarModul modul : BayarModul.values()) {
            // The lookup is a CSS id selector. A module with no matching node is skipped.
            Node button = menu.lookup("#" + modul.getId());
            if (button != null) {
                button.setVisible(modul.isReady());
                // Taking the button out of layout as well as hiding it means a hidden module
                // leaves no gap in the menu.
                button.setManaged(modul.isReady());
            }
        }
    }

    /**
     * Whether the module is ready; when it is not, an alert says so.
     */
    public boolean isReadyFeature(BayarModul modul) {
        if (!modul.isReady()) {
            showAlert(EZAlertType.INFO, "Fitur belum tersedia.");
        }
        return modul.isReady();
    }

    /**
     * Width of the primary screen.
     */
    public double getWidth() {
        // Visual bounds leave out task bars, so this is the usable area rather than the full
        // screen.
        return Screen.getPrimary().getVisualBounds().getWidth();
    }

    /**
     * Height of the primary screen.
     */
    public double getHeight() {
        return Screen.getPrimary().getVisualBounds().getHeight();
    }

    public double getLebar() {
        return lebar;
    }

    public void setLebar(double lebar) {
        // The value is static, so setting it through any screen changes it for all of them.
        General.lebar = lebar;
    }

    public double getPanjang() {
        return panjang;
    }

    public void setPanjang(double panjang) {
        General.panjang = panjang;
    }

    // ---------------------------------------------------------------- widgets

    /**
     * A table-cell button of the given kind, with a hand cursor. An empty text shows the kind's
     * own caption.
     */
    public JFXButton getButton(EZButtonType type, String text) {
        JFXButton button = new JFXButton(text.isEmpty() ? type.getCaption() : text);
        button.setStyle(type.getStyle());
        button.setCursor(Cursor.HAND);
        return button;
    }

    /**
     * Cuts the text of the field to at most max characters as it is typed.
     */
    public void setLimitTexfield(TextField tf, int max) {
        tf.textProperty().addListener((ov, oldValue, newValue) -> {
            if (newValue != null && newValue.length() > max) {
                // Setting the text fires this listener again with a value within the limit, so it
                // stops after one pass. For example, pasting 60 characters into a 50-character
                // field keeps the first 50.
                tf.setText(newValue.substring(0, max));
            }
        });
    }

    /**
     * Keeps only the digits of the field's text as it is typed.
     */
    public void setNumericTextfield(TextField tf) {
        tf.textProperty().addListener((ov, oldValue, newValue) -> {
            // "\d*" also matches the empty string, so clearing the field is allowed. For example,
            // "12a3" becomes "123".
            if (newValue != null && !newValue.matches("\\d*")) {
                tf.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });
    }

    /**
     * Turns the text of each field to upper case as it is typed.
     */
    public void setUppercaseTextField(TextField... fields) {
        for (TextField tf : fields) {
            tf.textProperty().addListener((ov, oldValue, newValue) -> {
                // The comparison stops the listener from calling itself again once the text is
                // already upper case. toUpperCase uses the default locale.
                if (newValue != null && !newValue.equals(newValue.toUpperCase())) {
                    tf.setText(newValue.toUpperCase());
                }
            });
        }
    }

    /**
     * Shows the column's text wrapped to the column width, with the given alignment.
     */
    public <T> void setWrapingColumnTable(TableColumn<T, String> col, Pos pos) {
        col.setCellFactory(column -> new TableCell<T, String>() {
            private final Text text = new Text();

            {
                // The text wraps 10 pixels inside the column width, so a 200-pixel column wraps at
                // 190.
                text.wrappingWidthProperty().bind(col.widthProperty().subtract(10));
                setAlignment(pos);
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                text.setText(empty || item == null ? "" : item);
                // Cells are reused as rows scroll, so empty rows drop the graphic rather than keep
                // text from an earlier row.
                setGraphic(empty || item == null ? null : text);
            }
        });
    }

    /**
     * Aligns the cells of the column.
     */
    public <T, S> void setAligmentColoum(TableColumn<T, S> col, Pos pos) {
        // Pos names become CSS values, for example CENTER_LEFT becomes center-left. This replaces
        // any other style already set on the column.
        col.setStyle("-fx-alignment: " + pos.name().replace('_', '-') + ";");
    }

    /**
     * Sizes the column: with fixed, size is its width in pixels; otherwise it is the share of the
     * table width that the column keeps. resizable says whether the user may resize it, and the
     * cells get the given alignment.
     */
    public <T, S> void setColumnWithProperty(boolean fixed, TableView<T> table, TableColumn<T, S> col, double size, boolean resizable, Pos pos) {
        if (fixed) {
            col.setPrefWidth(size);
        } else {
            // The width is bound, so it follows the table. With size 0.25, an 800-pixel table
            // gives a 200-pixel column.
            col.prefWidthProperty().bind(table.widthProperty().multiply(size));
        }
        col.setResizable(resizable);
        setAligmentColoum(col, pos);
    }

    /**
     * Sets the picker to today.
     */
    public void setDate(DatePicker picker) {
        picker.setValue(java.time.LocalDate.now());
    }

    /**
     * The picker's date in the given format, or an empty string when none is chosen.
     */
    public String getDate(DatePicker picker, EZDate format) {
        return picker.getValue() == null ? "" : format.get(java.sql.Date.valueOf(picker.getValue()));
    }

    // ---------------------------------------------------------------- alerts and logging

    /**
     * Shows the message in an alert of the given kind, on the JavaFX thread whichever thread calls.
     */
    public void showAlert(EZAlertType type, String message) {
        // Alerts must be built and shown on the JavaFX thread, so calls from other threads are
        // queued.
        if (Platform.isFxApplicationThread()) {
            EZSystem.showAllert(type, message, EZIcon.ICON_APPS);
        } else {
            Platform.runLater(() -> EZSystem.showAllert(type, message, EZIcon.ICON_APPS));
        }
    }

    /**
     * Writes the exception with its stack trace to the log; nothing is shown to the user.
     */
    public static void loggingerror(Exception e) {
        SystemLog.getLogger().writeLog(LogType.ERROR, getStackTraceString(e));
    }

    /**
     * The exception, its stack trace and its causes as one string.
     */
    public static String getStackTraceString(Exception e) {
        StringWriter tWriter = new StringWriter();
        // printStackTrace also writes every "Caused by" chain.
        e.printStackTrace(new PrintWriter(tWriter));
        return tWriter.toString();
    }

    // ---------------------------------------------------------------- formatting

    /**
     * Doubles single quotes so the text stays inside an SQL string literal.
     */
    public static String escape(String value) {
        if (value == null) {
            return null;
        }
        // Only single quotes are changed, so for example O'Neil becomes O''Neil.
        return value.replace("'", "''");
    }

    /**
     * The amount with commas between thousands and no decimals, for example 1,250,000.
     */
    public static String formatRupiah(double value) {
        // Locale.US keeps the comma as the grouping sign on any machine. DecimalFormat rounds half
        // to even, so 1250000.5 gives 1,250,000 and 1250001.5 gives 1,250,002.
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * The id of this computer, the first record of computerid.crt. When the file is missing or
     * empty a new id is written to it, in the form Configuration writes.
     */
    public static String getComputerID() {
        String tFile = "computerid.crt";
        try {
            if (new File(tFile).exists()) {
                CsvReader reader = new CsvReader(tFile, ';', Charset.defaultCharset());
                try {
                    // A file that exists but holds no record falls through, and a new id is
                    // written over it.
                    if (reader.readRecord()) {
                        return reader.get(0);
                    }
                } finally {
                    reader.close();
                }
            }
            // A UUID without its dashes is 32 hexadecimal characters, upper-cased here.
            String tId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            CsvWriter writer = new CsvWriter(tFile, ';', Charset.defaultCharset());
            writer.write(tId);
            writer.endRecord();
            writer.close();
            return tId;
        } catch (IOException ex) {
            loggingerror(ex);
            return null;
        }
    }

    // ---------------------------------------------------------------- database

    /**
     * The shared connection to the database of the database section of conf/app-config.xml,
     * opened again when it is closed.
     */
    private static synchronized Connection getConnection() throws SQLException {
        // Synchronized, because background tasks and the JavaFX thread share this single
        // connection.
        if (mConnection == null || mConnection.isClosed()) {
            SystemConfig.NameSpace tConfig = SystemConfig.getInstance().getNameSpace("conf/app-config");
            String tUrl = "jdbc:mariadb://" + tConfig.getNodeStringValue("database", "host") + ":"
                    + tConfig.getNodeStringValue("database", "port") + "/"
                    + tConfig.getNodeStringValue("database", "name");
            mConnection = DriverManager.getConnection(tUrl,
                    tConfig.getNodeStringValue("database", "user"),
                    tConfig.getNodeStringValue("database", "password"));
        }
        return mConnection;
    }

    /**
     * Runs the query with the values bound to its parameters in order; its statement is closed
     * when the returned result set is closed.
     */
    public static ResultSet selectFromDatabase(String sql, String... values) throws SQLException {
        // Every value is bound as a string, and the number of values must equal the number of ?
        // marks in the query.
        PreparedStatement statement = getConnection().prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setString(i + 1, values[i]);
        }
        // Lets the caller close only the result set and still have the statement released.
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    /**
     * Inserts the record's values into its columns of the table.
     */
    public static void insertToDatabase(RecordEntry record, String table) throws SQLException {
        // The same column list builds the SQL and drives the binding, so each ? lines up with its
        // value. For keys a and b this gives INSERT INTO t (a, b) VALUES (?, ?).
        List<String> columns = new ArrayList<>(record.keySet());
        String tSQL = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        try (PreparedStatement statement = getConnection().prepareStatement(tSQL)) {
            for (int i = 0; i < columns.size(); i++) {
                statement.setString(i + 1, record.get(columns.get(i)));
            }
            statement.executeUpdate();
        }
    }

    /**
     * Sets the record's columns to its values in the rows of the table that the where clause
     * selects.
     */
    public static void updateToDatabase(RecordEntry record, String table, String where) throws SQLException {
        List<String> columns = new ArrayList<>(record.keySet());
        // For keys a and b this gives UPDATE t SET a = ?, b = ? WHERE followed by the where text.
        // That text goes in as written and must hold no ? marks.
        String tSQL = "UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE " + where;
        try (PreparedStatement statement = getConnection().prepareStatement(tSQL)) {
            for (int i = 0; i < columns.size(); i++) {
                statement.setString(i + 1, record.get(columns.get(i)));
            }
            statement.executeUpdate();
        }
    }

    /**
     * Runs a statement that returns no rows.
     */
    public static void updateToDatabase(String sql) throws SQLException {
        try (Statement statement = getConnection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    /**
     * Adds the logged-in user and computer to the record and inserts it into the sale hand-off
     * table.
     */
    public void insertToSaleTemp(RecordEntry record) throws SQLException {
        // The record gets USER_ID and COMP_ID from the logged-in user.
        for (Map.Entry<String, String> entry : mMapUser.entrySet()) {
            record.createEntry(entry.getKey(), entry.getValue());
        }
        insertToDatabase(record, Sale_Temp_Ppob.TABLENAME.get());
    }

    // ---------------------------------------------------------------- reports

    /**
     * Shows the report of the jrxml file (a path under the working folder), filled from the query in
     * place of the report's own and with the parameters, in a viewer window. Closing the viewer does
     * not end the program.
     */
    public void showReport(String jrxml, String query, Map<String, Object> parameters) {
        try {
            JasperDesign design = JRXmlLoader.load(jrxml);
            JRDesignQuery tQuery = new JRDesignQuery();
            tQuery.setText(query);
            design.setQuery(tQuery);
            JasperReport report = JasperCompileManager.compileReport(design);
            // The filler adds its own entries to the map it is given, so it gets a copy.
            JasperPrint print = JasperFillManager.fillReport(report, new HashMap<>(parameters), getConnection());
            // JasperViewer is a Swing window, so it is opened on the Swing event thread.
            SwingUtilities.invokeLater(() -> JasperViewer.viewReport(print, false));
        } catch (JRException | SQLException ex) {
            loggingerror(ex);
        }
    }

    // ---------------------------------------------------------------- receipt

    /**
     * Begins a new receipt: each header line centred, then a line of dashes.
     */
    public void setHeaderStruk() {
        mValuePrint = Collections.synchronizedList(new ArrayList<>());
        for (String line : new ArrayList<>(mValueHeader)) {
            mValuePrint.add(Receipt.ROW.create(line, mPaperSize, ReceiptAligment.CENTER).write());
        }
        // The separator is mPaperSize dashes wide, for example 32 on 58 mm paper.
        mValuePrint.add(Receipt.ROW.createSeparator("-", mPaperSize));
    }

    /**
     * Adds one line made of the cells, written one after the other.
     */
    public void addBodyStruk(ReceiptRow... rows) {
        String line = "";
        for (ReceiptRow row : rows) {
            line += row.write();
        }
        mValuePrint.add(line);
    }

    /**
     * Adds a line of the label in 8 characters, ": " (or two spaces without colon) and the value in
     * the rest of the paper width.
     */
    public void addBodyStruk(String label, String value, boolean colon) {
        // The widths 8 + 2 + (mPaperSize - 10) add up to the paper width. At 32, the value gets 22
        // characters.
        addBodyStruk(Receipt.ROW.create(label, 8, ReceiptAligment.LEFT),
                Receipt.ROW.create(colon ? ": " : "  ", 2, ReceiptAligment.LEFT),
                Receipt.ROW.create(value, mPaperSize - 10, ReceiptAligment.LEFT));
    }

    /**
     * Ends the receipt of the request's transaction: see setFooter(String).
     */
    public void setFooter(BillerRequest request) {
        setFooter(request.getTrxid());
    }

    /**
     * Ends the receipt with a line of dashes and the footer lines centred, saves it as
     * App-Receipt/Rec[yyyyMM]/[trxid]STRUK, one line per record with its spaces kept, and prints
     * it.
     */
    public void setFooter(String trxid) {
        mValuePrint.add(Receipt.ROW.createSeparator("-", mPaperSize));
        for (String line : new ArrayList<>(mValueFooter)) {
            mValuePrint.add(Receipt.ROW.create(line, mPaperSize, ReceiptAligment.CENTER).write());
        }
        // One snapshot is both saved and printed, so the file and the paper show the same lines.
        List<String> lines = new ArrayList<>(mValuePrint);
        // The file name is trxid followed by STRUK, so a trxid of A1 gives A1STRUK.
        String tFolder = "App-Receipt/Rec[" + EZDate.YEARMONTH.today() + "]/";
        // mkdirs creates both folder levels when they are missing and does nothing when they
        // exist.
        new File(tFolder).mkdirs();
        CsvWriter writer = new CsvWriter(tFolder + trxid + "STRUK", ';', Charset.defaultCharset());
        try {
            for (String line : lines) {
                writer.write(line, true);
                writer.endRecord();
            }
        } catch (IOException ex) {
            loggingerror(ex);
        } finally {
            writer.close();
        }
        // The receipt is printed even when saving the file failed.
        printStruk(lines);
    }

    /**
     * Prints the lines, followed by mBreakLine line feeds, as plain text on the default printer.
     * When there is no default printer, that is logged.
     */
    public void printStruk(List<String> lines) {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        if (service == null) {
            SystemLog.getLogger().writeLog(LogType.ERROR, "No default printer: the receipt is not printed.");
            return;
        }
        // For the lines A and B with mBreakLine 1, the text is "A\nB\n\n".
        String text = String.join("\n", new ArrayList<>(lines)) + "\n";
        for (int i = 0; i < mBreakLine; i++) {
            text += "\n";
        }
        // UTF-8 plain text is used when the printer accepts it; otherwise AUTOSENSE leaves the
        // format to the print service. The bytes are UTF-8 in both cases.
        DocFlavor flavor = service.isDocFlavorSupported(DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8)
                ? DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8 : DocFlavor.INPUT_STREAM.AUTOSENSE;
        try {
            DocPrintJob job = service.createPrintJob();
            job.print(new SimpleDoc(new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8"))), flavor, null), null);
        } catch (PrintException ex) {
            loggingerror(ex);
        }
    }
}
