/*
 * Lists voucher purchase transactions for a date range, status and destination search, and lets
 * the user print them, view one, or re-check a pending one with the biller. Each filter change
 * runs loadData, which builds SQL in getQuery, maps every row to a DataVoucherModel with its own
 * action buttons and refills the table. A pending row's Check button starts a background Service
 * that sends an advice request through performAdvice, writes the outcome back to the transaction
 * table and then reloads the list on the FX thread. The print button reuses getQuery, so the
 * report shows the same rows the table shows.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.voucher.VoucherAdviceRequest;
import app.melsato.model.DataVoucherModel;
import app.melsato.table.V_Voucher_Tranmain;
import app.melsato.table.Voucher_Tranmain;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;

import org.json.JSONObject;

public class VoucherDataControler extends General implements Initializable {

    /**
     * The position of each entry is used as the status filter code in getQuery: index 0 ("SEMUA")
     * adds no filter, 1 to 3 become FLAG = 1, 2 or 3, which match the codes loadData and the
     * update methods use.
     */
    private final ObservableList<String> statuslist = FXCollections.observableArrayList("SEMUA", "SUKSES", "PENDING", "GAGAL");
    /**
     * Reused across loads: loadData clears it and hands the same list back to the table.
     */
    ObservableList<DataVoucherModel> dataList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TableView<DataVoucherModel> tbl_purchase;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_tanggl;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_status;
    @FXML
    private TableColumn<DataVoucherModel, JFXButton> clm_view;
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
    @FXML
    private TableColumn<DataVoucherModel, JFXButton> clm_check;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_tranid;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_tujuan;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_voicherid;
    @FXML
    private TableColumn<DataVoucherModel, String> clm_harga;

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
        // The dates are set before the value listeners below are added, so this setup does not
        // itself trigger loadData.
        setDate(dtPick_1);
        setDate(dtPick_2);
        // Deferred with runLater so the focus request runs after initialize has returned.
        Platform.runLater(() -> txt_cari1.requestFocus());
        txt_cari1.setOnAction(event -> loadData());

        // Every change to either date or the status reloads the table at once, while the search
        // text only reloads on Enter.
        dtPick_1.valueProperty().addListener((ov, oldValue, newValue) -> loadData());
        dtPick_2.valueProperty().addListener((ov, oldValue, newValue) -> loadData());
        cmb_status.valueProperty().addListener((ov, oldValue, newValue) -> loadData());

        btn_print.setOnAction(event -> {
            Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION),
                    "Cetak data ?", EZIcon.ICON_APPS);

            // The report is built from getQuery rather than from the table rows, so it follows the
            // current filters.
            if (opt.get() == ButtonType.OK) {
                if (tbl_purchase.getItems().size() > 0) {
                    // "periode" is written into the shared mMapProfile and stays there for later
                    // reports.
                    mMapProfile.put("periode", getDate(dtPick_1, EZDate.FORMAT_2) + " s/d "
                            + getDate(dtPick_2, EZDate.FORMAT_2));
                    showReport("report/voucher/lap_voucher.jrxml", getQuery(), mMapProfile);
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING),
                            "Data tidak ada!", EZIcon.ICON_APPS);
                }
            }
        });
    }

    @Override
    public void clear() {
        cmb_status.setItems(statuslist);
    }

    @Override
    public void setToolTip() {
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_print.setCursor(Cursor.HAND);
        setColumnWidth();
    }

    private void setColumnWidth() {
        setColumnWithProperty(true, tbl_purchase, clm_tanggl, 80d, true, Pos.CENTER_LEFT);
        // The calls with false pass values below one (together 0.73), while those with true pass
        // 80 or 100.
        setColumnWithProperty(false, tbl_purchase, clm_tranid, .21d, true, Pos.CENTER_LEFT);
        setColumnWithProperty(false, tbl_purchase, clm_tujuan, .21d, true, Pos.CENTER_LEFT);
        setColumnWithProperty(false, tbl_purchase, clm_voicherid, .07d, true, Pos.CENTER);
        setColumnWithProperty(false, tbl_purchase, clm_status, .11d, true, Pos.CENTER);
        setColumnWithProperty(false, tbl_purchase, clm_harga, .13d, true, Pos.CENTER_RIGHT);
        setColumnWithProperty(true, tbl_purchase, clm_view, 100d, false, Pos.CENTER_RIGHT);
        setColumnWithProperty(true, tbl_purchase, clm_check, 100d, false, Pos.CENTER_RIGHT);

    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private String getQuery() {
        // The end date's time is 23:59:59, so both chosen days are included in full; for example,
        // the same date in both pickers gives that whole day.
        String tQuery = "SELECT * FROM " + V_Voucher_Tranmain.TABLENAME.get();
        tQuery += " WHERE " + V_Voucher_Tranmain.TRANDATE.get()
                + " BETWEEN '" + getDate(dtPick_1, EZDate.SQLDATE)
                + " 00:00:00' AND "
                + "'" + getDate(dtPick_2, EZDate.SQLDATE) + "  23:59:59' ";

        // Example: selecting "PENDING" (index 2) appends FLAG = 2, while "SEMUA" (index 0) leaves
        // the status unfiltered.
        if (cmb_status.getSelectionModel().getSelectedIndex() > 0) {
            tQuery += " AND " + V_Voucher_Tranmain.FLAG.get() + " = "
                    + cmb_status.getSelectionModel().getSelectedIndex();
        }
        if (txt_cari1.getText().length() > 0) {
            // the search text is escaped so it stays inside the SQL literal
            tQuery += " AND " + V_Voucher_Tranmain.TUJUAN.get() + " LIKE '%"
                    + escape(txt_cari1.getText()) + "%'";
        }

        return tQuery;
    }

    private void loadData() {
        // Cleared before the query, so when the query throws SQLException the table is left empty.
        dataList.clear();
        try {
            String tSQL = getQuery();
            ResultSet result = selectFromDatabase(tSQL);
            int index = 0;
            while (result.next()) {
                String tranid = result.getString(V_Voucher_Tranmain.TRANID.get());
                String trandt = EZDate.FORMAT_2.get(result.getDate(V_Voucher_Tranmain.TRANDATE.get()));
                String tujuan = result.getString(V_Voucher_Tranmain.TUJUAN.get());
                String voucherid = result.getString(V_Voucher_Tranmain.VOUCHERID.get());
                String nominal = result.getString(V_Voucher_Tranmain.NOMINAL.get());
                // Prices become formatted strings here; performAdvice later parses HARGA back out
                // of this string.
                String harga = formatRupiah(result.getDouble(V_Voucher_Tranmain.HARGA.get()));
                String hargajual = formatRupiah(result.getDouble(V_Voucher_Tranmain.HARGAJUAL.get()));
                String trxid = result.getString(V_Voucher_Tranmain.TRXID.get());
                String refnum = result.getString(V_Voucher_Tranmain.REFNUM.get());
                String flag = result.getString(V_Voucher_Tranmain.FLAG.get());
                JFXButton btnview = getButton(EZButtonType.BTN_VIEW, "Detail");
                // The button id is the row's position in dataList at load time. The view action
                // shows the model it was set up with, so a sort of the table does not change it.
                btnview.setId(index + "");
                JFXButton btnvadvice = null;
                // Only flag "1" and "2" have their own labels; other values show as "GAGAL". Only
                // pending rows get a Check button, so btnvadvice stays null for the rest and their
                // check cell is empty.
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

                String paid = result.getString(V_Voucher_Tranmain.PAID.get());
                String sn = result.getString(V_Voucher_Tranmain.SN.get());
                String voucher = result.getString(V_Voucher_Tranmain.VOUCHER.get());
                String provider = result.getString(V_Voucher_Tranmain.PROVIDER.get());

                DataVoucherModel model = new DataVoucherModel(tranid, trandt, tujuan,
                        voucherid, nominal, harga, hargajual, trxid, refnum, flag, paid,
                        sn, voucher, provider, btnview, btnvadvice);

                setButtonOnTableView(btnview, EZButtonType.BTN_VIEW, model);

                if (btnvadvice != null) {
                    setButtonOnTableView(btnvadvice, EZButtonType.BTN_CHECK, model);
                }
                dataList.add(model);
                index++;
            }
            // The cell factories are set again on every load; it is harmless because they only
            // read properties by name.
            setValueColum();
            tbl_purchase.setItems(dataList);
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Wires a row button to the model it was created with: the check button gets a background
     * advice service, and the view button opens the detail form after confirmation.
     */
    public void setButtonOnTableView(JFXButton button, EZButtonType type, DataVoucherModel pModel) {
        //choose button
        if (type == EZButtonType.BTN_CHECK) {
            initTask(button, pModel);
        }
        if (type == EZButtonType.BTN_VIEW) {
            //set action
            button.setOnAction((event) -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                Optional<ButtonType> option = EZSystem.showAllert(alert, "View data transaksi ?", EZIcon.ICON_STAGE);

                if (option.get() == ButtonType.OK) {
                    performViewDetail(pModel);
                }
            });
        }
    }

    private void performViewDetail(DataVoucherModel model) {
        // A new LinkedHashMap is made for each view so the detail lines keep this insertion order
        // and no values from an earlier view remain. The date shown is the paid time and the price
        // shown is the selling price.
        mDetail = new LinkedHashMap<>();
        mDetail.put("MODUL", "VOUCHER");
        mDetail.put("TANGGAL", model.getPAID());
        mDetail.put("TRX ID", model.getTRXID());
        mDetail.put("REFNUM", model.getREFNUM());
        mDetail.put("TUJUAN", model.getTUJUAN());
        mDetail.put("VOUCHER ID", model.getVOUCHERID());
        mDetail.put("VOUCHER", model.getVOUCHER());
        mDetail.put("NOMINAL", model.getNOMINAL());
        mDetail.put("HARGA", model.getHARGAJUAL());
        mDetail.put("STATUS", model.getFLAG());
        mDetail.put("SN", model.getSN());

        // The transaction id is passed through a static setter on DetailController before the
        // detail form is loaded.
        DetailController.setTrxID(model.getTRXID());

        loadFormDetail();
    }

    private void initTask(JFXButton button, DataVoucherModel model) {
        // One Service is made per pending row and kept by the button's handler, so each row
        // re-checks only its own model.
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // call runs off the FX thread, so the loading overlay is shown through
                        // runLater; the succeeded, cancelled and failed callbacks run on the FX
                        // thread and hide it directly.
                        Platform.runLater(() -> getmHomeControler().showLoading());
                        // Exceptions from performAdvice are caught here, so the task normally ends
                        // in succeeded and the overlay is still hidden. A database error only logs
                        // and reloads; other errors also show the message.
                        try {
                            performAdvice(model);
                        } catch (SQLException ex) {
                            loggingerror(ex);
                            Platform.runLater(() -> initializeState());
                        } catch (Exception ex) {
                            loggingerror(ex);
                            showAlert(EZAlertType.ERROR, "Cek status transaksi gagal!\n" + ex.getMessage());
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

        button.setOnAction((event) -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            Optional<ButtonType> option = EZSystem.showAllert(alert, "Cek manual status transaksi ?", EZIcon.ICON_STAGE);

            if (option.get() == ButtonType.OK) {
                // reset is needed because a Service can only start from the READY state, and after
                // an earlier check it sits in a finished state.
                service.reset();
                service.start();
            }
        });
    }

    /**
     * Runs on the worker thread. It builds an advice request for the row, sends it either to the
     * gateway or to the local biller handler depending on config, and acts on the response code.
     */
    public void performAdvice(DataVoucherModel model) throws SQLException,
            Exception {
        // The same config flag decides both which request constructor is used and where the
        // request is sent, so the two stay in step.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config")
                .getNodeBooleanValue(AbstractHandler.cMessageKey,
                        AbstractHandler.cIsToGatewayKey);
        VoucherAdviceRequest req;
        if (isTogateway) {
            req = new VoucherAdviceRequest("ADV", "ISI", isTogateway);
        } else {
            req = new VoucherAdviceRequest("ADV", "ISI");
        }
        req.setTrxid(model.getTRXID());
        req.setTujuan(model.getTUJUAN());
        req.setVoucherId(model.getVOUCHERID());
        // Commas are stripped from the displayed price before parsing; for example, "15,000"
        // becomes 15000.
        req.setHarga(new BigDecimal(model.getHARGA().replace(",", "")));
        JSONObject tResp;
        if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config")
                    .getNodeStringValue(AbstractHandler.cUrlKey, "adv-voucher-path");

            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(req.getJsonMessage(), tPath, req.getModul());
        } else {
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(req);
        }

        // Response codes: "0000" marks the row paid and successful (flag 1); "0068", "0063" and
        // "0005" keep it pending (flag 2); a code containing "EZ" is a gateway failure and leaves
        // the row unchanged; every other code marks it failed (flag 3). Each branch reloads the
        // list through runLater because this method runs off the FX thread.
        if (tResp.getString("rc").equals("0000")) {
            // The row is updated before the alert, so the stored status is already changed even if
            // showing the alert fails.
            updateSuccessTranmain(tResp, model);
            showAlert(EZAlertType.INFO, "Transaksi berhasil\n" + tResp.getString("text"));

            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").equals("0068")
                || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
            updateUnsuccessTranmain(tResp, "2", model);
            showAlert(EZAlertType.WARNING, "Transaksi Pending dari biller!\n"
                    + tResp.getString("rcm"));

            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").contains("EZ")) {
            showAlert(EZAlertType.ERROR, "Failed From Gateway!\n"
                    + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        } else {
            updateUnsuccessTranmain(tResp, "3", model);
            showAlert(EZAlertType.ERROR, "Transaksi Gagal!\n"
                    + tResp.getString("rcm"));

            Platform.runLater(() -> initializeState());
        }
    }

    /**
     * Stamps the paid time with the current time, sets flag 1 and stores the serial number and the
     * full raw response. getString throws JSONException when the response has no "serialnumber",
     * which initTask catches and reports as a failed check.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller, DataVoucherModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Voucher_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Voucher_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Voucher_Tranmain.SERIALNUMBER.get(), escape(pRespBiller.getString("serialnumber")));
        tMap.createEntry(Voucher_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        // Only the row whose TRANID matches the model is updated; the id is escaped because it is
        // placed inside a quoted SQL literal.
        updateToDatabase(tMap, Voucher_Tranmain.TABLENAME.get(), Voucher_Tranmain.TRANID.get() + "='" + escape(model.getTRANID()) + "'");
    }

    /**
     * Unlike the success path, this leaves PAID and the serial number as they were and only
     * changes the flag and the stored response.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag, DataVoucherModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Voucher_Tranmain.FLAG.get(), flag);
        tMap.createEntry(Voucher_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Voucher_Tranmain.TABLENAME.get(), Voucher_Tranmain.TRANID.get() + "='" + escape(model.getTRANID()) + "'");
    }

    private void setValueColum() {
        // PropertyValueFactory looks up properties by name, so these column names must match the
        // property names of DataVoucherModel. The status column shows the label set in loadData,
        // not the stored code.
        clm_tanggl.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.TRANDATE.get()));
        clm_tranid.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.TRXID.get()));
        clm_tujuan.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.TUJUAN.get()));
        clm_voicherid.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.VOUCHERID.get()));
        clm_harga.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.HARGAJUAL.get()));
        clm_status.setCellValueFactory(new PropertyValueFactory<>(V_Voucher_Tranmain.FLAG.get()));
        clm_view.setCellValueFactory(new PropertyValueFactory<>("btnview"));
        // Rows that are not pending have a null check button, so this column stays blank for them.
        clm_check.setCellValueFactory(new PropertyValueFactory<>("btnadvice"));
    }
}
