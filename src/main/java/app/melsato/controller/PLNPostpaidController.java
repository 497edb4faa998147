/*
 * Runs a JavaFX form that looks up a bill by customer number, shows its details and records it,
 * then pays it and handles the biller's reply. A config flag chooses, on each call, whether
 * requests go to a gateway path or to the local BillerJSONMessageHandler. A reply with rc "0000"
 * fills the on-screen rows and the receipt body, and inserts a table row with flag "0". Payment
 * reuses the stored inquiry and amount. It then sets that row's flag to "1" (paid), "2" (still
 * pending after advice retries) or "3" (failed). The three static fields carry that state from
 * performInquiry to perfomPayment, so an inquiry must succeed before a payment can be sent, and
 * clear() wipes that state again.
 */
package app.melsato.controller;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.plnpospaid.PLNPostPaidAdviceRequest;
import app.melsato.controller.message.plnpospaid.PLNPostPaidPaymentRequest;
import app.melsato.controller.message.plnpospaid.PLNPostpaidInquiryRequest;
import app.melsato.table.Pln_Pospaid_Tranmain;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;
import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONException;
import org.json.JSONObject;

public class PLNPostpaidController extends General implements Initializable {
/**
 * Billed total from the last successful inquiry, sent with the payment request; clear() sets it
 * back to zero. Being static, it is shared by every instance of this controller.
 */
private static BigDecimal amount;
/**
 * Last inquiry request; null means there is no inquiry to pay. perfomPayment checks it, sendAdvice
 * wraps it, and insertToTempsale and setFooter read it after a payment.
 */
private static PLNPostpaidInquiryRequest inqRequest;
/**
 * Primary key of the table row written by insertToTranmain. Every later flag update selects its
 * row with this value in the WHERE clause.
 */
private static String mUUIDString;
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
    

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: sizing and cursors first, then the key and button wiring, then the reset.
        // Any exception is logged instead of thrown, so the form still opens.
        try{
         setToolTip();
        setButtonListener();
        initializeState();
        }catch(Exception e)
        {
            loggingerror(e);
        }
    }  
    
  
      @Override
    public void initializeState() {
     // clear() only queues its reset on the FX thread, so fields and state change after this
     // method returns, not during it.
     super.initializeState();
     
      clear();
    }
    
    @Override
    public void setButtonListener() {
    // Deferred through runLater so focus is requested from the FX event queue and not during
    // setup.
    Platform.runLater(()->txt_idpel.requestFocus());
    // Enter in the customer-number field fires the check button, the same path as a click.
    txt_idpel.setOnAction((evt)->btn_cek.fire());
    btn_clear.setOnAction((evt)->clear());
    initButtonWirhLoading(btn_cek, "INQ");
    initButtonWirhLoading(btn_bayar,"PAY");
   // Enter on the pay button fires it. Tab moves focus to the clear button, and that focus request
   // is also queued with runLater.
   btn_bayar.setOnKeyPressed((KeyEvent evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_bayar.fire();
            }
            if(evt.getCode() == KeyCode.TAB)
                     {
                        Platform.runLater(()->btn_clear.requestFocus());
                     }
        });
             btn_clear.setOnKeyPressed((KeyEvent evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_clear.fire();
            }
            });
    }

    @Override
    public void perfomPayment() throws SQLException,Exception {
        // Without a stored inquiry, nothing is sent: the user is warned and focus goes back to the
        // customer-number field.
        if(inqRequest != null)
            {
               // The gateway flag is read again on every payment, so a config change applies to
               // the next request. The path is read in both modes but is used only in the gateway
               // branch.
               boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
               String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "pay-postpaid-path");
                String comand="PAY";
                String modul="PLN";
                PLNPostPaidPaymentRequest payReq;
                JSONObject tResp;
                if(isTogateway)
                {
                     payReq = new PLNPostPaidPaymentRequest(comand,modul,isTogateway);
                     payReq.setInqReq(inqRequest);
                     payReq.setAmount(amount);
                     tResp = new BillerJSONMessageHandler().sendRequestToGateway(payReq.getJsonMessage(),tPath,payReq.getModul());
                }else
                {
                     payReq = new PLNPostPaidPaymentRequest(comand,modul);
                     payReq.setInqReq(inqRequest);
                     payReq.setAmount(amount);
                     tResp = new BillerJSONMessageHandler().handlePaymentRequest(payReq);
                }
                   
                         // A null reply only resets the form. The table row keeps flag "0" because
                         // no update runs.
                         if (tResp != null) {
                    if (tResp.getString("rc").equals("0000")) {
                        String tInfo1 = tResp.getString("info1");
                        String tInfo2 = tResp.getString("info2");
                        // info1 and info2 are word-wrapped into the receipt before the row is
                        // updated. updateSuccessTranmain then adds the temp-sale entry and the
                        // footer.
                        addInfo(tInfo1,tInfo2);
                        updateSuccessTranmain(tResp);
                       // The INFO row is added through runLater, so it is queued ahead of the
                       // reset that initializeState queues below.
                       Platform.runLater(() -> {
                        try{
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        getmItemListController().getTxt_label().setText("INFO");
                        getmItemListController().getTxt_value().setText(tInfo1 +"\n"+ tInfo2);
                        }catch(IOException ex){
                            SystemLog.getLogger().writeLog(LogType.ERROR,"Error Ad Info on Success Payment"+getStackTraceString(ex));
                        }
                    });
                        showAlert(EZAlertType.INFO, "Pembayaran Berhasil\n"+tResp.getString("rcm"));
                      initializeState();
                    }else if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063")||tResp.getString("rc").equals("0005")) {
                        // pending response: retry with advice up to three times
                        int index=0;
                        boolean success = false;
                        // Trace: an advice with rc "0000" sets success and ends the loop. Three
                        // failed advices give index 0→1→2→3, with a 3000 ms pause after each one,
                        // including the third. The worst case is three calls and nine seconds of
                        // sleep on the calling thread.
                        while(index < 3 && !success)
                        {
                            tResp = sendAdvice(inqRequest);
                             if(tResp.getString("rc").equals("0000"))
                             {
                                 index = 3;
                                 success = true;
                             }else
                             {
                                 index ++;
                                 success = false;
                             }
                             if(!success)
                                 try{
                                     Thread.sleep(3000);
                                 }catch(InterruptedException ex){}
                        }
                        if(success)
                        {
                            String tInfo1 = tResp.getString("info1");
                            String tInfo2 = tResp.getString("info2");
                            addInfo(tInfo1,tInfo2);
                            updateSuccessTranmain(tResp);
                            // After an advice succeeds, the alert shows the reply's "text" field,
                            // not "rcm" as on a direct success.
                            showAlert(EZAlertType.INFO, "Transaksi Berhasil\n"+tResp.getString("text"));
                            initializeState();
                        }else
                        {
                            // Flag "2" marks the row as unresolved. updateUnsuccessTranmain still
                            // writes the temp-sale entry and the footer for that flag.
                            updateUnsuccessTranmain(tResp, "2");
                            showAlert(EZAlertType.WARNING, "Transaksi gagal/pending dari biller!\n Lakukan cek manual atau hubungi Helpdesk ");
                           initializeState();
                        }
                       
                    } else {
                        // When the rc contains "EZ", the table row is left untouched. Any other rc
                        // marks it with flag "3", and neither case shows an alert here.
                        if(!tResp.getString("rc").contains("EZ"))
                            updateUnsuccessTranmain(tResp, "3");
                        initializeState();
                    }
                } else {
                    initializeState();
                }
            }else
            {
                showAlert(EZAlertType.WARNING, "Data inquiry kosong!,");
               Platform.runLater(()->txt_idpel.requestFocus());
            }
    }

    private void addInfo(String ... info) {
                // Each string gets a break line before the block and one after it, all in the
                // receipt body.
                addBodyStruk(Receipt.ROW.breakLine());
                for(String string:info)
                {
                     // The split is on single spaces, so two spaces in a row give an empty word,
                     // which still counts toward the row length.
                     String[] tListString = string.split(" ");
                    String tLine="";
                    int index =0;
                    for(String val :tListString)
                    {
                        // The length test ignores the trailing space. Example with mPaperSize 10
                        // and "alpha beta gamma": "alpha" fits, giving "alpha ". Then "alpha" plus
                        // "beta" is 10 characters, not under 10, so "alpha " is flushed and "beta "
                        // starts the next row. The last word "gamma" fits and is appended, giving
                        // "beta gamma" as the second row; a last word that does not fit gets a row
                        // of its own. A single word longer than mPaperSize is never split.
                        if((tLine.concat(val)).length() < mPaperSize && index < tListString.length -1)
                        {
                            tLine = tLine.concat(val)+" ";
                        }else
                        {
                            // The last word is appended to the current row and flushed, so no text
                            // is left unprinted; when it does not fit, the row goes out first.
                            if(index ==  tListString.length -1)
                            {
                                if(!tLine.isEmpty() && tLine.concat(val).length() > mPaperSize)
                                {
                                    addBodyStruk(Receipt.ROW.create(tLine, mPaperSize, ReceiptAligment.CENTER));
                                    tLine = "";
                                }
                                tLine = tLine.concat(val);
                            }
                            addBodyStruk(Receipt.ROW.create(tLine, mPaperSize, ReceiptAligment.CENTER));
                            // After a flush, the word that did not fit starts the next row with
                            // its trailing space. After the last word the row is emptied, ready
                            // for the next string.
                            tLine = index == tListString.length -1 ? "" : val+" ";
                        }
                        index ++;
                    }
                }
                addBodyStruk(Receipt.ROW.breakLine());
    }

    @Override
    public void performInquiry()  throws SQLException,Exception{
              // Every call builds a new inquiry request and replaces the stored one at once. A
              // failed or null reply then calls initializeState, whose queued clear sets it back
              // to null.
              boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
                String comand="INQ";
                String modul="PLN";
                JSONObject resp;
                if(isTogateway)
                {
                    inqRequest = new PLNPostpaidInquiryRequest(comand,modul,isTogateway);
                    inqRequest.setIdpel(txt_idpel.getText());
                    // The inquiry is sent with detail switched off.
                    inqRequest.setDetail(false);
                    String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "inq-postpaid-path");
                     resp = new BillerJSONMessageHandler().sendRequestToGateway(inqRequest.getJsonMessage(),tPath,inqRequest.getModul());
                }else
                {
                    inqRequest = new PLNPostpaidInquiryRequest(comand,modul);
                    inqRequest.setIdpel(txt_idpel.getText());
                    inqRequest.setDetail(false);
                     resp = new BillerJSONMessageHandler().handleInquiryRequest(inqRequest);
                }
              
                if(resp != null)
                {
                    if(resp.getString("rc").equals("0000"))
                    {
                        // All display, receipt and database work runs later on the FX thread, so
                        // this method returns before any field is shown.
                        Platform.runLater(()->{
                            try{
                                v_value.getChildren().clear();
                                // Only in gateway mode is the reply's trxid stored into the
                                // inquiry, so the later payment and advice requests carry it.
                                if(isTogateway)
                                inqRequest.setTrxid(resp.getString("trxid"));
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tRefnum = resp.getString("refnum");
                                getmItemListController().getTxt_label().setText("REFNUM");
                                getmItemListController().getTxt_value().setText(tRefnum);
                                 String[] tSplitRef = new String[2];
                                 // A refnum longer than mPaperSize - 10 is cut into two receipt
                                 // rows. With mPaperSize 32 the limit is 22: a 30-character refnum
                                 // puts 22 characters on the "Refnum" row and 8 on a row labelled
                                 // " ". The second piece is never cut again.
                                 if(tRefnum.length() > mPaperSize -10)
                                   {
                                       tSplitRef[0] = tRefnum.substring(0, mPaperSize - 10);
                                     tSplitRef[1] = tRefnum.substring(mPaperSize - 10, tRefnum.length());
                                       addBodyStruk("Refnum", tSplitRef[0], true);
                                       addBodyStruk(" ", tSplitRef[1], false);
                                   }else
                                       addBodyStruk("Refnum", tRefnum, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tSubid = resp.getString("subid");
                                getmItemListController().getTxt_label().setText("SUBID");
                                getmItemListController().getTxt_value().setText(tSubid);
                                addBodyStruk("Sub id", tSubid, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tNama= resp.getString("nama");
                                String[] tsplitnama = new String[2];
                                getmItemListController().getTxt_label().setText("NAMA");
                                getmItemListController().getTxt_value().setText(tNama);
                                // The name is split by the same rule as the refnum: the first
                                // mPaperSize - 10 characters go on the "Nama" row and the rest go
                                // on one continuation row.
                                if(tNama.length() > mPaperSize -10)
                                   {
                                     tsplitnama[0] = tNama.substring(0, mPaperSize - 10);
                                     tsplitnama[1] = tNama.substring(mPaperSize - 10, tNama.length());
                                       addBodyStruk("Nama", tsplitnama[0], true);
                                       addBodyStruk(" ", tsplitnama[1], false);
                                   }else
                                    addBodyStruk("Nama", tNama, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tBln = resp.getString("bulan");
                                getmItemListController().getTxt_label().setText("BULAN");
                                getmItemListController().getTxt_value().setText(tBln);
                                addBodyStruk("Bulan", tBln, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tBlth = resp.getString("blth");
                                getmItemListController().getTxt_label().setText("BLTH");
                                getmItemListController().getTxt_value().setText(tBlth);
                                addBodyStruk("Blth", tBlth, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                String tTarif= resp.getString("tarif");
                                getmItemListController().getTxt_label().setText("TARIF");
                                getmItemListController().getTxt_value().setText(tTarif);
                                addBodyStruk("Tarif", tTarif, true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                // The trxid goes to the screen only; the receipt gets no row for
                                // it.
                                String tTrxID= resp.getString("trxid");
                                getmItemListController().getTxt_label().setText("TRANS ID");
                                getmItemListController().getTxt_value().setText(tTrxID);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                double tAdm = resp.getDouble("admin");
                                getmItemListController().getTxt_label().setText("ADMIN");
                                getmItemListController().getTxt_value().setText(formatRupiah(tAdm));
                                addBodyStruk("Admin", formatRupiah(tAdm), true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                double tTag = resp.getDouble("tagihan");
                                getmItemListController().getTxt_label().setText("TAGIHAN");
                                getmItemListController().getTxt_value().setText(formatRupiah(tTag));
                                addBodyStruk("Tagihan", formatRupiah(tTag), true);
                                
                                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                                double tTot = resp.getDouble("total");
                                // The total is read as a double and wrapped in BigDecimal. A
                                // whole-number total such as 152500 converts exactly.
                                amount = new BigDecimal(resp.getDouble("total"));
                                getmItemListController().getTxt_label().setText("TOTAL");
                                getmItemListController().getTxt_value().setText(formatRupiah(tTot));
                                addBodyStruk("Total", formatRupiah(tTot), true);
                                // Inserted only after every field has been read and shown. A
                                // missing key throws before the row exists, leaving mUUIDString
                                // pointing at the previous transaction.
                                insertToTranmain(resp);
                                // The details panel becomes visible and focus moves to pay only
                                // after the row has been inserted.
                                v_content.setVisible(true);
                                 txt_idpel.setText("");
                                 btn_bayar.requestFocus();
                            }catch(IOException|SQLException|JSONException ex)
                            {
                                // IO, SQL and JSON errors are logged and the form is reset. Other
                                // runtime exceptions are not caught here.
                                loggingerror(ex);
                                initializeState();
                            }
                        });
                    }else
                    {
                        initializeState();
                    }
                    
                }else
                    initializeState();
               
                
    }

   private JSONObject sendAdvice(PLNPostpaidInquiryRequest inq){
        // Uses the same gateway switch as inquiry and payment. Gateway mode reads the
        // "adv-postpaid-path" entry and calls sendAdvRequestToGateway.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        PLNPostPaidAdviceRequest advReq;
        JSONObject tResp;
        if(isTogateway){
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-postpaid-path");
             // Each retry builds a fresh advice request around the same stored inquiry.
             advReq = new PLNPostPaidAdviceRequest("ADV","PLN",isTogateway);
            advReq.setInqReq(inq);
             tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(advReq.getJsonMessage(),tPath,advReq.getModul());
        }else
        {
             advReq = new PLNPostPaidAdviceRequest("ADV","PLN");
        advReq.setInqReq(inq);
          tResp = new BillerJSONMessageHandler().handleAdviceRequest(advReq);
        }
         return tResp;
    }

    private void insertToTranmain(JSONObject pRespBiller) throws SQLException,JSONException{
     RecordEntry tMap = new RecordEntry();
     // A new UUID is made on every successful inquiry. It replaces the key of any earlier row that
     // was never paid.
     mUUIDString = UUID.randomUUID().toString();
     tMap.createEntry(Pln_Pospaid_Tranmain.TRANID.get(), mUUIDString);
     tMap.createEntry(Pln_Pospaid_Tranmain.TRANDATE.get(), EZDate.SQLDATETIME.today());
     tMap.createEntry(Pln_Pospaid_Tranmain.SUBID.get(), pRespBiller.getString("subid"));
     tMap.createEntry(Pln_Pospaid_Tranmain.NAMA.get(), escape(pRespBiller.getString("nama")));
     tMap.createEntry(Pln_Pospaid_Tranmain.TARIF.get(), pRespBiller.getString("tarif"));
     tMap.createEntry(Pln_Pospaid_Tranmain.BULAN.get(), pRespBiller.getString("bulan"));
     tMap.createEntry(Pln_Pospaid_Tranmain.BTLH.get(), pRespBiller.getString("blth"));
     // Numeric fields are stored as their JSON text via get().toString(), so the table holds the
     // reply's own number format.
     tMap.createEntry(Pln_Pospaid_Tranmain.ADMIN.get(), pRespBiller.get("admin").toString());
     // denda and ppn are optional in the reply; if either key is missing, "0" is stored.
     tMap.createEntry(Pln_Pospaid_Tranmain.DENDA.get(), pRespBiller.has("denda")?pRespBiller.get("denda").toString() : "0");
     tMap.createEntry(Pln_Pospaid_Tranmain.PPN.get(), pRespBiller.has("ppn")?pRespBiller.get("ppn").toString() : "0");
     tMap.createEntry(Pln_Pospaid_Tranmain.TAGIHAN.get(), pRespBiller.get("tagihan").toString());
     tMap.createEntry(Pln_Pospaid_Tranmain.TOTAL.get(), pRespBiller.get("total").toString());
     tMap.createEntry(Pln_Pospaid_Tranmain.TRXID.get(), pRespBiller.getString("trxid"));
     tMap.createEntry(Pln_Pospaid_Tranmain.REFNUM.get(), pRespBiller.getString("refnum"));
     // Flag "0" marks an inquired, unpaid row. perfomPayment later changes it to "1", "2" or "3".
     tMap.createEntry(Pln_Pospaid_Tranmain.FLAG.get(), "0");
     // The whole inquiry reply is kept as the stream. Payment and advice updates overwrite it with
     // their own reply.
     tMap.createEntry(Pln_Pospaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
     insertToDatabase(tMap, Pln_Pospaid_Tranmain.TABLENAME.get());
    }

    private void updateSuccessTranmain(JSONObject pRespBiller) throws SQLException,JSONException{
        RecordEntry tMap = new RecordEntry();
        // The success update stamps the paid time, sets flag "1" and replaces the stream with the
        // payment or advice reply.
        tMap.createEntry(Pln_Pospaid_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pln_Pospaid_Tranmain.FLAG.get(), "1");
        tMap.createEntry(Pln_Pospaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Pospaid_Tranmain.TABLENAME.get(), Pln_Pospaid_Tranmain.TRANID.get()+"='"+mUUIDString+"'");
        // Needs inqRequest to still be set. That holds here, because clear() nulls it only later,
        // from the FX queue.
        insertToTempsale(pRespBiller);
        setFooter(inqRequest);
    }

    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag)throws SQLException,JSONException {
         RecordEntry tMap = new RecordEntry();
         tMap.createEntry(Pln_Pospaid_Tranmain.FLAG.get(), flag);
         // When the reply is null, only the flag changes and the stored stream stays as it was.
         if(pRespBiller != null)
            tMap.createEntry(Pln_Pospaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        updateToDatabase(tMap, Pln_Pospaid_Tranmain.TABLENAME.get(), Pln_Pospaid_Tranmain.TRANID.get()+"='"+mUUIDString+"'");
        // Only flag "2" also writes a temp-sale entry and a footer. For this flag the reply must
        // be non-null, because insertToTempsale reads its "total".
        if(flag.equals("2"))
        {
         insertToTempsale(pRespBiller);
         setFooter(inqRequest);
        }
    }

    private void insertToTempsale(JSONObject pRespBiller) throws SQLException{
        RecordEntry tMapTemp = new RecordEntry();
        // The product code comes from the inquiry's module, which is "PLN" as built in
        // performInquiry.
        tMapTemp.createEntry(Sale_Temp_Ppob.KODEPRODUK.get(), inqRequest.getModul());
        tMapTemp.createEntry(Sale_Temp_Ppob.NAMAPRODUK.get(), "PLN POSTPAID");
        tMapTemp.createEntry(Sale_Temp_Ppob.QTY.get(), "1");
        // Price and selling price are both the reply's total, for a quantity of one. The full
        // reply goes into the detail column.
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA.get(),  pRespBiller.get("total").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA_JUAL.get(),  pRespBiller.get("total").toString());
        tMapTemp.createEntry(Sale_Temp_Ppob.FLAG.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.TRANDATE.get(), EZDate.SQLDATETIME.today());
        tMapTemp.createEntry(Sale_Temp_Ppob.DETAIL.get(), escape(pRespBiller.toString()));
        insertToSaleTemp(tMapTemp);
    }

    @Override
    public boolean isValidForm() {
      // Only an exactly empty field is rejected; whitespace passes. The return value tells the
      // caller whether to go on.
      if (txt_idpel.getText().equals("")) {
            EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mohon Isi Nomor Pelanggan!", EZIcon.ICON_APPS);
            txt_idpel.requestFocus();
            return false;
        }
      return true;
    }

    @Override
    public void clear() {
        // All resets run in one queued task, so until it runs perfomPayment can still see the old
        // inquiry and amount.
        Platform.runLater(()->{
                   v_content.setVisible(false);
                   txt_idpel.setText("");
                   v_value.getChildren().clear();
                    txt_idpel.requestFocus();
                    inqRequest = null;
                    amount = BigDecimal.ZERO;
        });
    }

    @Override
    public void setToolTip() {
       // Sizes the root pane from the inherited width and height getters and sets hand cursors on
       // the three buttons.
       AnchorPane.setPrefWidth(getLebar());
         AnchorPane.setPrefHeight(getPanjang());
         btn_cek.setCursor(Cursor.HAND);
         btn_clear.setCursor(Cursor.HAND);
         btn_bayar.setCursor(Cursor.HAND);
    }

     @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
       throw  new UnsupportedOperationException("Not supported yet.");
    }
    
}
