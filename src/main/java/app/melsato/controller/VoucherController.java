/*
 * Drives a point-of-sale screen for selling phone vouchers, data packages and e-money top-ups: the
 * cashier types a destination number and a product search, picks a product from a drop-down list,
 * runs an inquiry, then pays. The number's first four digits are mapped to a provider that filters
 * the product query, and the chosen product is held in static state shared by the inquiry and
 * payment steps. A successful inquiry inserts a transaction row under a fresh UUID, and payment,
 * plus up to three advice retries for certain codes, later updates that row's flag. Each step also
 * adds lines to the inherited receipt, and the request goes to a remote gateway or a local handler
 * depending on configuration.
 */
package app.melsato.controller;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.voucher.VoucherAdviceRequest;
import app.melsato.controller.message.voucher.VoucherInquiryRequest;
import app.melsato.controller.message.voucher.VoucherPaymentRequest;
import app.melsato.model.VoucherModel;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.table.V_Prefix;
import app.melsato.table.V_Voucher_Product;
import app.melsato.table.Voucher_Tranmain;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import com.jfoenix.controls.JFXListView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;

import org.json.JSONObject;

public class VoucherController extends General implements Initializable {

    /**
     * Backing list for the product drop-down; static, so every instance of this controller shares
     * the same items.
     */
    public static ObservableList listviewitem = FXCollections.observableArrayList();
    /**
     * Phone-number prefix to provider name, rebuilt from the prefix view on each initializeState.
     */
    private static HashMap<String, String> mapPrefix;
    /**
     * Product lookup keyed by the hashCode of the exact string shown in the list row, so a
     * selected row can be turned back into its model.
     */
    private static HashMap<Integer, VoucherModel> mapProduct;
    /**
     * Product chosen in the list; null means no product picked yet, which isValidForm rejects.
     */
    private static VoucherModel mModel;
    /**
     * Inquiry kept between performInquiry and perfomPayment; payment refuses to run while it is
     * null.
     */
    private static VoucherInquiryRequest inqReq;
    /**
     * Key of the transaction row inserted at inquiry; the success and failure updates use it in
     * their WHERE clause.
     */
    private static String mUUIDString;
    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private TextField txt_nohp;
    @FXML
    private TextField txt_voucherid;
    @FXML
    private TextField txt_voucher;
    @FXML
    private TextField txt_nominal;
    @FXML
    private TextField txt_harga;
    @FXML
    private Button btn_bayar;
    @FXML
    private Button btn_clear;
    @FXML
    private JFXListView<String> list_view;
    @FXML
    private Button btn_cek;
    @FXML
    private RadioButton radio_reguler;
    @FXML
    private ToggleGroup katgrp;
    @FXML
    private RadioButton radio_paket_data;
    @FXML
    private RadioButton radio_emoney;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Tooltips and sizing come first, then listeners, then state; any exception is only
        // logged, so the screen still opens partly set up.
        try {
            setToolTip();
            setButtonListener();
            initializeState();
        } catch (Exception e) {
            loggingerror(e);
        }
    }

    private void generateMappingPrefix() {
        try {
            // A new map replaces the old one on each call; if two rows share a prefix, the later
            // row wins.
            mapPrefix = new HashMap<>();
            String tSQL = "SELECT * FROM " + V_Prefix.TABLENAME.get();
            ResultSet result = selectFromDatabase(tSQL);
            while (result.next()) {
                mapPrefix.put(result.getString(V_Prefix.PREFIX.get()), result.getString(V_Prefix.PROVIDER.get()));
            }
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    private void loadProduct() throws SQLException {
        String tNoHp = txt_nohp.getText();
        // Takes the first four characters as the prefix, e.g. "08123456" gives "0812"; shorter
        // input such as "081" is used whole.
        String tPrefix = tNoHp.length() > 4 ? tNoHp.substring(0, 4) : tNoHp;
        // "*" marks an unknown prefix and later means no provider filter at all.
        String tProvider = mapPrefix.containsKey(tPrefix) ? mapPrefix.get(tPrefix) : "*";

        String tSQL = "SELECT * FROM " + V_Voucher_Product.TABLENAME.get();
        // Single quotes in the search text are doubled so the LIKE literal stays closed; the text
        // may match anywhere inside the voucher name.
        tSQL += " WHERE " + V_Voucher_Product.VOUCHER.get() + " LIKE'%" + txt_voucherid.getText().replace("'", "''") + "%' ";
        // E-money products are not tied to a phone provider, so the provider filter is skipped for
        // that category.
        if (!radio_emoney.isSelected()) {
            tSQL += tProvider.equals("*") ? "" : " AND " + V_Voucher_Product.PROVIDER.get() + "='" + tProvider + "'";
        }
        // Each selected category radio adds its own code: reguler is 0, paket data is 1, e-money
        // is 2.
        tSQL += !radio_reguler.isSelected() ? "" : " AND " + V_Voucher_Product.KATEGORI.get() + "='0'";
        tSQL += !radio_paket_data.isSelected() ? "" : " AND " + V_Voucher_Product.KATEGORI.get() + "='1'";
        tSQL += !radio_emoney.isSelected() ? "" : " AND " + V_Voucher_Product.KATEGORI.get() + "='2'";
        ResultSet result = selectFromDatabase(tSQL);
        // Old rows and the old map are dropped before the new result is read, so the list only
        // ever holds the latest search.
        listviewitem.clear();

        mapProduct = new HashMap<>();

        while (result.next()) {
            String tVid = result.getString(V_Voucher_Product.VOUCHERID.get());
            String tVou = result.getString(V_Voucher_Product.VOUCHER.get());
            String tPro = result.getString(V_Voucher_Product.PROVIDER.get());
            String tProId = result.getString(V_Voucher_Product.PROVIDERID.get());
            double nominal = result.getDouble(V_Voucher_Product.NOMINAL.get());
            double harga = result.getDouble(V_Voucher_Product.HARGA.get());
            double hargajual = result.getDouble(V_Voucher_Product.HARGAJUAL.get());

            VoucherModel model = new VoucherModel(tVid, tVou, tProId, tPro, nominal, harga, hargajual);
            // Example: id "V5" and name "Voucher 5" give the row "V5 | Voucher 5", and its
            // hashCode becomes the map key.
            String valueItem = tVid + " | " + tVou;
            mapProduct.put(valueItem.hashCode(), model);
            listviewitem.add(valueItem);
        }
        list_view.setItems(listviewitem);
        list_view.setVisible(true);
    }

    @Override
    public void initializeState() {
        super.initializeState();
        clear();
        generateMappingPrefix();
    }

    @Override
    public void setButtonListener() {
        // Deferred so the focus request runs after the scene is shown.
        Platform.runLater(() -> txt_nohp.requestFocus());

        // Inquiry and payment buttons are handed to the inherited helper under the tags "INQ" and
        // "PAY".
        this.initButtonWirhLoading(btn_cek, "INQ");
        this.initButtonWirhLoading(btn_bayar, "PAY");

        btn_clear.setOnAction(evt -> {
            clear();
        });

        // Entering the list selects its first row, so Enter there always has a selection; leaving
        // the list hides it.
        list_view.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                list_view.getSelectionModel().select(0);
            } else {
                list_view.setVisible(false);
            }
        });
        
        txt_voucherid.setOnKeyPressed(evt -> {
            // A switch on a null enum throws NullPointerException, so a null key code is handled
            // first, the same way as the default case.
            if(null == evt.getCode()){
              // Searches start at two characters; below that the list is hidden and the chosen
              // product and the shown price, nominal and name are reset.
              if (txt_voucherid.getText().length() >= 2) {
                        try {
                            loadProduct();
                        } catch (SQLException ex) {
                            loggingerror(ex);
                        }
                    } else {
                        list_view.setVisible(false);
                        txt_harga.setText("");
                        txt_voucher.setText("");
                        txt_nominal.setText("");
                        mModel = null;
                    }  
            }else{
            
            switch (evt.getCode()) {
                case DOWN:
                    // Down arrow moves into the drop-down only when it is showing.
                    if (list_view.isVisible()) {
                        list_view.requestFocus();
                    }
                    break;

                case ENTER:
                    // Enter in the search field runs the inquiry through the check button.
                    btn_cek.fire();
                    break;

                default:

                    if (txt_voucherid.getText().length() >= 2) {
                        try {
                            loadProduct();
                        } catch (SQLException ex) {
                            loggingerror(ex);
                        }
                    } else {
                        list_view.setVisible(false);
                        txt_harga.setText("");
                        txt_voucher.setText("");
                        txt_nominal.setText("");
                        mModel = null;
                    }

                    break;

            }
            }
        });

        // A double click with a selected row chooses it; single clicks only move the selection.
        list_view.setOnMouseClicked(evt -> {
            if (evt.getClickCount() == 2 && list_view.getSelectionModel().getSelectedItem() != null) {
                int tProd = list_view.getSelectionModel()
                        .getSelectedItem()
                        .hashCode();
                // The row text's hashCode is the same key loadProduct used, so this returns that
                // row's model.
                mModel = mapProduct.get(tProd);
                // Setting the text from code fires no key event, so it does not start a new
                // product search.
                txt_voucherid.setText(mModel.getVoucherid());
                list_view.setVisible(false);
                // Focus goes back to the search field, so Enter there can run the inquiry next.
                txt_voucherid.requestFocus();
            }
        });

        // Enter in the list chooses the highlighted row the same way a double click does.
        list_view.setOnKeyPressed(evt -> {
            if (evt.getCode() == KeyCode.ENTER) {
                int tProd = list_view.getSelectionModel()
                        .getSelectedItem()
                        .hashCode();
                mModel = mapProduct.get(tProd);
                txt_voucherid.setText(mModel.getVoucherid());
                list_view.setVisible(false);
                txt_voucherid.requestFocus();
            }

        });

        // Enter in the number field moves on to the product search.
        txt_nohp.setOnAction(evt -> txt_voucherid.requestFocus());

        // Left arrow and Tab from the pay button move to clear; the focus change is deferred so
        // the key's own handling runs first.
        btn_bayar.setOnKeyPressed(evt -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_bayar.fire();
            }
            if (evt.getCode() == KeyCode.LEFT) {
                Platform.runLater(() -> btn_clear.requestFocus());
            }
            if (evt.getCode() == KeyCode.TAB) {
                Platform.runLater(() -> btn_clear.requestFocus());
            }
        });

        // Right arrow and Tab from clear move to pay, giving keyboard-only navigation between the
        // two buttons.
        btn_clear.setOnKeyPressed(evt -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_clear.fire();
            }
            if (evt.getCode() == KeyCode.RIGHT) {
                Platform.runLater(() -> btn_bayar.requestFocus());
            }
            if (evt.getCode() == KeyCode.TAB) {
                btn_bayar.requestFocus();
            }
        });
    }

    @Override
    public void performInquiry() throws SQLException {

        // The config flag picks between a remote gateway, whose URL path is also read from config,
        // and the local request handler.
        boolean isTogateway = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);

        JSONObject tResp;
        if (isTogateway) {
            // The request is stored in the static field so perfomPayment and sendAdvice can build
            // on it.
            inqReq = new VoucherInquiryRequest("INQ", "ISI", isTogateway);
            inqReq.setTujuan(txt_nohp.getText());
            inqReq.setVoucherId(mModel.getVoucherid());

            String tPath = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeStringValue(AbstractHandler.cUrlKey, "inq-voucher-path");

            tResp = new BillerJSONMessageHandler()
                    .sendRequestToGateway(inqReq.getJsonMessage(), tPath, inqReq.getModul());

        } else {
            inqReq = new VoucherInquiryRequest("INQ", "ISI");
            inqReq.setTujuan(txt_nohp.getText());
            inqReq.setVoucherId(mModel.getVoucherid());

            tResp = new BillerJSONMessageHandler().handleInquiryRequest(inqReq);
        }

        // Only rc "0000" counts as a good inquiry; any other code, or no response, resets the
        // whole form.
        if (tResp != null) {
            if (tResp.getString("rc").equals("0000")) {
                // Runs before the UI update because it overwrites the model's nominal and harga
                // with the biller's figures, which are then shown and later sent with the payment.
                insertToTranmain(tResp);
                if (isTogateway) {
                    // Only the gateway path copies the gateway's trxid into the stored inquiry, so
                    // the payment and advice requests built from it carry that id.
                    inqReq.setTrxid(tResp.getString("trxid"));
                }
                // Field updates are queued to the FX thread; the pay button is enabled only here,
                // after a good inquiry.
                Platform.runLater(() -> {
                    txt_harga.setText(formatRupiah(mModel.getHargajual()));
                    txt_nominal.setText(formatRupiah(mModel.getNominal()));
                    txt_voucher.setText(mModel.getVoucher());
                    txt_voucherid.setText(mModel.getVoucherid());
                    btn_bayar.disableProperty().setValue(false);
                    btn_bayar.requestFocus();
                });

            } else {
                initializeState();
            }

        } else {
            initializeState();
        }
    }

    @Override
    public void perfomPayment() throws SQLException {
        // Without a stored inquiry, from clear or a failed inquiry, payment shows a warning and
        // sends nothing.
        if (inqReq != null) {
            boolean isTogateway = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
            String tPath = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeStringValue(AbstractHandler.cUrlKey, "pay-voucher-path");

            JSONObject tResp;
            if (isTogateway) {
                VoucherPaymentRequest payReq = new VoucherPaymentRequest("PAY", "ISI", isTogateway);
                // Gateway payments carry the price as a BigDecimal built from the model's harga,
                // the value the inquiry response set.
                payReq.setInqRequest(inqReq, new BigDecimal(mModel.getHarga()));
                tResp = new BillerJSONMessageHandler()
                        .sendRequestToGateway(payReq.getJsonMessage(), tPath, payReq.getModul());
            } else {
                VoucherPaymentRequest payReq = new VoucherPaymentRequest("PAY", "ISI");
                payReq.setInqRequest(inqReq);
                tResp = new BillerJSONMessageHandler().handlePaymentRequest(payReq);
            }

            if (tResp != null) {
                //PAY RESPONSE HANDLERING
                if (tResp.getString("rc").equals("0000")) {
                    updateSuccessTranmain(tResp);
                    Platform.runLater(() -> EZSystem.showAllert(EZAlertType.INFO, "Transaksi Berhasil\n" + tResp.getString("text"), EZIcon.ICON_APPS));
                    initializeState();
                } else if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
                    // pending response: send advice up to three times, waiting between attempts
                    int index = 0;
                    // success ends the loop as soon as an advice answer has rc "0000"; index
                    // counts the attempts made.
                    boolean success = false;
                    JSONObject tResps = null;
                    while (index < 3 && !success) {
                        tResps = sendAdvice(inqReq);
                        if (tResps.getString("rc").equals("0000")) {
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
                        // the advice's answer holds the serial number and the text
                        updateSuccessTranmain(tResps);
                        showAlert(EZAlertType.INFO, "Transaksi Berhasil\n" + tResps.getString("text"));
                        initializeState();
                    } else {
                        // The row keeps the first payment response, not the last advice answer,
                        // with flag "2", and a receipt with an empty serial number is finished.
                        updateUnsuccessTranmain(tResp, "2");
                        Platform.runLater(() -> EZSystem.showAllert(EZAlertType.WARNING, "Transaksi gagal/pending dari biller!\n Lakukan cek manual atau hubungi Helpdesk ", EZIcon.ICON_APPS));
                        initializeState();
                    }
                } else {
                    // Response codes containing "EZ" leave the row untouched at flag "0"; any
                    // other failure code sets flag "3".
                    if (!tResp.getString("rc").contains("EZ")) {
                        updateUnsuccessTranmain(tResp, "3");
                    }
                    initializeState();
                }

            } else {
                initializeState();
            }
        } else {
            Platform.runLater(() -> EZSystem.showAllert(EZAlertType.WARNING, "Data inquiry kosong!,", EZIcon.ICON_APPS));
            txt_nohp.requestFocus();
        }
    }

    /**
     * Called only after a good inquiry; the row starts with flag "0" and the full response text.
     */
    private void insertToTranmain(JSONObject pRespBiller) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        // A new key for each inquiry, so a repeated inquiry adds a new row rather than changing
        // the old one.
        mUUIDString = UUID.randomUUID().toString();
        tMap.createEntry(Voucher_Tranmain.TRANID.get(), mUUIDString);
        tMap.createEntry(Voucher_Tranmain.TRANDATE.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Voucher_Tranmain.NOMOR.get(), pRespBiller.getString("nomor"));
        // The model takes the biller's nominal and harga, while hargajual stays the price from the
        // product list.
        mModel.setNominal(pRespBiller.getDouble("nominal"));
        mModel.setHarga(pRespBiller.getDouble("harga"));
        tMap.createEntry(Voucher_Tranmain.NOMINAL.get(), pRespBiller.get("nominal").toString());
        tMap.createEntry(Voucher_Tranmain.VOUCHERID.get(), pRespBiller.getString("voucherid"));
        tMap.createEntry(Voucher_Tranmain.HARGA.get(), pRespBiller.get("harga").toString());
        tMap.createEntry(Voucher_Tranmain.HARGAJUAL.get(), String.valueOf(mModel.getHargajual()));
        tMap.createEntry(Voucher_Tranmain.TRXID.get(), pRespBiller.getString("trxid"));
        tMap.createEntry(Voucher_Tranmain.REFNUM.get(), pRespBiller.getString("refnum"));
        tMap.createEntry(Voucher_Tranmain.FLAG.get(), "0");
        tMap.createEntry(Voucher_Tranmain.STREAM.get(), pRespBiller.toString());
        insertToDatabase(tMap, Voucher_Tranmain.TABLENAME.get());

        addBodyStruk(Receipt.ROW.create(mModel.getVoucher(), mPaperSize, ReceiptAligment.LEFT));
        addBodyStruk(Receipt.ROW.create(pRespBiller.getString("nomor"), mPaperSize, ReceiptAligment.LEFT));
        // One receipt line in three columns: id in 6 characters, nominal in 10, and the selling
        // price right-aligned in what is left, e.g. 16 on a 32-wide paper.
        addBodyStruk(Receipt.ROW.create(pRespBiller.getString("voucherid"), 6, ReceiptAligment.LEFT),
                Receipt.ROW.create(formatRupiah(pRespBiller.getDouble("nominal")), 10, ReceiptAligment.LEFT),
                Receipt.ROW.create(formatRupiah(mModel.getHargajual()), mPaperSize - 16, ReceiptAligment.RIGHT));
    }

    /**
     * Sets flag "1", the paid time and serial number, and replaces the stored response text with
     * this response.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Voucher_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Voucher_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Voucher_Tranmain.SERIALNUMBER.get(), pRespBiller.getString("serialnumber"));
        tMap.createEntry(Voucher_Tranmain.STREAM.get(), pRespBiller.toString());
        updateToDatabase(tMap, Voucher_Tranmain.TABLENAME.get(), Voucher_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        // The sale line is written after the row update and before the receipt lines, so it needs
        // the model still set from the inquiry.
        insertToTempsale(pRespBiller);

        addBodyStruk(Receipt.ROW.create("-", mPaperSize, ReceiptAligment.LEFT, "-"));
        addBodyStruk(Receipt.ROW.create("SN : " + pRespBiller.getString("serialnumber"), mPaperSize, ReceiptAligment.LEFT));

        // Closes the receipt using the stored inquiry; only called once the payment is done.
        setFooter(inqReq);
    }

    private void insertToTempsale(JSONObject pRespBiller) throws SQLException {
        RecordEntry tMapTemp = new RecordEntry();
        tMapTemp.createEntry(Sale_Temp_Ppob.KODEPRODUK.get(), mModel.getVoucherid());
        tMapTemp.createEntry(Sale_Temp_Ppob.NAMAPRODUK.get(), mModel.getVoucher());
        // Each voucher sale is one unit, with the biller's price as cost and the list price as
        // selling price.
        tMapTemp.createEntry(Sale_Temp_Ppob.QTY.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA.get(), pRespBiller.get("harga").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA_JUAL.get(), String.valueOf(mModel.getHargajual()));
        tMapTemp.createEntry(Sale_Temp_Ppob.FLAG.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.TRANDATE.get(), EZDate.SQLDATETIME.today());
        tMapTemp.createEntry(Sale_Temp_Ppob.DETAIL.get(), pRespBiller.toString());
        insertToSaleTemp(tMapTemp);

    }

    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Voucher_Tranmain.FLAG.get(), flag);
        // A null response changes only the flag and keeps the stored response text.
        if (pRespBiller != null) {
            tMap.createEntry(Voucher_Tranmain.STREAM.get(), pRespBiller.toString());
        }
        updateToDatabase(tMap, Voucher_Tranmain.TABLENAME.get(), Voucher_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        // Only the pending-then-failed case ("2") finishes a receipt; a plain failure ("3") adds
        // nothing to it.
        if (flag.equals("2")) {
            addBodyStruk(Receipt.ROW.create("-", mPaperSize, ReceiptAligment.CENTER));
            addBodyStruk(Receipt.ROW.create("SN: -", mPaperSize, ReceiptAligment.CENTER));
            setFooter(inqReq);
        }
    }

    /**
     * Builds an advice from the stored inquiry and returns the raw answer for perfomPayment to
     * check.
     */
    private JSONObject sendAdvice(VoucherInquiryRequest inq) {
        boolean isTogateway = SystemConfig.getInstance()
                .getNameSpace("conf/app-config")
                .getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);

        JSONObject tResp;
        if (isTogateway) {
            String tPath = SystemConfig.getInstance()
                    .getNameSpace("conf/app-config")
                    .getNodeStringValue(AbstractHandler.cUrlKey, "adv-voucher-path");
            VoucherAdviceRequest advReq = new VoucherAdviceRequest("ADV", "ISI", isTogateway);
            // As with payment, the gateway advice carries the model's harga as a BigDecimal.
            advReq.setInqRequest(inq, new BigDecimal(mModel.getHarga()));
            tResp = new BillerJSONMessageHandler()
                    .sendAdvRequestToGateway(advReq.getJsonMessage(), tPath, inq.getModul());
        } else {
            VoucherAdviceRequest advReq = new VoucherAdviceRequest("ADV", "ISI");
            advReq.setInqRequest(inq);
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(advReq);
        }
        return tResp;
    }

    @Override
    public boolean isValidForm() {
        // Checks the number first, then the product, and puts focus on the first field that is
        // missing.
        if (txt_nohp.getText().equals("")) {
            EZSystem.showAllert(EZAlertType.WARNING, "Mohon Isi Nomor Tujuan!", EZIcon.ICON_APPS);
            txt_nohp.requestFocus();
            return false;
        }
        if (mModel == null) {
            EZSystem.showAllert(EZAlertType.WARNING, "Mohon Pilih Produk!", EZIcon.ICON_APPS);
            txt_voucherid.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public void clear() {
        // All resets run on the FX thread; clearing mModel and inqReq and disabling pay means a
        // new product and inquiry are needed before the next payment.
        Platform.runLater(() -> {
            txt_nohp.requestFocus();
            txt_harga.setText("");
            txt_nohp.setText("");
            txt_nominal.setText("");
            txt_voucher.setText("");
            txt_voucherid.setText("");
            list_view.getItems().clear();
            list_view.setVisible(false);
            mModel = null;
            inqReq = null;
            btn_bayar.disableProperty().set(true);
        });

    }

    @Override
    public void setToolTip() {
        // Fits the pane to the inherited width and height values before the fields are set up.
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_bayar.setCursor(Cursor.HAND);
        btn_clear.setCursor(Cursor.HAND);
        btn_cek.setCursor(Cursor.HAND);
        // The number field takes digits only, and the price, nominal and name fields show inquiry
        // results and cannot be edited.
        setNumericTextfield(txt_nohp);
        txt_nominal.setEditable(false);
        txt_voucher.setEditable(false);
        txt_harga.setEditable(false);
        // Reguler is the category used until the cashier picks another.
        radio_reguler.setSelected(true);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
