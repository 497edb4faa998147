/*
 * Lists PLN postpaid transactions from a database view in a JavaFX table, filtered by a date
 * range, a status combo and a search box matched against the customer ID. The user can print the
 * filtered rows as a report, open a row's details, or manually re-check a pending transaction.
 * Every filter change rebuilds the SQL in getQuery and refills the shared dataList through
 * loadData. loadData also creates per-row Detail and Check buttons and wires them through
 * setButtonOnTableView. A Check button runs performAdvice on a background Service, which asks
 * either a gateway or a local handler (chosen by a config flag), writes the outcome back to the
 * transaction table, and reloads the list on the FX thread.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.plnpospaid.PLNPostPaidAdviceRequest;
import app.melsato.model.DataPLNPospaidModel;
import app.melsato.table.Pln_Pospaid_Tranmain;
import app.melsato.table.V_Plnpostpaid_Tranmain;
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

public class PLNPostpaidDataControler extends General implements Initializable {

    /**
     * The position of each entry is the status code used by getQuery: index 0 adds no status
     * filter, and indexes 1 to 3 are compared with the stored flag, so this order must not change.
     */
    private final ObservableList<String> statuslist = FXCollections.observableArrayList("SEMUA", "SUKSES", "PENDING", "GAGAL");

    /**
     * One list instance is cleared and refilled on every load, and the table is always given this
     * same instance.
     */
    ObservableList<DataPLNPospaidModel> dataList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TableView<DataPLNPospaidModel> tbl_purchase;
    @FXML
    private TableColumn<DataPLNPospaidModel, String> clm_tanggl;
    @FXML
    private TableColumn<DataPLNPospaidModel, String> clm_tranid;
    @FXML
    private TableColumn<DataPLNPospaidModel, String> clm_idpel;
    @FXML
    private TableColumn<DataPLNPospaidModel, String> clm_status;
    @FXML
    private TableColumn<DataPLNPospaidModel, JFXButton> clm_view;
    @FXML
    private TableColumn<DataPLNPospaidModel, JFXButton> clm_check;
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
    private TableColumn<DataPLNPospaidModel, String> clm_tagihan;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // The order matters: column sizes come first, then the date pickers and listeners,
            // then the combo items, and the first load comes last. Because setDate runs before the
            // value listeners are attached, any value it gives the pickers triggers no extra
            // reload.
            setToolTip();
            setButtonListener();
            clear();
            initializeState();
        } catch (Exception e) {
            // A failure during setup is only logged, and the screen keeps whatever was built
            // before the failure.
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
        // The focus request is deferred to a later pass of the FX thread, after initialize has
        // returned.
        Platform.runLater(() -> txt_cari1.requestFocus());

        // Pressing Enter in the search box, changing either date or changing the status each runs
        // a full new query at once.
        txt_cari1.setOnAction((e) -> loadData());
        dtPick_1.valueProperty().addListener((observable, oldValue, newValue) -> loadData());
        dtPick_2.valueProperty().addListener((observable, oldValue, newValue) -> loadData());
        cmb_status.valueProperty().addListener((observable, oldValue, newValue) -> loadData());
        btn_print.setOnAction((e) -> {

            Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Cetak data ?", EZIcon.ICON_APPS);
            if (opt.get() == ButtonType.OK) {
                // Printing needs at least one row visible in the table.
                if (tbl_purchase.getItems().size() > 0) {
                    // "periode" is written into the shared mMapProfile and is still there on later
                    // prints.
                    mMapProfile.put("periode", getDate(dtPick_1, EZDate.FORMAT_2) + " s/d "
                            + getDate(dtPick_2, EZDate.FORMAT_2));

                    // The report runs its own query from getQuery, so it reads the database again
                    // with the current filters at print time.
                    showReport("report/pospaid/lap_pln_pospaid.jrxml", getQuery(), mMapProfile);
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Data tidak ada!", EZIcon.ICON_APPS);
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
        setAligmentColoum(clm_tanggl, Pos.CENTER_LEFT);
        setAligmentColoum(clm_tranid, Pos.CENTER_LEFT);
        setAligmentColoum(clm_idpel, Pos.CENTER_LEFT);
        setAligmentColoum(clm_status, Pos.CENTER);
        setAligmentColoum(clm_tagihan, Pos.CENTER_RIGHT);

        // Column widths are percentages of lebar and add up to 78 percent. For example, with lebar
        // = 1000 the columns get 80, 150, 150, 100, 100, 100 and 100, which is 780 in total.
        clm_tanggl.setPrefWidth((lebar * 8.0) / 100.0);
        clm_tranid.setPrefWidth((lebar * 15.0) / 100.0);
        clm_idpel.setPrefWidth((lebar * 15.0) / 100.0);
        clm_status.setPrefWidth((lebar * 10.0) / 100.0);
        clm_tagihan.setPrefWidth((lebar * 10.0) / 100.0);
        clm_view.setPrefWidth((lebar * 10.0) / 100.0);
        clm_check.setPrefWidth((lebar * 10.0) / 100.0);

    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        // This screen does not use loadForm, and calling it throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private String getQuery() {
        String tQuery = "SELECT * FROM " + V_Plnpostpaid_Tranmain.TABLENAME.get();

        // The range is inclusive of whole days, from the start picker's date at 00:00:00 to the
        // end picker's date at 23:59:59.
        tQuery = tQuery + " WHERE " + V_Plnpostpaid_Tranmain.TRANDATE.get() + " BETWEEN '" + getDate(dtPick_1, EZDate.SQLDATE) + " 00:00:00' AND '" + getDate(dtPick_2, EZDate.SQLDATE) + "  23:59:59' ";

        // combo index matches the stored flag (1 = sukses, 2 = pending, 3 = gagal)
        if (cmb_status.getSelectionModel().getSelectedIndex() > 0) {
            tQuery = tQuery + " AND " + V_Plnpostpaid_Tranmain.FLAG.get() + " = " + cmb_status.getSelectionModel().getSelectedIndex();
        }

        // An empty search box adds no customer filter.
        if (txt_cari1.getText().length() > 0) {
            // Single quotes are doubled so a typed quote stays inside the literal. The term
            // matches anywhere in SUBID, so typing 123 produces LIKE '%123%'.
            tQuery = tQuery + " AND " + V_Plnpostpaid_Tranmain.SUBID.get() + " LIKE '%" + txt_cari1.getText().replace("'", "''") + "%'";
        }

        return tQuery;
    }

    private void loadData() {
        // The list is emptied before querying, so if the query fails after an earlier load, the
        // table shows no rows.
        dataList.clear();
        try {
            String tSQL = getQuery();
            ResultSet result = selectFromDatabase(tSQL);
            int index = 0;
            while (result.next()) {
                // Money fields become display strings through formatRupiah. performAdvice later
                // parses TOTAL back to a number by removing commas, so that output must be a valid
                // decimal once its commas are removed.
                String tranid = result.getString(V_Plnpostpaid_Tranmain.TRANID.get()), trandt = EZDate.FORMAT_2.get(result.getDate(V_Plnpostpaid_Tranmain.TRANDATE.get())), subid = result.getString(V_Plnpostpaid_Tranmain.SUBID.get()), nama = result.getString(V_Plnpostpaid_Tranmain.NAMA.get()), tarif = result.getString(V_Plnpostpaid_Tranmain.TARIF.get()), bulan = result.getString(V_Plnpostpaid_Tranmain.BULAN.get()), blth = result.getString(V_Plnpostpaid_Tranmain.BLTH.get()), admin = formatRupiah(result.getDouble(V_Plnpostpaid_Tranmain.ADMIN.get())), denda = formatRupiah(result.getDouble(V_Plnpostpaid_Tranmain.DENDA.get())), ppn = formatRupiah(result.getDouble(V_Plnpostpaid_Tranmain.PPN.get())), tagihan = formatRupiah(result.getDouble(V_Plnpostpaid_Tranmain.TAGIHAN.get())), total = formatRupiah(result.getDouble(V_Plnpostpaid_Tranmain.TOTAL.get())), trxid = result.getString(V_Plnpostpaid_Tranmain.TRXID.get()), refnum = result.getString(V_Plnpostpaid_Tranmain.REFNUM.get()),
                        flag = result.getString(V_Plnpostpaid_Tranmain.FLAG.get());
                JFXButton btnview = getButton(EZButtonType.BTN_VIEW, "Detail");
                // The id holds the row's position in dataList at load time. The Detail handler
                // shows the model it was set up with, so a sort of the table does not change it.
                btnview.setId(index + "");
                JFXButton btnvadvice = null;
                // The numeric flag is replaced by its label, and any value other than 1 or 2 is
                // shown as GAGAL. Only pending rows get a Check button, so for every other row
                // btnvadvice stays null.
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
                String paid = result.getString(V_Plnpostpaid_Tranmain.PAID.get());

                // The model carries its own buttons so the table columns can read them as
                // properties.
                DataPLNPospaidModel model = new DataPLNPospaidModel(tranid, trandt, subid, nama, tarif, bulan, blth, admin, denda, ppn, tagihan, total, trxid, refnum, flag, paid, trxid, btnview, btnvadvice);
                // Each button's handler captures this exact model, so its action does not depend
                // on where the row sits in the table.
                setButtonOnTableView(btnview, EZButtonType.BTN_VIEW, model);
                dataList.add(model);
                if (btnvadvice != null) {
                    setButtonOnTableView(btnvadvice, EZButtonType.BTN_CHECK, model);
                }
                index++;
            }
            // The cell factories are bound on every load. They look up model properties by the
            // view's column names, so the model must expose getters with matching names.
            setValueColum();
            tbl_purchase.setItems(dataList);
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    private void initTask(JFXButton button, DataPLNPospaidModel model) {
        // One Service is built for each Check button, and its task runs performAdvice off the FX
        // thread.
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // call runs on a background thread, so the loading indicator is shown
                        // through runLater.
                        Platform.runLater(() -> getmHomeControler().showLoading());
                        try {
                            // Exceptions from performAdvice are caught here, so the task normally
                            // ends through succeeded, which hides the loading indicator.
                            performAdvice(model);
                        } catch (SQLException ex) {
                            // A database failure while writing the result is only logged, with no
                            // alert, and the list then reloads.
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
                        // JavaFX runs succeeded, cancelled and failed on the FX thread, so the
                        // indicator can be hidden directly.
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

        button.setOnAction((e) -> {

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            Optional<ButtonType> option = EZSystem.showAllert(alert, "Cek manual status transaksi ?", EZIcon.ICON_STAGE);
            if (option.get() == ButtonType.OK) {
                // reset returns the Service to its ready state, so the same button can start a new
                // check after an earlier run has finished.
                service.reset();
                service.start();
            }
        });
    }

    /**
     * Only BTN_CHECK and BTN_VIEW get a handler; a button of any other type is left without an
     * action.
     */
    public void setButtonOnTableView(JFXButton button, EZButtonType type, DataPLNPospaidModel pModel) {

        if (type == EZButtonType.BTN_CHECK) {
            initTask(button, pModel);
        }

        if (type == EZButtonType.BTN_VIEW) {
            button.setOnAction((event) -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                Optional<ButtonType> option = EZSystem.showAllert(alert, "View data transaksi ?", EZIcon.ICON_STAGE);
                if (option.get() == ButtonType.OK) {
                    performViewDetail(pModel);
                }
            });
        }
    }

    private void performViewDetail(DataPLNPospaidModel model) {
        // A new LinkedHashMap is made for each view, so the detail form shows the entries in
        // exactly the order they are inserted here.
        mDetail = new LinkedHashMap<>();
        mDetail.put("MODUL", "PLN POSTPAID");
        mDetail.put("TANGGAL", model.getTRANDATE());
        mDetail.put("TRX ID", model.getTRXID());
        mDetail.put("REFNUM", model.getREFNUM());
        mDetail.put("SUBID", model.getSUBID());
        mDetail.put("NAMA", model.getNAMA());
        mDetail.put("TARIF", model.getTARIF());
        mDetail.put("BULAN", model.getBULAN());
        mDetail.put("BLTH", model.getBLTH());
        mDetail.put("ADMIN", model.getADMIN());
        mDetail.put("TAGIHAN", model.getTAGIHAN());
        mDetail.put("DENDA", model.getDENDA());
        mDetail.put("PPN", model.getPPN());
        mDetail.put("TOTAL", model.getTOTAL());
        mDetail.put("STATUS", model.getFLAG());
        // The transaction id is handed to DetailController before the detail form is loaded.
        DetailController.setTrxID(model.getTRXID());
        loadFormDetail();
    }

    private void performAdvice(DataPLNPospaidModel model) throws SQLException {
        // This config flag decides the route. The gateway route sends a JSON message to a
        // configured path and includes the amount, while the local route passes the request object
        // to the handler with no amount.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        JSONObject tResp;
        if (isTogateway) {
            PLNPostPaidAdviceRequest req = new PLNPostPaidAdviceRequest("ADV", "PLN", isTogateway);
            req.setTrxid(model.getTRXID());
            req.setIdpel(model.getSUBID());
            // The formatted total loses its commas before parsing, so "125,000" is sent as 125000.
            req.setAmount(new BigDecimal(model.getTOTAL().replace(",", "")));
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-postpaid-path");
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(req.getJsonMessage(), tPath, req.getModul());
        } else {
            PLNPostPaidAdviceRequest req = new PLNPostPaidAdviceRequest("ADV", "PLN");
            req.setTrxid(model.getTRXID());
            req.setIdpel(model.getSUBID());
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(req);
        }

        // The response code decides the stored outcome. "0000" stores flag 1 with a paid time, the
        // three pending codes store flag 2, any other code without "EZ" stores flag 3, and an "EZ"
        // code writes nothing. Every branch reloads the list afterwards.
        if (tResp.getString("rc").equals("0000")) {
            updateSuccessTranmain(tResp, model);
            showAlert(EZAlertType.INFO, "Transaksi berhasil\n" + tResp.getString("text"));
            Platform.runLater(() -> initializeState());
        } else {
            // these response codes leave the transaction pending at the biller
            if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
                updateUnsuccessTranmain(tResp, "2", model);
                showAlert(EZAlertType.WARNING, "Transaksi Pending dari biller!");
                Platform.runLater(() -> initializeState());
            } else {
                // A gateway-side error leaves the stored row untouched, so the row stays pending
                // and keeps its Check button.
                if (tResp.getString("rc").contains("EZ")) {
                    showAlert(EZAlertType.ERROR, "Failed From Gateway!\n" + tResp.getString("rcm"));
                    Platform.runLater(() -> initializeState());
                } else {
                    updateUnsuccessTranmain(tResp, "3", model);
                    showAlert(EZAlertType.ERROR, "Transaksi Gagal!\n" + tResp.getString("rcm"));
                    Platform.runLater(() -> initializeState());
                }
            }

        }
    }

    /**
     * This records the current time as PAID, sets flag 1 and stores the escaped raw response in
     * STREAM. The row is matched on TRANID from the model, not on the TRXID shown in the table.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller, DataPLNPospaidModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pln_Pospaid_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pln_Pospaid_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Pln_Pospaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Pospaid_Tranmain.TABLENAME.get(), Pln_Pospaid_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * This writes the given flag and the escaped response but leaves PAID unchanged.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag, DataPLNPospaidModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pln_Pospaid_Tranmain.FLAG.get(), flag);
        tMap.createEntry(Pln_Pospaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Pospaid_Tranmain.TABLENAME.get(), Pln_Pospaid_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    private void setValueColum() {
        // The status column reads FLAG, which already holds the label set in loadData. The
        // transaction column shows TRXID, and the amount column shows TOTAL.
        clm_tanggl.setCellValueFactory(new PropertyValueFactory(V_Plnpostpaid_Tranmain.TRANDATE.get()));
        clm_tranid.setCellValueFactory(new PropertyValueFactory(V_Plnpostpaid_Tranmain.TRXID.get()));
        clm_idpel.setCellValueFactory(new PropertyValueFactory(V_Plnpostpaid_Tranmain.SUBID.get()));
        clm_tagihan.setCellValueFactory(new PropertyValueFactory(V_Plnpostpaid_Tranmain.TOTAL.get()));
        clm_status.setCellValueFactory(new PropertyValueFactory(V_Plnpostpaid_Tranmain.FLAG.get()));
        clm_view.setCellValueFactory(new PropertyValueFactory<>("btnview"));
        // For rows that are not pending the model's advice button is null, so their Check cell
        // stays empty.
        clm_check.setCellValueFactory(new PropertyValueFactory<>("btnadvice"));
    }

}
