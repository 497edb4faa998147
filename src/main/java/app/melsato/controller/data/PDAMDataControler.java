/*
 * Shows PDAM bill-payment transactions in a filterable table and lets the user print them, open
 * one as a detail view, or re-check a pending one with the biller. Changing either date picker or
 * the status box, or pressing Enter in the search box, calls loadData, which builds SQL with
 * getQuery and rebuilds the row models and their buttons. A Check button runs performAdvice on a
 * background Service, writes the outcome back to the transaction table and then reloads the list
 * on the FX thread. The shared mMapProfile and mDetail maps carry data to the report and to the
 * detail form.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.pdam.PdamAdviceRequest;
import app.melsato.model.DataPDAMModel;
import app.melsato.table.Pdam_Tranmain;
import app.melsato.table.V_Pdam_Tranmain;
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

public class PDAMDataControler extends General implements Initializable {

    /**
     * The position of each entry is used as a FLAG filter value in getQuery, so index 0 ("SEMUA")
     * means no filter and the order must match the flag codes read back in loadData.
     */
    private final ObservableList<String> statuslist = FXCollections.observableArrayList("SEMUA", "SUKSES", "PENDING", "GAGAL");
    /**
     * One list instance is kept and handed to the table. loadData clears and refills it rather
     * than replacing it.
     */
    ObservableList<DataPDAMModel> dataList = FXCollections.observableArrayList();

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TableView<DataPDAMModel> tbl_purchase;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_tanggl;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_tranid;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_idpel;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_biller;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_harga;
    @FXML
    private TableColumn<DataPDAMModel, String> clm_status;
    @FXML
    private TableColumn<DataPDAMModel, JFXButton> clm_view;
    @FXML
    private TableColumn<DataPDAMModel, JFXButton> clm_check;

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
            // Runs before the listeners exist. setButtonListener also sets the pickers before
            // their listeners are attached, so those first values do not each cause a reload;
            // initializeState then loads once.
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
        // Deferred so the focus request happens after the scene is shown.
        Platform.runLater(() -> {
            txt_cari1.requestFocus();
        });
        txt_cari1.setOnAction((ActionEvent event) -> {
            loadData();
        });
        dtPick_1.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        dtPick_2.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        cmb_status.valueProperty().addListener((observable, oldValue, newValue) -> {
            loadData();
        });
        btn_print.setOnAction((ActionEvent event) -> {
            Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Cetak data ?", EZIcon.ICON_APPS);
            if (opt.get() == ButtonType.OK) {
                // The report runs getQuery again from the current filter controls, not from the
                // table rows. This check only stops printing when the last load returned nothing.
                if (tbl_purchase.getItems().size() > 0) {
                    // The "periode" entry stays in the shared mMapProfile after the report.
                    mMapProfile.put("periode", getDate(dtPick_1, EZDate.FORMAT_2) + " s/d " + getDate(dtPick_2, EZDate.FORMAT_2));
                    showReport("report/pdam/lap_pdam.jrxml", getQuery(), mMapProfile);
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Data tidak ada!", EZIcon.ICON_APPS);
                }
            }
        });
    }

    @Override
    public void clear() {
        // Setting the items does not change the selected value, so the status listener does not
        // fire here. With nothing selected the index is -1, which getQuery treats like "SEMUA".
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
        setAligmentColoum(clm_biller, Pos.CENTER);
        setAligmentColoum(clm_status, Pos.CENTER);
        setAligmentColoum(clm_harga, Pos.CENTER_RIGHT);

        // Widths are percentages of lebar and add up to 73%. For example, with lebar 1000 the date
        // column gets 80 and the biller column gets 50.
        clm_tanggl.setPrefWidth(lebar * 8.0 / 100.0);
        clm_tranid.setPrefWidth(lebar * 10.0 / 100.0);
        clm_idpel.setPrefWidth(lebar * 10.0 / 100.0);
        clm_biller.setPrefWidth(lebar * 5.0 / 100.0);
        clm_status.setPrefWidth(lebar * 10.0 / 100.0);
        clm_harga.setPrefWidth(lebar * 10.0 / 100.0);
        clm_view.setPrefWidth(lebar * 10.0 / 100.0);
        clm_check.setPrefWidth(lebar * 10.0 / 100.0);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private String getQuery() {
        // The date range covers whole days: from midnight of the first picker's date to 23:59:59
        // of the second's.
        String tQuery = "SELECT * FROM " + V_Pdam_Tranmain.TABLENAME.get();
        tQuery += " WHERE " + V_Pdam_Tranmain.TRANDATE.get() + " BETWEEN '" + getDate(dtPick_1, EZDate.SQLDATE) + " 00:00:00' AND '" + getDate(dtPick_2, EZDate.SQLDATE) + "  23:59:59' ";
        // The selected index becomes the FLAG value. For example, "PENDING" is index 2 and adds
        // "AND FLAG = 2", while "GAGAL" (index 3) matches only FLAG 3.
        if (cmb_status.getSelectionModel().getSelectedIndex() > 0) {
            tQuery += " AND " + V_Pdam_Tranmain.FLAG.get() + " = " + cmb_status.getSelectionModel().getSelectedIndex();
        }
        if (txt_cari1.getText().length() > 0) {
            // quotes doubled so the search text stays inside the literal
            tQuery += " AND " + V_Pdam_Tranmain.SUBID.get() + " LIKE '%" + txt_cari1.getText().replace("'", "''") + "%'";
        }
        return tQuery;
    }

    /**
     * Runs on the calling thread. It is called from the UI listeners and, after a status check,
     * through Platform.runLater, so the table is always refilled on the FX thread. On SQLException
     * the error is logged and the list stays cleared.
     */
    private void loadData() {
        dataList.clear();
        try {
            String tSQL = getQuery();
            ResultSet result = selectFromDatabase(tSQL);
            int index = 0;
            while (result.next()) {
                String tranid = result.getString(V_Pdam_Tranmain.TRANID.get());
                String trandt = EZDate.FORMAT_2.get(result.getDate(V_Pdam_Tranmain.TRANDATE.get()));
                String subid = result.getString(V_Pdam_Tranmain.SUBID.get());
                String nama = result.getString(V_Pdam_Tranmain.NAMA.get());
                String totalperiode = result.getString(V_Pdam_Tranmain.TOTALPERIODE.get());
                String periode = result.getString(V_Pdam_Tranmain.PERIODE.get());
                // The money columns are turned into display strings here. performAdvice later
                // parses TOTAL back from this text.
                String admin = formatRupiah(result.getDouble(V_Pdam_Tranmain.ADMIN.get()));
                String denda = formatRupiah(result.getDouble(V_Pdam_Tranmain.DENDA.get()));
                String ppn = formatRupiah(result.getDouble(V_Pdam_Tranmain.PPN.get()));
                String tagihan = formatRupiah(result.getDouble(V_Pdam_Tranmain.TAGIHAN.get()));
                String total = formatRupiah(result.getDouble(V_Pdam_Tranmain.TOTAL.get()));
                String trxid = result.getString(V_Pdam_Tranmain.TRXID.get());
                String refnum = result.getString(V_Pdam_Tranmain.REFNUM.get());
                String flag = result.getString(V_Pdam_Tranmain.FLAG.get());
                JFXButton btnview = getButton(EZButtonType.BTN_VIEW, "Detail");
                // The id holds the row's position in dataList at load time. The View handler
                // shows the model it was set up with, so a sort of the table does not change it.
                btnview.setId(index + "");

                // Stays null unless the flag is "2", so only pending rows get a Check button. The
                // column then shows an empty cell for the other rows.
                JFXButton btnvadvice = null;
                // Flag "1" shows as SUKSES and "2" as PENDING. Every other value, including 3,
                // shows as GAGAL. From here on the model holds the label, not the code.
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
                String paid = result.getString(V_Pdam_Tranmain.PAID.get());
                String biller = result.getString(V_Pdam_Tranmain.BILLER.get());
                DataPDAMModel model = new DataPDAMModel(tranid, trandt, subid, nama, totalperiode, periode, admin, denda, ppn, tagihan, total, trxid, refnum, flag, paid, trxid, biller, btnview, btnvadvice);
                // Handlers are bound after the model exists so that each button acts on its own
                // row's model.
                setButtonOnTableView(btnview, EZButtonType.BTN_VIEW, model);
                if (btnvadvice != null) {
                    setButtonOnTableView(btnvadvice, EZButtonType.BTN_CHECK, model);
                }
                dataList.add(model);
                index++;
            }
            // Cell factories are set again on every load. They only bind property names, so
            // repeating this is harmless.
            setValueColum();
            tbl_purchase.setItems(dataList);
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Creates one Service per Check button. The button's handler restarts that same Service each
     * time it is confirmed.
     */
    private void initTask(final JFXButton button, final DataPDAMModel model) {
        Service<Void> service = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // call() runs off the FX thread, so the loading overlay and the reloads
                        // are posted with Platform.runLater. The overlay is hidden in succeeded,
                        // cancelled or failed, which JavaFX runs on the FX thread.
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
                // A Service can only be started from the READY state. reset returns it there after
                // a previous run, so the button works more than once.
                service.reset();
                service.start();
            }
        });
    }

    /**
     * Only BTN_CHECK and BTN_VIEW are handled; a button of any other type gets no action.
     */
    public void setButtonOnTableView(JFXButton button, EZButtonType type, DataPDAMModel pModel) {
        if (type == EZButtonType.BTN_CHECK) {
            initTask(button, pModel);
        }
        if (type == EZButtonType.BTN_VIEW) {
            button.setOnAction((ActionEvent event) -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                Optional<ButtonType> option = EZSystem.showAllert(alert, "View data transaksi ?", EZIcon.ICON_STAGE);
                if (option.get() == ButtonType.OK) {
                    performViewDetail(pModel);
                }
            });
        }
    }

    /**
     * Stores the row's display values, which are the formatted amounts and status labels, and sets
     * the transaction id on DetailController before opening the detail form.
     */
    private void performViewDetail(DataPDAMModel model) {
        // A LinkedHashMap keeps insertion order for the detail view.
        mDetail = new LinkedHashMap<>();
        mDetail.put("MODUL", "PDAM");
        mDetail.put("TANGGAL", model.getTRANDATE());
        mDetail.put("TRX ID", model.getTRXID());
        mDetail.put("REFNUM", model.getREFNUM());
        mDetail.put("BILLER", model.getBILLER());
        mDetail.put("SUBID", model.getSUBID());
        mDetail.put("NAMA", model.getNAMA());
        mDetail.put("TTL PERIODE", model.getTOTALPERIODE());
        mDetail.put("PERIODE", model.getPERIODE());
        mDetail.put("ADMIN", model.getADMIN());
        mDetail.put("TAGIHAN", model.getTAGIHAN());
        mDetail.put("DENDA", model.getDENDA());
        mDetail.put("PPN", model.getPPN());
        mDetail.put("TOTAL", model.getTOTAL());
        mDetail.put("STATUS", model.getFLAG());
        DetailController.setTrxID(model.getTRXID());
        loadFormDetail();
    }

    private void performAdvice(DataPDAMModel model) throws SQLException {
        // The config value chooses the route. When it is true the request is sent to the gateway
        // at the configured "adv-pdam-path"; otherwise the biller handler processes it directly.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        PdamAdviceRequest req = ((isTogateway) ? new PdamAdviceRequest("ADV", "PDAM", isTogateway) : new PdamAdviceRequest("ADV", "PDAM"));
        req.setTrxid(model.getTRXID());
        req.setIdpel(model.getSUBID());
        req.setBiller(model.getBILLER());
        // The formatted total is turned back into a number by removing commas, so "125,000"
        // becomes 125000. Any other non-digit character would make BigDecimal throw, and call()
        // would catch it as a general failure.
        req.setAmount(new BigDecimal(model.getTOTAL().replace(",", "")));
        JSONObject tResp;
        if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-pdam-path");
            tResp = (new BillerJSONMessageHandler()).sendAdvRequestToGateway(req.getJsonMessage(), tPath, req.getModul());
        } else {
            tResp = (new BillerJSONMessageHandler()).handleAdviceRequest(req);
        }
        // Routing by rc: "0000" marks the row paid with flag 1. The listed codes keep flag 2. A
        // code containing "EZ" leaves the database unchanged. Anything else sets flag 3. Every
        // branch reloads the list afterwards.
        if (tResp.getString("rc").equals("0000")) {
            updateSuccessTranmain(tResp, model);
            showAlert(EZAlertType.INFO, "Transaksi berhasil\n" + tResp.getString("text"));
            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
            // biller response codes that leave the transaction pending
            updateUnsuccessTranmain(tResp, "2", model);
            showAlert(EZAlertType.WARNING, "Transaksi Pending dari biller!");
            Platform.runLater(() -> initializeState());
        } else if (tResp.getString("rc").contains("EZ")) {
            showAlert(EZAlertType.ERROR, "Failed From Gateway!\n" + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        } else {
            updateUnsuccessTranmain(tResp, "3", model);
            showAlert(EZAlertType.ERROR, "Transaksi Gagal!\n" + tResp.getString("rcm"));
            Platform.runLater(() -> initializeState());
        }
    }

    /**
     * Sets PAID to the current date and time, FLAG to "1", and stores the escaped biller response,
     * updating the single row matched by TRANID.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller, DataPDAMModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pdam_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pdam_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Pdam_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pdam_Tranmain.TABLENAME.get(), Pdam_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * PAID is left unchanged here; only the flag ("2" or "3" from performAdvice) and the stored
     * response are written.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag, DataPDAMModel model) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pdam_Tranmain.FLAG.get(), flag);
        tMap.createEntry(Pdam_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pdam_Tranmain.TABLENAME.get(), Pdam_Tranmain.TRANID.get() + "='" + model.getTRANID() + "'");
    }

    /**
     * Each name must match a property or getter on DataPDAMModel, such as getTRANDATE for
     * "TRANDATE". Otherwise PropertyValueFactory finds nothing and the cells stay empty.
     */
    private void setValueColum() {
        clm_tanggl.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.TRANDATE.get()));
        clm_tranid.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.TRXID.get()));
        clm_idpel.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.SUBID.get()));
        clm_biller.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.BILLER.get()));
        clm_harga.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.TOTAL.get()));
        clm_status.setCellValueFactory(new PropertyValueFactory<>(V_Pdam_Tranmain.FLAG.get()));
        clm_view.setCellValueFactory(new PropertyValueFactory<>("btnview"));
        clm_check.setCellValueFactory(new PropertyValueFactory<>("btnadvice"));
    }
}
