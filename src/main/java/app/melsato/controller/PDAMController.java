/*
 * Runs a water-bill (PDAM) payment screen in two steps, inquiry then payment. performInquiry sends
 * an INQ request, either to a gateway or through a local handler depending on a config flag, shows
 * the bill details, builds receipt lines and inserts a Pdam_Tranmain row with flag 0.
 * perfomPayment reuses the stored inquiry to send a PAY request; on certain response codes it
 * retries with up to three ADV (advice) requests. It then updates that same row's flag and, on
 * success or failed advice, adds a Sale_Temp_Ppob row and a receipt footer. The static fields
 * inqRequest, mUUIDString and amount carry the inquiry over to the payment, so an inquiry must
 * precede each payment.
 */
package app.melsato.controller;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.pdam.PdamAdviceRequest;
import app.melsato.controller.message.pdam.PdamInquiryRequest;
import app.melsato.controller.message.pdam.PdamPaymentRequest;
import app.melsato.table.Pdam_Tranmain;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.table.V_Pdam_Biller;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONException;
import org.json.JSONObject;

public class PDAMController extends General implements Initializable {

    /**
     * The inquiry that a payment will settle; null means no inquiry is pending, and perfomPayment
     * then only shows a warning. Being static, it is shared by every instance of this controller.
     */
    private static PdamInquiryRequest inqRequest;
    /**
     * Backs cmb_biller; index 0 is always the placeholder entry added by loadBiller.
     */
    private final ObservableList<String> billerlist = FXCollections.observableArrayList();
    /**
     * TRANID of the Pdam_Tranmain row made by the latest inquiry; both update methods use it as
     * their WHERE key.
     */
    private static String mUUIDString;
    /**
     * Bill total from the latest inquiry, sent explicitly with gateway payments and advices;
     * clear() resets it to zero.
     */
    private static BigDecimal amount;

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private ComboBox<String> cmb_biller;
    @FXML
    private TextField txt_idpel;
    @FXML
    private Button btn_cek;
    @FXML
    private Button btn_clear;
    @FXML
    private VBox v_content;
    @FXML
    private VBox v_value;
    @FXML
    private Button btn_bayar;

    /**
     * setToolTip runs first because it also loads the biller list, which must exist before
     * initializeState selects and clears the form. Any exception from the three steps is only
     * logged, so the screen still opens.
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

    /**
     * Resets the parent's state first, then clears this screen's fields and pending inquiry.
     */
    @Override
    public void initializeState() {
        super.initializeState();
        clear();
    }

    @Override
    public void setButtonListener() {
        // Deferred with runLater so focus is requested after the scene is shown.
        Platform.runLater(() -> txt_idpel.requestFocus());
        btn_clear.setOnAction(evt -> initializeState());
        initButtonWirhLoading(btn_cek, "INQ");
        initButtonWirhLoading(btn_bayar, "PAY");
        // Pressing Enter in the customer-number field runs the same action as the check button.
        txt_idpel.setOnAction(evt -> btn_cek.fire());
        // Tab from the pay button jumps straight to the clear button instead of the default focus
        // order.
        btn_bayar.setOnKeyPressed(evt -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_bayar.fire();
            }
            if (evt.getCode() == KeyCode.TAB) {
                btn_clear.requestFocus();
            }
        });
        btn_clear.setOnKeyPressed(evt -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_clear.fire();
            }
        });
    }

    @Override
    public void clear() {
        // The widget reset and the clearing of inqRequest are queued on the FX thread, while
        // amount is reset at once on the calling thread.
        Platform.runLater(() -> {
            v_content.setVisible(false);
            txt_idpel.setText("");
            v_value.getChildren().clear();
            txt_idpel.requestFocus();
            // Until this queued task runs, inqRequest still holds the previous inquiry.
            inqRequest = null;
        });
        amount = BigDecimal.ZERO;
    }

    @Override
    public void setToolTip() {
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_cek.setCursor(Cursor.HAND);
        btn_clear.setCursor(Cursor.HAND);
        btn_bayar.setCursor(Cursor.HAND);
        loadBiller();
    }

    /**
     * Fills cmb_biller from every row of the V_Pdam_Biller view, using only the BILLER column. A
     * SQL error is logged and leaves the combo as it was cleared, possibly empty.
     */
    private void loadBiller() {
        try {
            final String tSQL = "SELECT * FROM " + V_Pdam_Biller.TABLENAME.get();
            ResultSet res = selectFromDatabase(tSQL);
            // Always clear first.
            billerlist.clear();
            cmb_biller.getItems().clear();
            // The placeholder sits at index 0, which isValidForm rejects, so the user must choose
            // a real biller.
            billerlist.add("-- Pilih Billier --");
            while (res.next()) {
                billerlist.add(res.getString(V_Pdam_Biller.BILLER.get()));
            }
            cmb_biller.setItems(billerlist);
            cmb_biller.getSelectionModel().select(0);
        } catch (SQLException ex) {
            loggingerror(ex);
        }

    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sends the payment for the stored inquiry and records the outcome in Pdam_Tranmain by flag: 1
     * on success, 2 when advice retries fail, 3 for other failures. Every branch ends with
     * initializeState, so the form is reset whatever the result.
     */
    @Override
    public void perfomPayment() throws SQLException, Exception {
        if (inqRequest != null) {
            // The gateway flag is read from config on every call, so a config change takes effect
            // on the next payment.
            boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
            final String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "pay-pdam-path");
            final String comand = "PAY";
            final String modul = "PDAM";

            //Send Payment Attempt
            JSONObject tResp;
            // The gateway request is given amount explicitly; the local handler gets only the
            // inquiry.
            if (isTogateway) {
                PdamPaymentRequest payReq = new PdamPaymentRequest(comand, modul, isTogateway);
                payReq.setInqRequest(inqRequest, amount);
                tResp = new BillerJSONMessageHandler().sendRequestToGateway(payReq.getJsonMessage(), tPath, payReq.getModul());
            } else {
                PdamPaymentRequest payReq = new PdamPaymentRequest(comand, modul);
                payReq.setInqRequest(inqRequest);
                tResp = new BillerJSONMessageHandler().handlePaymentRequest(payReq);
            }
            // A null response resets the form without touching the Tranmain row, which then keeps
            // flag 0.
            if (tResp != null) {
                //Jika payment success
                if (tResp.getString("rc").equals("0000")) {
                    updateSuccessTranmain(tResp);
                    showAlert(EZAlertType.INFO,
                            "Transaksi Berhasil\n" + tResp.getString("text"));
                    initializeState();
                } //Jika RC 0068 / 0063 / 0005
                else if (tResp.getString("rc").equals("0068")
                        || tResp.getString("rc").equals("0063")
                        || tResp.getString("rc").equals("0005")) {
                    //Retry advice sebanyak 3x dg delay 3dt
                    int index = 0;
                    // Trace: attempt 1 fails, index becomes 1 and it waits 3 s; attempt 2
                    // succeeds, index is forced to 3 and the loop ends. Three failures give three
                    // attempts and three waits, about 9 s in all.
                    boolean success = false;
                    while (index < 3 && !success) {
                        // sendAdvice reuses the same inqRequest and amount as the payment. Each
                        // retry therefore refers to the same inquiry, and the result is written to
                        // the same tranmain row keyed by mUUIDString.
                        tResp = sendAdvice(inqRequest);
                        if (tResp.getString("rc").equals("0000")) {
                            index = 3;//hentikan perulangan
                            success = true;
                        } else {
                            index++;
                            success = false;
                        }
                        // The wait also runs after the third failure, just before the loop
                        // condition ends it.
                        if (!success) {
                            try {
                                Thread.sleep(3 * 1000); // lakukan delay selama 3dt
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // Update Tranmain dan Sale temp sesuai flag
                    //FLAG 1 BERHASIL ADV, 2 GAGAL ADV
                    if (success) {
                        // tResp here is the successful advice response, so its text and stream are
                        // what get stored and shown.
                        updateSuccessTranmain(tResp);
                        showAlert(EZAlertType.INFO,
                                "Transaksi Berhasil\n" + tResp.getString("text"));
                        initializeState();
                    } else {
                        // Flag 2 
                        updateUnsuccessTranmain(tResp, "2");
                        showAlert(EZAlertType.WARNING,
                                "Transaksi gagal/pending dari biller!\n "
                                + "Lakukan cek manual atau hubungi Helpdesk ");
                        initializeState();
                    }
                } // Payment gagal, update tranmain dan tidak perlu melakukan advice
                else {
                    //Skip if rc contains EZ
                    if (!tResp.getString("rc").contains("EZ")) {
                        // Responses whose rc contains "EZ" are not written to the row, which then
                        // stays at flag 0; all other failures get flag 3 and no sale record.
                        updateUnsuccessTranmain(tResp, "3");
                    }
                    initializeState();
                }
            } else {
                initializeState();
            }
        } else {
            // Reached when no inquiry has been made or the form has been cleared since.
            showAlert(EZAlertType.WARNING, "Data inquiry kosong!,");
            Platform.runLater(() -> txt_idpel.requestFocus());
        }
    }

    /**
     * Blocks inquiry while the placeholder biller is selected or the customer number is empty.
     * Only an empty string is rejected, so a number made only of spaces passes.
     */
    @Override
    public boolean isValidForm() {
        if (cmb_biller.getSelectionModel().getSelectedIndex() == 0) {
            EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon Pilih Biller", EZIcon.ICON_APPS);
            return false;
        }
        if (txt_idpel.getText().length() == 0) {
            EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon isi nomor pelanggan", EZIcon.ICON_APPS);
            txt_idpel.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds an INQ request from the entered customer number and chosen biller, and on rc 0000
     * shows the details, writes receipt lines and inserts the Tranmain row. Any other rc or a null
     * response resets the form.
     */
    @Override
    public void performInquiry() throws SQLException, Exception {
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        final String comand = "INQ";
        final String modul = "PDAM";
        //send Inquiry Request
        JSONObject resp;
        if (isTogateway) {
            // inqRequest is replaced before the request is sent, so the old inquiry is lost even
            // if this one fails.
            inqRequest = new PdamInquiryRequest(comand, modul, isTogateway);
            inqRequest.setIdpel(txt_idpel.getText());
            inqRequest.setBiller(cmb_biller.getSelectionModel().getSelectedItem());
            inqRequest.setDetail(false);
            final String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "inq-pdam-path");
            resp = new BillerJSONMessageHandler().sendRequestToGateway(inqRequest.getJsonMessage(), tPath, inqRequest.getModul());
        } else {
            inqRequest = new PdamInquiryRequest(comand, modul);
            inqRequest.setIdpel(txt_idpel.getText());
            inqRequest.setBiller(cmb_biller.getSelectionModel().getSelectedItem());
            inqRequest.setDetail(false);
            resp = new BillerJSONMessageHandler().handleInquiryRequest(inqRequest);
        }

        if (resp != null) {
            //Success Inquiry
            if (resp.getString("rc").equals("0000")) {
                // The detail rows, receipt lines and database insert are queued on the FX thread;
                // the three lines after this block run right away on the calling thread.
                Platform.runLater(() -> {
                    try {
                        v_value.getChildren().clear();
                        if (isTogateway) {
                            // Only the gateway path copies the response trxid into the request,
                            // for later use by payment and advice.
                            inqRequest.setTrxid(resp.getString("trxid"));
                        }

                        // Each detail row follows the same steps: load a fresh ItemList view into
                        // v_value, set its label and value through getmItemListController, then
                        // add a receipt line with addBodyStruk.
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final String tRefnum = resp.getString("refnum");
                        getmItemListController().getTxt_label().setText("REFNUM");
                        getmItemListController().getTxt_value().setText(tRefnum);
                        String[] tSplitRef = new String[2];
                        // Long values are cut into two receipt lines at mPaperSize - 10
                        // characters. For example, with mPaperSize 32 the limit is 22, so a
                        // 30-character refnum prints 22 characters with the label and 8 under a
                        // blank label; everything past the limit goes on the second line, however
                        // long.
                        if (tRefnum.length() > (mPaperSize - 10)) {
                            tSplitRef[0] = tRefnum.substring(0, mPaperSize - 10);
                            tSplitRef[1] = tRefnum.substring(mPaperSize - 10, tRefnum.length());
                            addBodyStruk("Refnum", tSplitRef[0], true);
                            addBodyStruk(" ", tSplitRef[1], false);
                        } else {
                            addBodyStruk("Refnum", tRefnum, true);
                        }

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final String tSubid = resp.getString("subid");
                        getmItemListController().getTxt_label().setText("SUBID");
                        getmItemListController().getTxt_value().setText(tSubid);
                        addBodyStruk("Sub id", tSubid, true);

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final String tNama = resp.getString("name");
                        getmItemListController().getTxt_label().setText("NAMA");
                        getmItemListController().getTxt_value().setText(tNama);
                        String[] tsplitnama = new String[2];
                        if (tNama.length() > (mPaperSize - 10)) {
                            tsplitnama[0] = tNama.substring(0, mPaperSize - 10);
                            tsplitnama[1] = tNama.substring(mPaperSize - 10, tNama.length());
                            addBodyStruk("Nama", tsplitnama[0], true);
                            addBodyStruk(" ", tsplitnama[1], false);
                        } else {
                            addBodyStruk("Nama", tNama, true);
                        }

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final String tTotalPeriode = resp.getString("totalperiod");
                        getmItemListController().getTxt_label().setText("TOTAL PERIODE");
                        getmItemListController().getTxt_value().setText(tTotalPeriode);
                        addBodyStruk("Ttl Per", tTotalPeriode, true);

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final String tPeriode = resp.getString("billperiod");
                        getmItemListController().getTxt_label().setText("PERIODE");
                        getmItemListController().getTxt_value().setText(tPeriode);
                        addBodyStruk("Periode", tPeriode, true);

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        // Admin charge and total are read as doubles only for display through
                        // formatRupiah.
                        final double tAdm = resp.getDouble("admincharge");
                        getmItemListController().getTxt_label().setText("ADMIN");
                        getmItemListController().getTxt_value().setText(formatRupiah(tAdm));
                        addBodyStruk("Adm", formatRupiah(tAdm), true);

                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        final double tTot = resp.getDouble("transamount");
                        // The amount sent with gateway payment and advice is built from the
                        // string form of "transamount", so it keeps the decimal value the biller
                        // sent. The double is used only for display.
                        amount = new BigDecimal(resp.get("transamount").toString());
                        getmItemListController().getTxt_label().setText("TOTAL");
                        getmItemListController().getTxt_value().setText(formatRupiah(tTot));
                        addBodyStruk("Total", formatRupiah(tTot), true);
                        // The row is inserted last, so if any earlier step throws, no row is
                        // written, the error is logged and the form resets.
                        insertToTranmain(resp);
                    } catch (IOException | SQLException | JSONException ex) {
                        loggingerror(ex);
                        initializeState();
                    }
                });
                // These run before the queued block, so the field is emptied and the content shown
                // while the rows are still being built.
                txt_idpel.setText("");
                btn_bayar.requestFocus();
                v_content.setVisible(true);

            } else {
                initializeState();
            }

        } else {
            initializeState();
        }
    }

    /**
     * Records the inquiry as a new Pdam_Tranmain row and sets mUUIDString to its key. TAGIHAN and
     * TOTAL both get transamount, with the admin charge stored separately; the name and the full
     * response are passed through escape first.
     */
    private void insertToTranmain(JSONObject pRespBiller) throws SQLException, JSONException {
        final RecordEntry tMap = new RecordEntry();
        // A new random UUID for each inquiry, so each inquiry has its own row and the previous key
        // is replaced.
        mUUIDString = UUID.randomUUID().toString();
        tMap.createEntry(Pdam_Tranmain.TRANID.get(), mUUIDString);
        tMap.createEntry(Pdam_Tranmain.TRANDATE.get(),
                EZDate.SQLDATETIME.today());
        tMap.createEntry(Pdam_Tranmain.SUBID.get(),
                pRespBiller.getString("subid"));
        tMap.createEntry(Pdam_Tranmain.NAMA.get(),
                escape(pRespBiller.getString("name")));
        tMap.createEntry(Pdam_Tranmain.TOTALPERIODE.get(),
                pRespBiller.getString("totalperiod"));
        tMap.createEntry(Pdam_Tranmain.PERIODE.get(),
                pRespBiller.getString("billperiod"));
        tMap.createEntry(Pdam_Tranmain.ADMIN.get(),
                pRespBiller.get("admincharge").toString());
        tMap.createEntry(Pdam_Tranmain.TAGIHAN.get(),
                pRespBiller.get("transamount").toString());
        tMap.createEntry(Pdam_Tranmain.TOTAL.get(),
                pRespBiller.get("transamount").toString());
        tMap.createEntry(Pdam_Tranmain.TRXID.get(),
                pRespBiller.getString("trxid"));
        tMap.createEntry(Pdam_Tranmain.REFNUM.get(),
                pRespBiller.getString("refnum"));
        // Flag 0 marks an inquired but unpaid transaction; the update methods change it to 1, 2 or
        // 3.
        tMap.createEntry(Pdam_Tranmain.FLAG.get(), "0");
        tMap.createEntry(Pdam_Tranmain.STREAM.get(),
                escape(pRespBiller.toString()));
        tMap.createEntry(Pdam_Tranmain.BILLER.get(), inqRequest.getBiller());
        insertToDatabase(tMap, Pdam_Tranmain.TABLENAME.get());
    }

    /**
     * Marks the current row paid (flag 1) with a paid timestamp and the payment or advice
     * response, then records the sale and builds the receipt footer.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller) throws SQLException {
        final RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pdam_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pdam_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Pdam_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        // The row is found by mUUIDString, which insertToTranmain set for the current inquiry.
        // This works only because the inquiry's insert runs before payment. A later inquiry
        // replaces the key.
        updateToDatabase(tMap, Pdam_Tranmain.TABLENAME.get(), Pdam_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        // The sale row must go in before setFooter, and both happen only after the Tranmain update
        // has succeeded.
        insertToTempsale(pRespBiller);
        //Build footer
        setFooter(inqRequest);
    }

    /**
     * Adds one sale line (quantity 1) for the transaction, taking price and selling price both
     * from the response's transamount. The product code comes from the inquiry's module, which
     * this class always sets to PDAM.
     */
    private void insertToTempsale(JSONObject pRespBiller) throws SQLException {
        final RecordEntry tMapTemp = new RecordEntry();
        tMapTemp.createEntry(Sale_Temp_Ppob.KODEPRODUK.get(), inqRequest.getModul());
        tMapTemp.createEntry(Sale_Temp_Ppob.NAMAPRODUK.get(), "PDAM");
        tMapTemp.createEntry(Sale_Temp_Ppob.QTY.get(), "1");

        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA.get(), pRespBiller.get("transamount").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA_JUAL.get(), pRespBiller.get("transamount").toString());

        tMapTemp.createEntry(Sale_Temp_Ppob.FLAG.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.TRANDATE.get(), EZDate.SQLDATETIME.today());
        tMapTemp.createEntry(Sale_Temp_Ppob.DETAIL.get(), escape(pRespBiller.toString()));
        insertToSaleTemp(tMapTemp);
    }

    /**
     * Sets the given failure flag on the current row and, if a response exists, stores it as the
     * stream. For flag 2 it also records a sale and builds a receipt footer, just as the success
     * path does; flag 3 does neither.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag) throws SQLException {
        final RecordEntry tMap = new RecordEntry();
        tMap.createEntry(Pdam_Tranmain.FLAG.get(), flag);
        // With no response, only the flag changes and the stored stream is left as it was.
        if (pRespBiller != null) {
            tMap.createEntry(Pdam_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        }
        updateToDatabase(tMap, Pdam_Tranmain.TABLENAME.get(), Pdam_Tranmain.TRANID.get() + "='" + mUUIDString + "'");
        if (flag.equals("2")) {
            insertToTempsale(pRespBiller);
            //Build footer
            setFooter(inqRequest);
        }

    }

    /**
     * Sends one advice for the given inquiry by the same gateway or local route as payment,
     * re-reading the route flag from config on every call. It returns the handler's response
     * without checking it.
     */
    private JSONObject sendAdvice(PdamInquiryRequest inq) {
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        final JSONObject tResp;
        if (isTogateway) {
            //Send ADV To Gateway
            final String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-pdam-path");
            PdamAdviceRequest advReq = new PdamAdviceRequest("ADV", "PDAM", isTogateway);
            // The gateway advice carries amount from the latest inquiry, the same value the
            // payment sent.
            advReq.setInqRequest(inq, amount);
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(advReq.getJsonMessage(), tPath, advReq.getModul());
        } else {
            PdamAdviceRequest advReq = new PdamAdviceRequest("ADV", "PDAM");
            advReq.setInqRequest(inq);
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(advReq);
        }
        return tResp;
    }

}
