/*
 * Runs the multi-payment screen. It lists active products from Product_Multi_Payment in a combo
 * box and loads the chosen biller's form into a scrolling content pane. Public methods build and
 * send inquiry, payment and advice requests, either to a gateway or to a local handler, depending
 * on one app-config flag. Transaction rows are written to Multi_Payment_Tranmain and later flagged
 * by outcome. State is kept in static fields, so the order matters: getInquiryRequest reads
 * mProductModel, performInquiry sets inqRequest, insertToTranmain sets mUUIDString, and
 * getPaymentRequest and perfomPayment rely on both.
 */
package app.melsato.controller;

import app.melsato.common.mp.MPProduct;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.mp.MPAdviceRequest;
import app.melsato.controller.message.mp.MPInquiryRequest;
import app.melsato.controller.message.mp.MPPaymentRequest;
import app.melsato.controller.mp.AbstractMP;
import app.melsato.model.ProductMPModel;
import app.melsato.table.Multi_Payment_Tranmain;
import app.melsato.table.Product_Multi_Payment;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPaymentController extends AbstractMP implements Initializable {

    /**
     * Holds the TRANID of the row last inserted by insertToTranmain, and every later success or
     * failure update targets only that row.
     */
    private static String mUUIDString;
    /**
     * Stays null until performInquiry passes validation, and perfomPayment refuses to run while it
     * is null.
     */
    public static MPInquiryRequest inqRequest;
	
    private final ObservableList<String> produklist = FXCollections.observableArrayList();
    /**
     * Keyed by product display name, so if two rows share a name both appear in the list but both
     * map to the model of the later row.
     */
    private final HashMap<String, ProductMPModel> product = new HashMap<>();
    /**
     * Set by loadBiler and read by getInquiryRequest, so it is null until a product has been
     * chosen.
     */
    private static ProductMPModel mProductModel;

    @FXML
    private AnchorPane AnchorPane;

    @FXML
    private ComboBox<String> cmbproduk;

    @FXML
    private ScrollPane scroll_pane;

    @FXML
    private AnchorPane contentpane;
	
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            setToolTip();
            setButtonListener();
            initializeState();
        } catch (Exception e) {
            loggingerror(e);
        }
    }

    @Override
    public void initializeState() {
        try {           
            // The explicit clear is still needed after loadProduct: if the placeholder was already
            // selected, selectFirst changes no value and the listener never fires.
            super.initializeState();
            loadProduct();
            clear();
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    @Override
    public void setButtonListener() {
        cmbproduk.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Index 0 is the placeholder, so only a positive index is a real product; the
                // placeholder or no selection (-1) empties the form.
                if (cmbproduk.getSelectionModel().getSelectedIndex() > 0) {
                    try {
                        loadBiler(product.get(cmbproduk.getSelectionModel().getSelectedItem()));
                    } catch (IOException ex) {
                        loggingerror(ex);
                    }
                } else {
                    clear();
                }
            }
        });
    }

    @Override
    public void clear() {
        contentpane.getChildren().clear();
        scroll_pane.setVisible(false);
    }

    @Override
    public void setToolTip() {
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        contentpane.getChildren().clear();
        contentpane.getChildren().add(FXMLLoader.load(this.getClass().getResource(pUrl)));
        scroll_pane.setVisible(true);

    }

    private void loadProduct() throws SQLException {
        // Only rows with AKTIF=1 are loaded, ordered by biller rather than by product name.
        String tSQL = "SELECT * FROM " + Product_Multi_Payment.TABLENAME.get() + " WHERE " + Product_Multi_Payment.AKTIF.get() + "=1 ORDER BY " + Product_Multi_Payment.BILLER.get() + " ASC";
        ResultSet result = selectFromDatabase(tSQL);
        produklist.clear();
        product.clear();

        // Added first so the placeholder always sits at index 0, which the selection listener
        // depends on.
        produklist.add("-- Pilih Produk --");
        while (result.next()) {
            String id = result.getString(Product_Multi_Payment.ID.get());
            String produk = result.getString(Product_Multi_Payment.PRODUK.get());
            String biller = result.getString(Product_Multi_Payment.BILLER.get());

            ProductMPModel model = new ProductMPModel(id, produk, biller);
            
            produklist.add(produk);
            product.put(produk,model);
            
        }

        cmbproduk.setItems(produklist);
        // Selecting the placeholder fires the listener and clears any loaded biller form.
        cmbproduk.getSelectionModel().selectFirst();
    }
    private void loadBiler(ProductMPModel model) throws IOException {
        mProductModel = model;
        String url = MPProduct.getBiller(mProductModel.getBiller());
        // loadForm uses only the URL, so the empty name and null event are harmless.
        loadForm(url, "", null);
    }

    public void perfomPayment(MPPaymentRequest payReq) throws SQLException {
	if (inqRequest != null) {
		JSONObject tResp;
		// When true, the JSON message goes to the gateway at the configured pay-mp-path, routed by
		// getModul()+getBiller() in upper case; otherwise the local handler processes the request
		// object.
		boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);

	if (isTogateway) {
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "pay-mp-path");
            tResp = new BillerJSONMessageHandler().sendRequestToGateway(payReq.getJsonMessage(), tPath, (payReq.getModul()+payReq.getBiller()).toUpperCase());
        } else {
            tResp = new BillerJSONMessageHandler().handlePaymentRequest(payReq);
        }
	
	if(tResp!=null) {
            // A code of "0000" means success: the row gets flag 1 and a paid time, a message is
            // shown and the screen is reset.
            if (tResp.getString("rc").equals("0000")) {
                updateSuccessTranmain(tResp);
                showAlert(EZAlertType.INFO, "Transaksi Berhasil\n"+tResp.getString("text"));
                initializeState();
            } else {
                // These three codes are treated as pending and are settled by advice requests; any
                // other code falls to the failure branch below.
                if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
                    // pending response: retry with advice up to three times
                    int index = 0;
                    boolean success = false;
                    // Makes up to three advice attempts and stops on the first "0000". Each failed
                    // attempt, including the third, is followed by a 3-second sleep, so three
                    // failures add about 9 seconds on top of the requests.
                    while (index < 3 && !success) {
                        tResp = sendAdvice(payReq);
                        if (tResp.getString("rc").equals("0000")) {
                            index = 3;
                            success = true;
                        } else {
                            index++;
                            success = false;
                        }

                        if (!success) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ex) {
                            }
                        }

                    }
                    if (success) {
                        updateSuccessTranmain(tResp);
                        showAlert(EZAlertType.INFO, "Transaksi Berhasil\n"+tResp.getString("text"));
                        initializeState();
                    } else {
                        // After three failed advices the row gets flag 2 and stores the last
                        // advice response.
                        updateUnsuccessTranmain(tResp, "2");
                        showAlert(EZAlertType.WARNING, "Transaksi gagal/pending dari biller!\n Lakukan cek manual atau hubungi Helpdesk ");
                        initializeState();
                    }
                }else{
                    // A code containing "EZ" leaves the row unchanged; any other non-pending code
                    // marks the row with flag 3.
                    if(!tResp.getString("rc").contains("EZ")) {
                        updateUnsuccessTranmain(tResp, "3");
                    }
                    initializeState();
                }
            }
        }else{
            // With no response at all the row keeps flag 0 and only the screen is reset.
            initializeState();
        }
	}else{
            showAlert(EZAlertType.WARNING, "Data inquiry kosong!,");
        }
    }
    public MPInquiryRequest getInquiryRequest(String input1){
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        MPInquiryRequest req;
	if (isTogateway) {
            req = new MPInquiryRequest("INQ", "GP", isTogateway);
        } else {
            req = new MPInquiryRequest("INQ", "GP");
        }
        // Needs mProductModel to have been set by loadBiler.
        req.setBiller(mProductModel.getBiller());
        req.setInput1(input1);
        return req;
    }
    public MPPaymentRequest getPaymentRequest(){
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        MPPaymentRequest req;
        if (isTogateway) {
            req =  new MPPaymentRequest("PAY", "GP", isTogateway) ;
        } else {
            req =  new MPPaymentRequest("PAY", "GP");
        }
        // The payment carries the stored inquiry, so it pays whatever performInquiry last
        // accepted.
        req.setInquiryReq(inqRequest);
        return req;
    }
    public JSONObject performInquiry(MPInquiryRequest request) throws IOException, SQLException {
            // Returns null when the form is invalid, and inqRequest keeps its previous value in
            // that case.
            if (isValidForm()) {

		// Stored before sending, so even an inquiry that fails or returns null replaces the
		// earlier one.
		inqRequest = request;
		JSONObject resp; 
		boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
		if (isTogateway) {
                    String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "inq-mp-path");
                    resp = new BillerJSONMessageHandler().sendRequestToGateway(inqRequest.getJsonMessage(), tPath, (inqRequest.getModul()+inqRequest.getBiller()).toUpperCase());
		} else {
                    resp = new BillerJSONMessageHandler().handleInquiryRequest(inqRequest);
		}
                return resp;
            }
        return null;
    }
    
    @Override
    public boolean isValidForm() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void performSendInquiry() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void performSuccessSendInquiry() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void performSendPayment() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void performSuccessSendPayment() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertToTempSale(JSONObject pBillerResponse) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void insertToTranmain(RecordEntry tMap, JSONObject pRespBiller) throws SQLException, JSONException {
        // Each insert draws a new UUID and overwrites the static key, so the updates made by
        // payment target only the newest row.
        mUUIDString = UUID.randomUUID().toString();       

        tMap.createEntry(Multi_Payment_Tranmain.TRANID.get(), mUUIDString);
        tMap.createEntry(Multi_Payment_Tranmain.TRANDATE.get(), EZDate.SQLDATETIME.today());
        // The admin, jmltagihan and totaltag values are read with get().toString(), so numbers and
        // strings are both accepted, while trxid and refnum must be strings. Any missing key
        // throws a JSONException before the insert happens.
        tMap.createEntry(Multi_Payment_Tranmain.ADMIN.get(), pRespBiller.get("admin").toString());
        tMap.createEntry(Multi_Payment_Tranmain.TAGIHAN.get(), pRespBiller.get("jmltagihan").toString());
        tMap.createEntry(Multi_Payment_Tranmain.TOTAL.get(), pRespBiller.get("totaltag").toString());
        tMap.createEntry(Multi_Payment_Tranmain.TRXID.get(), pRespBiller.getString("trxid"));
        tMap.createEntry(Multi_Payment_Tranmain.REFNUM.get(), pRespBiller.getString("refnum"));
        // Flag 0 marks a row waiting for payment; the payment code later sets it to 1 for success,
        // 2 for pending and 3 for failure.
        tMap.createEntry(Multi_Payment_Tranmain.FLAG.get(), "0");
        tMap.createEntry(Multi_Payment_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        tMap.createEntry(Multi_Payment_Tranmain.BILLER.get(), inqRequest.getBiller());
        tMap.createEntry(Multi_Payment_Tranmain.INFO.get(), constructDetail(pRespBiller.getJSONObject("data")));

        insertToDatabase(tMap, Multi_Payment_Tranmain.TABLENAME.get());

    }  
    private void updateSuccessTranmain(JSONObject pRespBiller) throws SQLException{
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Multi_Payment_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Multi_Payment_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Multi_Payment_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Multi_Payment_Tranmain.TABLENAME.get(), Multi_Payment_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        // After the row is updated, the response is also stored through insertToTempSale, and the
        // footer is set from the stored inquiry.
        insertToTempSale(pRespBiller);
        setFooter(inqRequest);   
    }
    private void updateUnsuccessTranmain(JSONObject pRespBiller , String flag) throws SQLException{
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Multi_Payment_Tranmain.FLAG.get(), flag); 
        if(pRespBiller!=null) {
            tMap.createEntry(Multi_Payment_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        }
        updateToDatabase(tMap, Multi_Payment_Tranmain.TABLENAME.get(), Multi_Payment_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        // Only the pending case (flag 2) updates the footer; failures with flag 3 do not.
        if(flag.equals("2")) {
            setFooter(inqRequest);
        }
    }
    public JSONObject sendAdvice(MPPaymentRequest payReq) {
        
        MPAdviceRequest advReq;
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-mp-path");
        if (isTogateway) {
            advReq = new MPAdviceRequest("ADV", "GP", isTogateway) ;
        } else {
            advReq = new MPAdviceRequest("ADV", "GP");
        }
        advReq.setInquiryReq(inqRequest);
        // The advice reuses the stored inquiry and the amount from the payment being confirmed.
        advReq.setAmount(payReq.getAmount());
        JSONObject tResp;

        if (isTogateway) {
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(advReq.getJsonMessage(), tPath, (advReq.getModul()+advReq.getBiller()).toUpperCase());
        } else {
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(advReq);
        }
        return tResp;
    }

    @Override
    public void initButtonWirhLoading(Button btn, String type) {
        // A single Service is reused for every click. reset is called before each start because a
        // Service can only start from the READY state.
        Service<Void> servinq = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        // This runs on the service's background thread, so the loading pane is
                        // shown on the FX thread.
                        Platform.runLater(() -> getmHomeControler().showLoading());
                        try {
                            if(type.equals("INQ")) {
                                performSendInquiry();
                            }else{
                                performSendPayment();
                            }
                        } catch (Exception e) {
                            // Exceptions are caught inside call, so the task still completes
                            // normally and succeeded hides the loading pane.
                            loggingerror(e);
                            initializeState();
                        }
                        return null;
                    }

                    @Override
                    protected void succeeded() {
                        super.succeeded();
                        // The succeeded, cancelled and failed handlers run on the FX thread, and
                        // each one hides the loading pane.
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
            if(type.equals("INQ")) {
                // An inquiry starts only if the form is valid, while a payment first needs an OK
                // in the confirmation dialog.
                if(isValidForm()) {
                    servinq.reset();
                    servinq.start();
                }
            }else{
                Optional<ButtonType> opt = EZSystem.showAllert(new Alert(Alert.AlertType.CONFIRMATION), "Bayar transaksi?", EZIcon.ICON_APPS);
                if (opt.get()==ButtonType.OK) {
                    servinq.reset();
                    servinq.start();
                }
            }
        }); 
    }
    /**
     * Builds one line of the form key, ": ", escaped string value and newline for each key of
     * data, in the key order of data.toMap(). For example, {"nama":"A"} yields "nama: " plus the
     * escaped A and a newline. Values are read with getString.
     */
    public String constructDetail(JSONObject data) {
        String tData = "";
        Map<String, Object> tMap = data.toMap();
            tData = tMap.keySet().stream().
                            map((key) ->   key + ": " +escape(data.getString(key)) + "\n").
                            reduce(tData, String::concat);
        return tData;
    }
}
