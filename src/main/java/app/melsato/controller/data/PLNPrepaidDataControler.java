/*
 * Shows prepaid electricity transactions from a database view in a table, filtered by a date
 * range, a status choice and a customer-number search, and reloads whenever any filter changes.
 * getQuery builds the SQL that both loadData and the print report use, so the printed report
 * always matches the filters on screen. loadData turns each row into a model with a Detail button,
 * plus a Check button for pending rows. The Check button runs a background Service that sends an
 * advice request, writes the outcome back to the transaction table and reloads the list.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.plnprepaid.PlnPrepaidAdviceRequest;
import app.melsato.model.DataPLNPrepaidModel;
import app.melsato.table.Pln_Prepaid_Tranmain;
import app.melsato.table.V_Plnprepaid_Tranmain;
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
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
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

/**
 * Screen controller that fills the lifecycle hooks declared by General; initialize calls them in a
 * fixed order so the widgets are sized and wired before the first query runs.
 */
public class PLNPrepaidDataControler extends General implements Initializable {

    /**
     * The position of each entry doubles as the stored FLAG value: index 0 means no status filter,
     * and indices 1 to 3 are compared directly against FLAG in getQuery.
     */
    private final ObservableList<String> statuslist
            = FXCollections.observableArrayList("SEMUA", "SUKSES", "PENDING", "GAGAL");

    /**
     * One list instance reused for every reload; loadData empties and refills it, then hands it to
     * the table again.
     */
    ObservableList<DataPLNPrepaidModel> dataList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TableView<DataPLNPrepaidModel> tbl_purchase;
    @FXML
    private TableColumn<DataPLNPrepaidModel, String> clm_tanggl;
    @FXML
    private TableColumn<DataPLNPrepaidModel, String> clm_tranid;
    @FXML
    private TableColumn<DataPLNPrepaidModel, String> clm_idpel;
    @FXML
    private TableColumn<DataPLNPrepaidModel, String> clm_denom;
    @FXML
    private TableColumn<DataPLNPrepaidModel, String> clm_status;
    @FXML
    private TableColumn<DataPLNPrepaidModel, JFXButton> clm_view;
    @FXML
    private TableColumn<DataPLNPrepaidModel, JFXButton> clm_check;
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

    public PLNPrepaidDataControler() {
    }

    /**
     * Sizing and listeners come before initializeState, so the first loadData already sees the
     * picker values and column bindings; any exception here is only logged and the screen stays
     * open.
     */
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

    /**
     * setDate runs before the value listeners are attached, so whatever it does to the pickers
     * does not start extra reloads; every later change to either date or the status, or Enter in
     * the search field, reloads the table.
     */
    @Override
    public void setButtonListener() {
        setDate(dtPick_1);
        setDate(dtPick_2);
        Platform.runLater(() -> txt_cari1.requestFocus());
        txt_cari1.setOnAction(event -> {
            loadData();
        });
        dtPick_1.valueProperty()
                .addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
                    loadData();
                });
        dtPick_2.valueProperty()
                .addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
                    loadData();
                });
        cmb_status.valueProperty()
                .addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    loadData();
                });
        // The report is only built after the user confirms and only when the table holds at least
        // one row; otherwise a warning is shown instead.
        btn_print.setOnAction(event -> {
            Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION),
                    "Cetak data ?", EZIcon.ICON_APPS);
            if (opt.get() == ButtonType.OK) {
                if (tbl_purchase.getItems().size() > 0) {
                    // The period label reuses the two picker dates, and getQuery supplies the same
                    // filter the table was loaded with.
                    mMapProfile.put("periode", getDate(dtPick_1, EZDate.FORMAT_2) + " s/d " + getDate(dtPick_2, EZDate.FORMAT_2));
                    showReport("report/prepaid/lap_pln_prepaid.jrxml", getQuery(), mMapProfile);
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Data tidak ada!", EZIcon.ICON_APPS);
                }
            }
        });
    }

    /**
     * Setting the items leaves the combo with no selection, so its selected index is -1 and
     * getQuery applies no status filter until the user picks one.
     */
    @Override
    public void clear() {
        cmb_status.setItems(statuslist);
    }

    /**
     * Besides sizing the root pane from getLebar and getPanjang, this sets column alignment and
     * widths.
     */
    @Override
    public void setToolTip() {
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_print.setCursor(Cursor.HAND);

        setAligmentColoum(clm_tanggl, Pos.CENTER_LEFT);
        setAligmentColoum(clm_tranid, Pos.CENTER_LEFT);
        setAligmentColoum(clm_idpel, Pos.CENTER_LEFT);
        setAligmentColoum(clm_status, Pos.CENTER);
        setAligmentColoum(clm_denom, Pos.CENTER_RIGHT);

        // Widths are percentages of lebar and add up to 78 percent; for example, with lebar 1000
        // the date column gets 80 and each id column gets 150.
        clm_tanggl.setPrefWidth(lebar * 8.0 / 100.0);
        clm_tranid.setPrefWidth(lebar * 15.0 / 100.0);
        clm_idpel.setPrefWidth(lebar * 15.0 / 100.0);
        clm_status.setPrefWidth(lebar * 10.0 / 100.0);
        clm_denom.setPrefWidth(lebar * 10.0 / 100.0);
        clm_view.setPrefWidth(lebar * 10.0 / 100.0);
        clm_check.setPrefWidth(lebar * 10.0 / 100.0);
    }

    /**
     * This screen never opens child forms through loadForm, so any call fails at once with
     * UnsupportedOperationException.
     */
    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The date range runs from the start of the first picked day to the end of the second; if the
     * second date is earlier than the first, BETWEEN matches nothing and the table comes out
     * empty.
     */
    private String getQuery() {
        String tQuery = "SELECT * FROM " + V_Plnprepaid_Tranmain.TABLENAME.get();
        tQuery += " WHERE " + V_Plnprepaid_Tranmain.TRANDATE.get() + " BETWEEN '"
                + getDate(dtPick_1, EZDate.SQLDATE) + " 00:00:00' AND '"
                + getDate(dtPick_2, EZDate.SQLDATE) + "  23:59:59' ";

        // Index 0 ("SEMUA") and -1 (nothing selected) both skip the filter; indices 1, 2 and 3
        // become FLAG = 1, 2 or 3.
        if (cmb_status.getSelectionModel().getSelectedIndex() > 0) {
            tQuery += " AND " + V_Plnprepaid_Tranmain.FLAG.get() + " = " + cmb_status.getSelectionModel().getSelectedIndex();
        }
        // An empty search box adds no condition; otherwise the customer number must contain the
        // text anywhere, via the surrounding % wildcards.
        if (txt_cari1.getText().length() > 0) {
            // quotes doubled so the search text stays inside the SQL literal
            tQuery += " AND " + V_Plnprepaid_Tranmain.SUBID.get() + " LIKE '%" + txt_cari1.getText().replace("'", "''") + "%'";
        }
        return tQuery;
    }

    /**
     * Runs on the FX thread, because every listener and post-advice reload calls it there, so the
     * query blocks the UI while it runs; a SQLException is logged and leaves the table holding an
     * empty list.
     */
    private void loadData() {
        dataList.clear();
        try {
            String tSQL = getQuery();
            ResultSet result = selectFromDatabase(tSQL);
            // Counts rows in result order and becomes each button's id, so ids match row positions
            // in this load only.
            int index = 0;
            while (result.next()) {
                String tranid = result.getString(V_Plnprepaid_Tranmain.TRANID.get());
                String trandt = EZDate.FORMAT_2.get(result.getDate(V_Plnprepaid_Tranmain.TRANDATE.get()));
                String subid = result.getString(V_Plnprepaid_Tranmain.SUBID.get());
                String nama = result.getString(V_Plnprepaid_Tranmain.NAMA.get());
                String tarif = result.getString(V_Plnprepaid_Tranmain.TARIF.get());
                String nominal = formatRupiah(result.getDouble(V_Plnprepaid_Tranmain.NOMINAL.get()));
                String admin = formatRupiah(result.getDouble(V_Plnprepaid_Tranmain.ADMIN.get()));
                String unsold = formatRupiah(result.getDouble(V_Plnprepaid_Tranmain.UNSOLD.get()));
                String sold = formatRupiah(result.getDouble(V_Plnprepaid_Tranmain.DENOMUNSOLD.get()));
                String total = formatRupiah(result.getDouble(V_Plnprepaid_Tranmain.TOTAL.get()));
                String trxid = result.getString(V_Plnprepaid_Tranmain.TRXID.get());
                String refnum = result.getString(V_Plnprepaid_Tranmain.REFNUM.get());
                String flag = result.getString(V_Plnprepaid_Tranmain.FLAG.get());
                // Each row gets fresh buttons, so handlers from an earlier load never stay
                // attached to reused controls.
                JFXButton btnview = getButton(EZButtonType.BTN_VIEW, "Detail");
                btnview.setId("" + index);
                JFXButton btnvadvice = null;
                // FLAG "1" shows as SUKSES and "2" as PENDING; any other value, including "3",
                // shows as GAGAL, and only the PENDING case creates a Check button.
                switch (flag) {
                    case "1":
                        flag = "SUKSES";
                        break;
                    case "2":
                        flag = "PENDING";
                        btnvadvice = getButton(EZButtonType.BTN_CHECK, "Check");
                        btnvadvice.setId("" + index);
                        break;
                    default:
                        flag = "GAGAL";
                        break;
                }
                String paid = result.getString(V_Plnprepaid_Tranmain.PAID.get());
                String token = result.getString(V_Plnprepaid_Tranmain.TOKEN.get());
                String jmlkwh = result.getString(V_Plnprepaid_Tranmain.JMLKWH.get());

                DataPLNPrepaidModel model = new DataPLNPrepaidModel(tranid, trandt, subid, nama, tarif, nominal, admin,
                        unsold, sold, total, trxid, refnum, flag, paid, token, jmlkwh, trxid, btnview, btnvadvice);
                setButtonOnTableView(btnview, EZButtonType.BTN_VIEW, model);
                // Rows that are not pending keep a null check button, and binding a handler is
                // skipped so their check cell stays empty.
                if (btnvadvice != null) {
                    setButtonOnTableView(btnvadvice, EZButtonType.BTN_CHECK, model);
                }
                dataList.add(model);
                index++;
            }
            // The columns are rebound on every load before the list is set, which has the same
            // effect each time.
            setValueColum();
            tbl_purchase.setItems(dataList);
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Builds one Service per Check button and reuses it for every click on that button.
     */
    private void initTask(JFXButton button, DataPLNPrepaidModel model) {
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // call runs off the FX thread, so the loading overlay is shown through
                        // runLater, while succeeded, cancelled and failed already run on the FX
                        // thread and hide it directly.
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
        // A Service can only start from the READY state, so reset is needed before start; without
        // it, a second click after a finished run would throw.
        button.setOnAction(evt -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            Optional<ButtonType> option = EZSystem.showAllert(alert, "Cek manual status transaksi ?",
                    EZIcon.ICON_STAGE);
            if (option.get() == ButtonType.OK) {
                service.reset();
                service.start();
            }
        });
    }

    /**
     * View buttons get a confirmation dialog that then opens the detail form; Check buttons get
     * the background advice Service.
     */
    public void setButtonOnTableView(JFXButton button, EZButtonType type, DataPLNPrepaidModel pModel) {
        if (type == EZButtonType.BTN_CHECK) {
            initTask(button, pModel);
        }
        if (type == EZButtonType.BTN_VIEW) {
            button.setOnAction(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                Optional<ButtonType> option = EZSystem.showAllert(alert,
                        "View data transaksi ?", EZIcon.ICON_STAGE);
                if (option.get() == ButtonType.OK) {
                    performViewDetail(pModel);
                }
            });
        }
    }

    /**
     * Fills the inherited mDetail map and then opens the shared detail form.
     */
    private void performViewDetail(DataPLNPrepaidModel model) {
        // A LinkedHashMap keeps insertion order, so the detail form lists the fields in the order
        // they are put here.
        mDetail = new LinkedHashMap<>();
        mDetail.put("MODUL", "PLN PREPAID");
        mDetail.put("TANGGAL", model.getTRANDATE());
        mDetail.put("TRX ID", model.getTRXID());
        mDetail.put("REFNUM", model.getREFNUM());
        mDetail.put("SUBID", model.getSUBID());
        mDetail.put("NAMA", model.getNAMA());
        mDetail.put("TARIF", model.getTARIF());
        mDetail.put("NOMINAL", model.getNOMINAL());
        mDetail.put("ADMIN", model.getADMIN());
        mDetail.put("TOTAL", model.getTOTAL());
        mDetail.put("TOKEN", model.getTOKEN());
        mDetail.put("KWH", model.getJMLKWH());
        mDetail.put("STATUS", model.getFLAG());
        // The transaction id is stored statically on DetailController before loadFormDetail, so
        // the detail form can read it when it loads.
        DetailController.setTrxID(model.getTRXID());
        loadFormDetail();
    }

    /**
     * Runs on the Service's background thread; both branches build the same advice request from
     * the row's trx id, subscriber id and nominal and differ only in how it is sent.
     */
    private void performAdvice(DataPLNPrepaidModel model) throws SQLException {
        // The config flag chooses between posting the JSON message to the gateway URL under
        // "adv-prepaid-path" and handing the request object to BillerJSONMessageHandler.
        boolean isTogateway = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeBooleanValue(AbstractHandler.cMessageKey,
                        AbstractHandler.cIsToGatewayKey);
        JSONObject tResp;
        if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config")
                    .getNodeStringValue(AbstractHandler.cUrlKey, "adv-prepaid-path");
            PlnPrepaidAdviceRequest req = new PlnPrepaidAdviceRequest("ADV", "PRE",
                    isTogateway);
            req.setTrxid(model.getTRXID());
            req.setMSN(model.getSUBID());
            req.setNominal(model.getNOMINAL());
            //response
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(req.getJsonMessage(), tPath, req.getModul());
        } else {
            PlnPrepaidAdviceRequest req = new PlnPrepaidAdviceRequest("ADV", "PRE");
            req.setTrxid(model.getTRXID());
            req.setMSN(model.getSUBID());
            req.setNominal(model.getNOMINAL());
            //response
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(req);
        }
        // Every outcome reloads the table through runLater; "0000" marks the row paid and
        // successful, three codes keep it pending, codes containing "EZ" leave the database
        // untouched, and anything else marks it failed.
        if (tResp.getString("rc").equals("0000")) {
            updateSuccessTranmain(tResp, model);
            showAlert(EZAlertType.INFO, "Transaksi berhasil\n" + tResp.getString("text"));
            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").equals("0068")
                || tResp.getString("rc").equals("0063")
                || tResp.getString("rc").equals("0005")) {
            updateUnsuccessTranmain(tResp, "2", model);
            showAlert(EZAlertType.INFO, "Transaksi Pending dari biller!");
            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").contains("EZ")) {
            showAlert(EZAlertType.ERROR, "Failed From Gateway!\n" + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        } else {
            // Flag "3" is what the list later shows as GAGAL and what status index 3 selects.
            updateUnsuccessTranmain(tResp, "3", model);
            showAlert(EZAlertType.ERROR, "Transaksi Gagal!\n" + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        }
    }

    /**
     * Sets the paid timestamp, FLAG 1 and the escaped response text on the row whose TRANID
     * matches the model.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller, DataPLNPrepaidModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pln_Prepaid_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pln_Prepaid_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Pln_Prepaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Prepaid_Tranmain.TABLENAME.get(),
                Pln_Prepaid_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * Writes only the given flag and the escaped response, leaving the paid timestamp unchanged;
     * callers pass "2" for pending and "3" for failed.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag, DataPLNPrepaidModel model)
            throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pln_Prepaid_Tranmain.FLAG.get(), flag);
        tMap.createEntry(Pln_Prepaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Prepaid_Tranmain.TABLENAME.get(),
                Pln_Prepaid_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * Each factory reads the model property named by the view's column constant, so those
     * constants must match the property names in DataPLNPrepaidModel.
     */
    private void setValueColum() {
        clm_tanggl.setCellValueFactory(new PropertyValueFactory<>(V_Plnprepaid_Tranmain.TRANDATE.get()));
        clm_tranid.setCellValueFactory(new PropertyValueFactory<>(V_Plnprepaid_Tranmain.TRXID.get()));
        clm_idpel.setCellValueFactory(new PropertyValueFactory<>(V_Plnprepaid_Tranmain.SUBID.get()));
        clm_denom.setCellValueFactory(new PropertyValueFactory<>(V_Plnprepaid_Tranmain.NOMINAL.get()));
        clm_status.setCellValueFactory(new PropertyValueFactory<>(V_Plnprepaid_Tranmain.FLAG.get()));
        // The two button columns bind to properties named "btnview" and "btnadvice"; a row with a
        // null advice button shows an empty check cell.
        clm_view.setCellValueFactory(new PropertyValueFactory<>("btnview"));
        clm_check.setCellValueFactory(new PropertyValueFactory<>("btnadvice"));
    }
}
