/*
 * Shows a filterable table of multi payment transactions read from a database view, lets the
 * operator print the filtered rows as a report, open a detail view of a row, and ask the biller
 * about a pending transaction by hand. initialize calls setToolTip, setButtonListener, clear and
 * then initializeState, so the status and product combo boxes are filled before loadData first
 * reads them. Each reload passes through getQuery, which builds the SQL from the current filter
 * controls, and refills dataList in place. The Check button runs performAdvice on a background
 * Service; it writes the biller's answer to the transaction table and then reloads the list on the
 * FX thread.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.mp.MPAdviceRequest;
import app.melsato.model.DataMPModel;
import app.melsato.model.ProductMPModel;
import app.melsato.table.Multi_Payment_Tranmain;
import app.melsato.table.Product_Multi_Payment;
import app.melsato.table.V_Mp_Tranmain;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZButtonType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;

import org.json.JSONObject;

public class MPDataControler extends General implements Initializable {

    /**
     * getQuery uses the position of the selected status as the FLAG value, so this order is a
     * rule: index 1 "SUKSES" filters FLAG = 1, index 2 "PENDING" FLAG = 2, index 3 "GAGAL" FLAG =
     * 3, and index 0 "SEMUA" adds no condition.
     */
    private final ObservableList<String> statuslist = FXCollections.observableArrayList("SEMUA", "SUKSES", "PENDING", "GAGAL");
    /**
     * Product names for cmb_produk. loadProduct always puts a placeholder at index 0, and getQuery
     * relies on that slot when it skips the product filter.
     */
    private final ObservableList<String> produklist = FXCollections.observableArrayList();
    /**
     * Maps each product name to its model so getQuery can find the biller of the selected name. If
     * two rows share a product name, the later row overwrites the earlier one.
     */
    private final HashMap<String, ProductMPModel> product = new HashMap<>();
    /**
     * The same list object stays the items of tbl_purchase. loadData clears and refills it in
     * place rather than replacing it.
     */
    private final ObservableList<DataMPModel> dataList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TableView<DataMPModel> tbl_purchase;
    @FXML
    private TableColumn<DataMPModel, String> clm_tanggl;
    @FXML
    private TableColumn<DataMPModel, String> clm_tranid;
    @FXML
    private TableColumn<DataMPModel, String> clm_input1;
    @FXML
    private TableColumn<DataMPModel, String> clm_biller;
    @FXML
    private TableColumn<DataMPModel, String> clm_total;
    @FXML
    private TableColumn<DataMPModel, String> clm_status;
    @FXML
    private TableColumn<DataMPModel, JFXButton> clm_view;
    @FXML
    private TableColumn<DataMPModel, JFXButton> clm_check;
    @FXML
    private ComboBox<String> cmb_produk;
    @FXML
    private JFXDatePicker dtPick_1;
    @FXML
    private JFXDatePicker dtPick_2;
    @FXML
    private JFXComboBox<String> cmb_status;
    @FXML
    private JFXTextField txt_cari1;
    @FXML
    private Button btn_print;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            setToolTip();
            setButtonListener();
            clear();
            initializeState();
        } catch (Exception e) {
            loggingerror(e);
        }
    }

    @Override
    public void initializeState() {
        loadData();
    }

    @Override
    public void setButtonListener() {
        setDate(dtPick_1);
        setDate(dtPick_2);
        // Deferred to a later FX pulse so that the focus request runs after initialize has
        // returned.
        Platform.runLater(() -> {
            txt_cari1.requestFocus();
        });
        // A text field fires its action on Enter, so searching reloads only then and not on each
        // keystroke.
        txt_cari1.setOnAction((event) -> {
            loadData();
        });
        // No check keeps the start date before the end date. A reversed range makes the BETWEEN
        // clause match nothing, which gives an empty table.
        dtPick_1.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        dtPick_2.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        // The product combo box has no listener of its own. A new product choice takes effect only
        // when one of these triggers, or a search, reloads the data.
        cmb_status.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        btn_print.setOnAction((event) -> {
            Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Cetak data ?", EZIcon.ICON_APPS);
            if (opt.get() == ButtonType.OK) {
                // The report runs getQuery again, so it uses the current filter values. This size
                // check only keeps an empty table from being printed.
                if (tbl_purchase.getItems().size() > 0) {
                    // "periode" stays in the profile map mMapProfile after printing.
                    mMapProfile.put("periode", getDate(dtPick_1, EZDate.FORMAT_2) + " s/d " + getDate(dtPick_2, EZDate.FORMAT_2));
                    showReport("report/mp/lap_mp.jrxml", getQuery(), mMapProfile);
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Data tidak ada!", EZIcon.ICON_APPS);
                }
            }
        });
    }

    @Override
    public void clear() {
        try {
            // Items are set but none is selected, so the selected index is -1. getQuery's "> 0"
            // test then treats this the same as "SEMUA".
            cmb_status.setItems(statuslist);
            loadProduct();
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Reads only active products, sorted by biller. The placeholder at index 0 and the selectFirst
     * call at the end reset the product filter to "no product" on every call.
     */
    private void loadProduct() throws SQLException {
        String tSQL = "SELECT * FROM " + Product_Multi_Payment.TABLENAME.get()
                + " WHERE " + Product_Multi_Payment.AKTIF.get() + "=1 ORDER BY "
                + Product_Multi_Payment.BILLER.get() + " ASC";
        ResultSet result = selectFromDatabase(tSQL);
        produklist.clear();
        product.clear();
        produklist.add("-- Pilih Produk --");
        while (result.next()) {
            String id = result.getString(Product_Multi_Payment.ID.get());
            String produk = result.getString(Product_Multi_Payment.PRODUK.get());
            String biller = result.getString(Product_Multi_Payment.BILLER.get());
            ProductMPModel model = new ProductMPModel(id, produk, biller);
            produklist.add(produk);
            product.put(produk, model);
        }
        cmb_produk.setItems(produklist);
        cmb_produk.getSelectionModel().selectFirst();
    }

    @Override
    public void setToolTip() {
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_print.setCursor(Cursor.HAND);
        setAligmentColoum(clm_tanggl, Pos.CENTER_LEFT);
        setAligmentColoum(clm_tranid, Pos.CENTER_LEFT);
        setAligmentColoum(clm_input1, Pos.CENTER_LEFT);
        setAligmentColoum(clm_biller, Pos.CENTER);
        setAligmentColoum(clm_status, Pos.CENTER);
        setAligmentColoum(clm_total, Pos.CENTER_RIGHT);
        // Column widths are percentages of lebar that add up to 73%. With a lebar of 1000 the date
        // column gets 80 px, the biller column 50 px and each of the other six 100 px.
        clm_tanggl.setPrefWidth(lebar * 8.0 / 100.0);
        clm_tranid.setPrefWidth(lebar * 10.0 / 100.0);
        clm_input1.setPrefWidth(lebar * 10.0 / 100.0);
        clm_biller.setPrefWidth(lebar * 5.0 / 100.0);
        clm_status.setPrefWidth(lebar * 10.0 / 100.0);
        clm_total.setPrefWidth(lebar * 10.0 / 100.0);
        clm_view.setPrefWidth(lebar * 10.0 / 100.0);
        clm_check.setPrefWidth(lebar * 10.0 / 100.0);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private String getQuery() {
        String tQuery = "SELECT * FROM " + V_Mp_Tranmain.TABLENAME.get();
        // The range runs from midnight of the start day to 23:59:59 of the end day, so both days
        // are included in full.
        tQuery += " WHERE " + V_Mp_Tranmain.TRANDATE.get() + " BETWEEN '"
                + getDate(dtPick_1, EZDate.SQLDATE) + " 00:00:00' AND '"
                + getDate(dtPick_2, EZDate.SQLDATE) + "  23:59:59' ";
        if (cmb_status.getSelectionModel().getSelectedIndex() > 0) {
            tQuery += " AND " + V_Mp_Tranmain.FLAG.get() + " = "
                    + cmb_status.getSelectionModel().getSelectedIndex();
        }
        // Single quotes in the search text are doubled before it goes into the LIKE literal, so
        // ab'c becomes ab''c and matches any INPUT1 that contains ab'c.
        if (txt_cari1.getText().length() > 0) {
            tQuery += " AND " + V_Mp_Tranmain.INPUT1.get() + " LIKE '%" + txt_cari1.getText().replace("'", "''") + "%'";
        }
        // Filters by the biller of the chosen product, not by the product itself. Transactions of
        // any product that shares that biller also match.
        if (cmb_produk.getSelectionModel().getSelectedIndex() > 0) {
            tQuery += " AND " + V_Mp_Tranmain.BILLER.get() + " ='"
                    + product.get(cmb_produk.getSelectionModel().getSelectedItem()).getBiller() + "'";
        }
        return tQuery;
    }

    private void loadData() {
        // Cleared before the query runs. If the query throws, the table, which shares this list,
        // is left empty.
        dataList.clear();
        try {
            String tSQL = getQuery();
            ResultSet result = selectFromDatabase(tSQL);
            int index = 0;
            while (result.next()) {
                String tranid = result.getString(V_Mp_Tranmain.TRANID.get());
                // Read with getDate, so only the date part of TRANDATE is shown, in FORMAT_2.
                String trandt = EZDate.FORMAT_2.get(result.getDate(V_Mp_Tranmain.TRANDATE.get()));
                String input1 = result.getString(V_Mp_Tranmain.INPUT1.get());
                String input2 = result.getString(V_Mp_Tranmain.INPUT2.get());
                String input3 = result.getString(V_Mp_Tranmain.INPUT3.get());
                String admin = formatRupiah(result.getDouble(V_Mp_Tranmain.ADMIN.get()));
                String tagihan = result.getString(V_Mp_Tranmain.TAGIHAN.get());
                // performAdvice later turns this TOTAL string back into a BigDecimal by deleting
                // only commas, so the formatted text must contain nothing else that BigDecimal
                // rejects.
                String total = formatRupiah(result.getDouble(V_Mp_Tranmain.TOTAL.get()));
                String trxid = result.getString(V_Mp_Tranmain.TRXID.get());
                String refnum = result.getString(V_Mp_Tranmain.REFNUM.get());
                String flag = result.getString(V_Mp_Tranmain.FLAG.get());
                String biller = result.getString(V_Mp_Tranmain.BILLER.get());
                JFXButton btnview = getButton(EZButtonType.BTN_VIEW, "Detail");
                // The id stores the row's position in dataList at load time. The Detail handler
                // shows the model it was set up with, so a sort of the table does not change it.
                btnview.setId(index + "");
                JFXButton btnvadvice = null;
                // only pending transactions get a manual check button
                switch (flag) {
                    case "1":
                        flag = "SUKSES";
                        break;
                    case "2":
                        flag = "PENDING";
                        btnvadvice = getButton(EZButtonType.BTN_CHECK, "Check");
                        btnvadvice.setId(index + "");
                        break;
                    default:
                        flag = "GAGAL";
                        break;
                }
                String paid = result.getString(V_Mp_Tranmain.PAID.get());
                DataMPModel model = new DataMPModel(tranid, trandt,
                        input1, input2, input3, admin, tagihan, total, trxid,
                        refnum, flag, paid, trxid, biller, paid, btnvadvice, btnview);
                // Each button captures its own model here, so its handler acts on this row
                // whatever the table's current order is.
                setButtonOnTableView(btnview, EZButtonType.BTN_VIEW, model);
                if (btnvadvice != null) {
                    setButtonOnTableView(btnvadvice, EZButtonType.BTN_CHECK, model);
                }
                dataList.add(model);
                index++;
            }
            // Re-binds every column on each load. The bindings only change the table once setItems
            // follows.
            setValueColum();
            tbl_purchase.setItems(dataList);
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    public void setButtonOnTableView(JFXButton button, EZButtonType type, DataMPModel model) {
        // Only the two listed types get a handler. For any other type the button is left without
        // an action.
        if (type == EZButtonType.BTN_CHECK) {
            initTask(button, model);
        }
        if (type == EZButtonType.BTN_VIEW) {
            button.setOnAction((ActionEvent event) -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                Optional<ButtonType> option = EZSystem.showAllert(alert, "View data transaksi ?", EZIcon.ICON_STAGE);
                if (option.get() == ButtonType.OK) {
                    performViewDetail(model);
                }
            });
        }
    }

    /**
     * Replaces the shared mDetail map rather than clearing it. LinkedHashMap keeps its entries in
     * the order put here, and TANGGAL takes the PAID value of the row. Both mDetail and the trx id
     * are set before loadFormDetail is called.
     */
    private void performViewDetail(DataMPModel model) {
        mDetail = new LinkedHashMap<>();
        mDetail.put("MODUL", "MULTI PAYMENT");
        mDetail.put("TANGGAL", model.getPAID());
        mDetail.put("TRX ID", model.getTRXID());
        mDetail.put("REFNUM", model.getREFNUM());
        mDetail.put("STATUS", model.getFLAG());
        DetailController.setTrxID(model.getTRXID());
        loadFormDetail();
    }

    /**
     * Each Check button owns one Service. reset returns a finished service to the READY state,
     * which start requires, so the same button can run the check again.
     */
    private void initTask(JFXButton button, DataMPModel model) {
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        Platform.runLater(() -> getmHomeControler().showLoading());
                        try {
                            performAdvice(model);
                        } catch (SQLException ex) {
                            loggingerror(ex);
                            Platform.runLater(() -> initializeState());
                        } catch (Exception e) {
                            loggingerror(e);
                            showAlert(EZAlertType.ERROR, "Cek status transaksi gagal!\n" + e.getMessage());
                            Platform.runLater(() -> initializeState());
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
        button.setOnAction((ActionEvent event) -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            Optional<ButtonType> option = EZSystem.showAllert(alert, "Cek manual status transaksi ?", EZIcon.ICON_STAGE);
            if (option.get() == ButtonType.OK) {
                service.reset();
                service.start();
            }
        });
    }

    /**
     * The config flag decides the route. When it is true, the JSON message is sent to the gateway
     * path read from config. Otherwise the local handler processes the request object. Either way,
     * the response's rc then picks which update and alert follow.
     */
    public void performAdvice(DataMPModel model) throws SQLException, Exception {
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        MPAdviceRequest req;
        if (isTogateway) {
            req = new MPAdviceRequest("ADV", "GP", isTogateway);
        } else {
            req = new MPAdviceRequest("ADV", "GP");
        }
        req.setTrxid(model.getTRXID());
        req.setInput1(model.getINPUT1());
        req.setBiller(model.getBILLER());
        // Commas are removed before parsing, so a total such as 1,250,000 becomes the amount
        // 1250000.
        req.setAmount(new BigDecimal(model.getTOTAL().replace(",", "")));
        JSONObject tResp;
        if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-mp-path");
            // The third argument is the upper-cased concatenation of the request's modul and
            // biller.
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(req.getJsonMessage(), tPath, (req.getModul() + req.getBiller()).toUpperCase());
        } else {
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(req);
        }
        // rc 0068, 0063 and 0005 keep the transaction pending; "EZ" codes are gateway errors
        if (tResp.getString("rc").equals("0000")) {
            updateSuccessTranmain(tResp, model);
            showAlert(EZAlertType.INFO, "Transaksi berhasil\n" + tResp.getString("text"));
            Platform.runLater(() -> initializeState());
        } else if (!tResp.getString("rc").equals("0068") && !tResp.getString("rc").equals("0063") && !tResp.getString("rc").equals("0005")) {
            if (tResp.getString("rc").contains("EZ")) {
                showAlert(EZAlertType.ERROR, "Failed From Gateway!\n" + tResp.getString("rcm"));
                Platform.runLater(() -> initializeState());
            } else {
                // Flag "3" is the value that the GAGAL status filter (index 3) selects.
                updateUnsuccessTranmain(tResp, "3", model);
                showAlert(EZAlertType.ERROR, "Transaksi Gagal!\n" + tResp.getString("rcm"));
                Platform.runLater(() -> initializeState());
            }
        } else {
            // A pending answer keeps flag 2 but overwrites STREAM with the latest biller response.
            updateUnsuccessTranmain(tResp, "2", model);
            showAlert(EZAlertType.WARNING, "Transaksi Pending dari biller!\n" + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        }
    }

    /**
     * Marks the transaction as paid now, with flag 1, and stores the escaped response JSON. Rows
     * are read from the V_Mp_Tranmain view but written to Multi_Payment_Tranmain, and the row is
     * matched by TRANID, not TRXID.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller, DataMPModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Multi_Payment_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Multi_Payment_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Multi_Payment_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Multi_Payment_Tranmain.TABLENAME.get(), Multi_Payment_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * Unlike the success update, PAID is left as it was. Only FLAG and STREAM change.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag, DataMPModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Multi_Payment_Tranmain.FLAG.get(), flag);
        tMap.createEntry(Multi_Payment_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Multi_Payment_Tranmain.TABLENAME.get(), Multi_Payment_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    private void setValueColum() {
        // PropertyValueFactory looks up a property or getter on DataMPModel by the given name. The
        // view's column names, and the literals "btnview" and "btnadvice", must therefore match
        // DataMPModel's property names, or the cells stay empty.
        clm_tanggl.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.TRANDATE.get()));
        clm_tranid.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.TRXID.get()));
        clm_input1.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.INPUT1.get()));
        clm_biller.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.BILLER.get()));
        clm_total.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.TOTAL.get()));
        clm_status.setCellValueFactory(new PropertyValueFactory(V_Mp_Tranmain.FLAG.get()));
        clm_view.setCellValueFactory(new PropertyValueFactory("btnview"));
        clm_check.setCellValueFactory(new PropertyValueFactory("btnadvice"));
    }
}
