/*
 * Drives a JavaFX screen for one bill type where the user types a customer ID and runs an inquiry.
 * When the reply code is "0000", each response field becomes a label/value row in v_value and a
 * line in the receipt body, and the bill total is kept in the static amount. The pay button later
 * sends a payment request carrying that amount. The inherited inqRequest and this class's amount
 * together make up the state shared between inquiry and payment, and clear() resets both to null.
 * So a payment only has a total to send after a successful inquiry and before the next reset.
 */
package app.melsato.controller.mp;

import app.melsato.controller.MultiPaymentController;
import app.melsato.controller.deposit.Saldo;
import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.message.mp.MPInquiryRequest;
import app.melsato.controller.message.mp.MPPaymentRequest;
import app.melsato.table.Multi_Payment_Tranmain;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONException;
import org.json.JSONObject;

public class BPJSController extends MultiPaymentController implements Initializable {
    /**
     * Static, so it is shared by every instance of this controller. It is set from "totaltag" on a
     * successful inquiry, read by performSendPayment and nulled by clear().
     */
    private static BigDecimal amount;
    @FXML
    private AnchorPane AnchorPane;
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
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // If any setup step throws, initializeState still runs in the catch, so the screen ends up
        // in its reset state.
        try {
            setToolTip();
            setButtonListener();
            initializeState();
        } catch (Exception e) {
            loggingerror(e);
            initializeState();
        }
    }

    @Override
    public void initializeState() {
        // A new Saldo is created and started on every reset: at startup, from the clear button,
        // and after each failure or rejected inquiry.
        saldo = new Saldo();
        saldo.start();
        setHeaderStruk();
        clear();
    }

    @Override
    public void performSendPayment() {
        try {
            // The amount comes from the most recent successful inquiry. Only SQLException is
            // caught here; it is logged and the screen is reset.
            MPPaymentRequest payReq = getPaymentRequest();
            payReq.setAmount(amount);
            perfomPayment(payReq);
        } catch (SQLException ex) {
            loggingerror(ex);
            initializeState();
        }
    }

    public void performSuccessSendInquiry(JSONObject pResponseBIller) throws SQLException {
        // Only input1 from the biller response goes into the tranmain record. The full response is
        // handed to insertToTranmain along with it.
        RecordEntry map = new RecordEntry();
        map.createEntry(Multi_Payment_Tranmain.INPUT1.get(), pResponseBIller.getString("input1"));
        insertToTranmain(map, pResponseBIller);
    }

    @Override
    public void performSendInquiry() {
        try {
            // The customer ID is taken as typed; any validation through isValidForm happens
            // outside this method.
            MPInquiryRequest req = getInquiryRequest(txt_idpel.getText());
            JSONObject resp = performInquiry(req);
            // A null response or any code other than "0000" resets the screen with no alert or log
            // at this point.
            if (resp != null) {
                if (resp.getString("rc").equals("0000")) {
                    // Node changes are posted to the JavaFX thread, so the outer catch does not
                    // cover them. SQL, IO and JSON failures are caught in here.
                    Platform.runLater(() -> {
                        try {
                            v_value.getChildren().clear();
                            performSuccessSendInquiry(resp);
                            // The gateway flag is read from the "conf/app-config" namespace on
                            // every successful inquiry. When it is true, the response trxid is
                            // copied into the stored inquiry request.
                            boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config")
                                    .getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
                            if (isTogateway) {
                                inqRequest.setTrxid(resp.getString("trxid"));
                            }
                            // Each row loads a fresh ItemList.fxml and then sets its label and
                            // value through getmItemListController(). Keep each load directly
                            // before its setters so the text lands on the row just added.
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tRefnum = resp.getString("refnum");
                            getmItemListController().getTxt_label().setText("REFNUM");
                            getmItemListController().getTxt_value().setText(tRefnum);
                            // long values are split over two receipt lines
                            String[] tSplitRef = new String[2];
                            // Worked example: with mPaperSize 32 the cut point is 22. A
                            // 30-character refnum prints its first 22 characters on the "Refnum"
                            // line and the remaining 8 on a line with a blank label. Any length
                            // beyond that still goes onto the second line.
                            if (tRefnum.length() > (mPaperSize - 10)) {
                                    tSplitRef[0] = tRefnum.substring(0, (mPaperSize - 10));
                                    tSplitRef[1] = tRefnum.substring((mPaperSize - 10), tRefnum.length());
                                    addBodyStruk("Refnum", tSplitRef[0], true);
                                    addBodyStruk(" ", tSplitRef[1], false);                            
                            } else {
                                    addBodyStruk("Refnum", tRefnum, true);
                            }
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tSubid = resp.getString("input1");
                            getmItemListController().getTxt_label().setText("ID PELANGGAN");
                            getmItemListController().getTxt_value().setText(tSubid);
                            addBodyStruk("No Pel", tSubid, true);

                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            // Money fields are parsed as double and passed through formatRupiah
                            // only for display.
                            double tAdm = resp.getDouble("admin");
                            getmItemListController().getTxt_label().setText("ADMIN");
                            getmItemListController().getTxt_value().setText(formatRupiah(tAdm));
                            addBodyStruk("Adm", formatRupiah(tAdm), true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            double tTag = resp.getDouble("jmltagihan");
                            getmItemListController().getTxt_label().setText("TAGIHAN");
                            getmItemListController().getTxt_value().setText(formatRupiah(tTag));
                            addBodyStruk("Tagihan", formatRupiah(tTag), true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            double tTot = resp.getDouble("totaltag");
                            // The payable amount is built from the raw JSON text, not from the
                            // double tTot, so a total such as 150000.50 is kept exactly as sent.
                            amount = new BigDecimal(resp.get("totaltag").toString());
                            getmItemListController().getTxt_label().setText("TOTAL");
                            getmItemListController().getTxt_value().setText(formatRupiah(tTot));
                            addBodyStruk("Total", formatRupiah(tTot), true);
                            
                            // Customer details sit in the nested "data" object. A missing key
                            // throws JSONException, which the catch below logs before resetting
                            // the screen.
                            JSONObject detail = resp.getJSONObject("data");
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tNoVa = detail.getString("NO_VA");
                            getmItemListController().getTxt_label().setText("NO_VA");
                            getmItemListController().getTxt_value().setText(tNoVa);                            
                            addBodyStruk("No VA", tNoVa, true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tNama = detail.getString("NAMA_PELANGGAN");
                            getmItemListController().getTxt_label().setText("NAMA");
                            getmItemListController().getTxt_value().setText(tNama); 
                            String[] tSplitNama = new String[2];
                            if (tNama.length() > (mPaperSize - 10)) {
                                    tSplitNama[0] = tNama.substring(0, (mPaperSize - 10));
                                    tSplitNama[1] = tNama.substring((mPaperSize - 10), tNama.length());
                                    addBodyStruk("Nama", tSplitNama[0], true);
                                    addBodyStruk(" ", tSplitNama[1], false);                            
                            } else {
                                addBodyStruk("Nama", tNama, true);
                            }
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tnoTelp = detail.getString("NO_TELEPON");
                            getmItemListController().getTxt_label().setText("NO_TELP");
                            getmItemListController().getTxt_value().setText(tnoTelp);
                            addBodyStruk("Telp", tnoTelp, true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String jmpsrt = detail.getString("JUMLAH_PESERTA");
                            getmItemListController().getTxt_label().setText("PESERTA");
                            getmItemListController().getTxt_value().setText(jmpsrt);
                            addBodyStruk("Jml Psrt", jmpsrt, true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            // Saldo and premi are shown and printed as the raw strings from the
                            // response, without formatRupiah.
                            String tSaldo = detail.getString("TOTAL_SALDO");
                            getmItemListController().getTxt_label().setText("SALDO");
                            getmItemListController().getTxt_value().setText(tSaldo);
                            addBodyStruk("Saldo", tSaldo, true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tPremi = detail.getString("TOTAL_PREMI");
                            getmItemListController().getTxt_label().setText("PREMI");
                            getmItemListController().getTxt_value().setText(tPremi);
                            addBodyStruk("Premi", tPremi, true);
                            
                            v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                            String tIdx = detail.getString("ID_TRANSAKSI");
                            getmItemListController().getTxt_label().setText("ID_TRANSAKSI");
                            getmItemListController().getTxt_value().setText(tIdx);
                            addBodyStruk("ID Trans", tIdx, true);
                            
                            // Focus moves to the pay button, whose key handler fires it on Enter.
                            // After an inquiry the operator can therefore confirm payment from the
                            // keyboard.
                            v_content.setVisible(true);
                            txt_idpel.setText("");
                            btn_bayar.requestFocus();
                            
                        } catch (SQLException | IOException | JSONException ex) {
                            loggingerror(ex);
                            initializeState();
                        }
                    });
                } else {
                    initializeState();
                }
            } else {
                initializeState();
            }
        } catch (IOException | SQLException | JSONException ex) {
            loggingerror(ex);
            initializeState();
        }
    }

    @Override
    public void setButtonListener() {
        // Posted with runLater so the focus request runs after the current JavaFX work, once the
        // field is ready to take focus.
        Platform.runLater(() -> {
            txt_idpel.requestFocus();
        });
        btn_clear.setOnAction(evt -> {
            initializeState();
        });
        // The check and pay buttons are wired through initButtonWirhLoading, with "INQ" and "PAY"
        // as their tags.
        initButtonWirhLoading(btn_cek, "INQ");
        initButtonWirhLoading(btn_bayar, "PAY");
        // Enter in the customer ID field fires the check button, so an inquiry can start without
        // the mouse.
        txt_idpel.setOnAction(e -> {
            btn_cek.fire();
        });
        btn_bayar.setOnKeyPressed((KeyEvent evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_bayar.fire();
            }
            // Tab on the pay button moves focus to the clear button.
            if (evt.getCode() == KeyCode.TAB) {
                btn_clear.requestFocus();
            }
        });
        btn_clear.setOnKeyPressed((KeyEvent evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_clear.fire();
            }
        });
    }

    @Override
    public void clear() {
        // Every reset step runs on the JavaFX thread, including nulling inqRequest and amount.
        // Work queued earlier with runLater, such as a failed inquiry's row building, finishes
        // before this reset runs.
        Platform.runLater(() -> {
            v_value.getChildren().clear();
            v_content.setVisible(false);
            txt_idpel.setText("");
            txt_idpel.requestFocus();
            inqRequest = null;
            amount = null;
        });

    }

    @Override
    public void setToolTip() {
        // The pane is sized from the window dimensions minus fixed margins. For example,
        // getLebar() of 1024 gives a preferred width of 984.
        AnchorPane.setPrefWidth(getLebar() - 40.0);
        AnchorPane.setPrefHeight(getPanjang() - 110.0);
        btn_bayar.setCursor(Cursor.HAND);
        btn_cek.setCursor(Cursor.HAND);
        btn_clear.setCursor(Cursor.HAND);
    }

    @Override
    public boolean isValidForm() {
        // Only an empty field is rejected, so an ID made only of spaces passes this check.
        if (txt_idpel.getText().length() == 0) {
            showAlert(EZAlertType.WARNING, "Mohon Isi Nomor Pelanggan");
            return false;
        }
        return true;
    }

    @Override
    public void insertToTempSale(JSONObject pBillerResponse) throws SQLException {
        RecordEntry tMapTemp = new RecordEntry();
        // The product code is the inquiry request's modul followed by its biller, upper-cased, so
        // "mp" and "bpjs" give "MPBPJS". This needs inqRequest to still be set from the inquiry,
        // since clear() nulls it.
        tMapTemp.createEntry(Sale_Temp_Ppob.KODEPRODUK.get(), (inqRequest.getModul() + inqRequest.getBiller()).toUpperCase());
        tMapTemp.createEntry(Sale_Temp_Ppob.NAMAPRODUK.get(), "BPJS");
        tMapTemp.createEntry(Sale_Temp_Ppob.QTY.get(), "1");
        // Quantity is fixed at 1, and both price and selling price are the response "totaltag"
        // text.
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA.get(), pBillerResponse.get("totaltag").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA_JUAL.get(), pBillerResponse.get("totaltag").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.FLAG.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.TRANDATE.get(), EZDate.SQLDATETIME.today());
        // The whole biller response is stored as escaped JSON text in the detail column.
        tMapTemp.createEntry(Sale_Temp_Ppob.DETAIL.get(), escape(pBillerResponse.toString()));
        insertToSaleTemp(tMapTemp);
    }

}
