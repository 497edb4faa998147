/*
 * Drives a prepaid electricity token sale screen. It lists denominations from the database, sends
 * an inquiry for the entered meter number, and shows and records the biller's reply. It then pays,
 * retries with advice when the reply is pending, and finalizes the stored row and the receipt.
 * Each denomination button starts a background service that calls performeInquiry; a successful
 * reply is rendered on the FX thread and inserted as a flag "0" row whose key is kept in
 * mUUIDString. perfomPayment depends on that earlier inquiry: it needs inqReq set and reuses
 * mHarga and mUUIDString, so later updates, the sale record and the receipt footer all target that
 * same row.
 */
package app.melsato.controller;

import app.melsato.controller.handler.AbstractHandler;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.plnprepaid.PlnPrepaidAdviceRequest;
import app.melsato.controller.message.plnprepaid.PlnPrepaidInquiryRequest;
import app.melsato.controller.message.plnprepaid.PlnPrepaidPaymentRequest;
import app.melsato.table.Pln_Prepaid_Tranmain;
import app.melsato.table.Plnprepaid_Denom_List;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;

import co.id.eazy.query.service.RecordEntry;
import co.id.eazy.system.config.SystemConfig;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

/**
 * Extends General, whose inherited helpers are used throughout: database access, receipt lines
 * through addBodyStruk, alerts, mPaperSize and the sub-controller getters. The overridden hooks
 * (initializeState, setButtonListener, clear, setToolTip, isValidForm and perfomPayment) are this
 * screen's implementations of them.
 */
public class PLNPrepaidController extends General implements Initializable {

    /**
     * The inquiry awaiting payment; null means there is none, and perfomPayment then shows a
     * warning instead of paying. It is set by performeInquiry, which the denomination service runs
     * off the FX thread, and nulled by clear on the FX thread. Being static, it is shared by every
     * instance of this controller.
     */
    private static PlnPrepaidInquiryRequest inqReq;
    /**
     * Biller price from the last stored inquiry reply, parsed in insertToTranmain. It is sent with
     * gateway payment and advice requests and written as the sale's HARGA; clear resets it to
     * zero.
     */
    private static BigDecimal mHarga;
    /**
     * Amount charged (nominal plus admin), set alongside mHarga and written as the sale's
     * HARGA_JUAL; clear does not reset it.
     */
    private static BigDecimal mTotal;

    /**
     * TRANID of the row inserted by the latest successful inquiry. Every later success, pending or
     * failed update matches on it, so a new inquiry re-points them to its own row.
     */
    private static String mUUIDString;
    @FXML
    private AnchorPane AnchorPane;

    @FXML
    private TextField txt_idpel;

    @FXML
    private VBox v_denom;

    @FXML
    private VBox v_content;

    @FXML
    private VBox v_value;

    @FXML
    private Button btn_bayar;

    @FXML
    private Button btn_batal;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Sizing and listeners are set before initializeState, whose clear and loadDenom only
        // queue their UI work on the FX thread. Any exception is logged rather than thrown back to
        // the FXML loader.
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
        super.initializeState();
        // Resets the inputs and the inquiry state first.
        clear();
        // Rebuilds the denomination buttons, because a displayed inquiry removes them from v_denom
        // and the next sale needs them.
        loadDenom();
    }

    @Override
    public void setButtonListener() {
        // Deferred to the FX event queue, so the focus request runs after the current
        // initialization pass.
        Platform.runLater(() -> {
            txt_idpel.requestFocus();
        });

        // The pay button's action is installed by the inherited initButtonWirhLoading with the
        // "PAY" key; only its keyboard handling is set in this method.
        initButtonWirhLoading(btn_bayar, "PAY");

        btn_batal.setOnAction((evt) -> {
            Optional<ButtonType> opt = EZSystem.showAllert(EZAlertType.CONFIRM, "Batalkan Transaksi ?", EZIcon.ICON_APPS);
            // Only OK resets the screen; dismissing the dialog leaves the inquiry and its
            // displayed details in place.
            if (opt.get() == ButtonType.OK) {
                initializeState();
            }
        });

        // Enter on the focused pay button triggers its action, and Tab sends focus to the cancel
        // button.
        btn_bayar.setOnKeyPressed((evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_bayar.fire();
            }
            if (evt.getCode() == KeyCode.TAB) {
                btn_batal.requestFocus();
            }
        });

        btn_batal.setOnKeyPressed((evt) -> {
            if (evt.getCode() == KeyCode.ENTER) {
                btn_batal.fire();
            }
        });

    }

    @Override
    public void clear() {
        // All resets are queued on the FX thread, so inqReq and mHarga change only when that
        // thread runs this task, not when clear returns.
        Platform.runLater(() -> {
            v_content.setVisible(false);
            txt_idpel.setText("");
            v_value.getChildren().clear();
            txt_idpel.requestFocus();
            // Clearing inqReq here is what blocks a second payment for the same inquiry.
            inqReq = null;
            mHarga = BigDecimal.ZERO;
        });
    }

    @Override
    public void setToolTip() {
        // The root pane takes its size from the inherited getLebar and getPanjang values, and both
        // buttons show a hand cursor.
        AnchorPane.setPrefWidth(getLebar());
        AnchorPane.setPrefHeight(getPanjang());
        btn_bayar.setCursor(Cursor.HAND);
        btn_batal.setCursor(Cursor.HAND);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Rebuilds the denomination grid on the FX thread from the denomination table, sorted by
     * NOMINAL ascending. Each button shows DENOM, carries NOMINAL as its node id, and gets an
     * inquiry listener bound to its DENOM text and ADMIN fee. An empty table leaves the grid
     * empty.
     */
    private void loadDenom() {
        Platform.runLater(() -> {
            try {
                v_denom.getChildren().clear();
                String tSQL = "SELECT * FROM " + Plnprepaid_Denom_List.TABLENAME.get() + " ORDER BY " + Plnprepaid_Denom_List.NOMINAL.get() + " ASC";
                ResultSet result = selectFromDatabase(tSQL);
                int index = 0;
                // five denom buttons per DenomList row
                while (result.next()) {
                    // index is the slot within the current panel, 0 to 4. A new DenomList panel is
                    // loaded at slot 0, and the following buttons are filled through
                    // getmDenomListCOntroler after that load. Example: seven rows give two panels,
                    // and the second has only its first two slots filled and made visible.
                    if (index == 0) {
                        v_denom.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/DenomList.fxml")));
                        getmDenomListCOntroler().hideAll();
                    }
                    switch (index) {
                        case 0:
                            getmDenomListCOntroler().getDenom_1().setText(result.getString(Plnprepaid_Denom_List.DENOM.get()));
                            // The node id holds the NOMINAL text, while the listener gets DENOM;
                            // performeInquiry strips commas from that DENOM text and uses the
                            // result as the nominal.
                            getmDenomListCOntroler().getDenom_1().setId(result.getString(Plnprepaid_Denom_List.NOMINAL.get()));
                            getmDenomListCOntroler().getDenom_1().setVisible(true);

                            // Each button gets its own Service instance, so inquiries started from
                            // different buttons run as separate objects.
                            setButtonDenomListener(
                                    getmDenomListCOntroler().getDenom_1(),
                                    result.getString(Plnprepaid_Denom_List.DENOM.get()),
                                    result.getDouble(Plnprepaid_Denom_List.ADMIN.get())
                            );
                            index++;
                            break;
                        case 1:
                            getmDenomListCOntroler().getDenom_2().setText(result.getString(Plnprepaid_Denom_List.DENOM.get()));
                            getmDenomListCOntroler().getDenom_2().setId(result.getString(Plnprepaid_Denom_List.NOMINAL.get()));
                            getmDenomListCOntroler().getDenom_2().setVisible(true);

                            setButtonDenomListener(
                                    getmDenomListCOntroler().getDenom_2(),
                                    result.getString(Plnprepaid_Denom_List.DENOM.get()),
                                    result.getDouble(Plnprepaid_Denom_List.ADMIN.get())
                            );
                            index++;
                            break;
                        case 2:
                            getmDenomListCOntroler().getDenom_3().setText(result.getString(Plnprepaid_Denom_List.DENOM.get()));
                            getmDenomListCOntroler().getDenom_3().setId(result.getString(Plnprepaid_Denom_List.NOMINAL.get()));
                            getmDenomListCOntroler().getDenom_3().setVisible(true);

                            setButtonDenomListener(
                                    getmDenomListCOntroler().getDenom_3(),
                                    result.getString(Plnprepaid_Denom_List.DENOM.get()),
                                    result.getDouble(Plnprepaid_Denom_List.ADMIN.get())
                            );
                            index++;
                            break;
                        case 3:
                            getmDenomListCOntroler().getDenom_4().setText(result.getString(Plnprepaid_Denom_List.DENOM.get()));
                            getmDenomListCOntroler().getDenom_4().setId(result.getString(Plnprepaid_Denom_List.NOMINAL.get()));
                            getmDenomListCOntroler().getDenom_4().setVisible(true);

                            setButtonDenomListener(
                                    getmDenomListCOntroler().getDenom_4(),
                                    result.getString(Plnprepaid_Denom_List.DENOM.get()),
                                    result.getDouble(Plnprepaid_Denom_List.ADMIN.get())
                            );
                            index++;
                            break;
                        case 4:
                            getmDenomListCOntroler().getDenom_5().setText(result.getString(Plnprepaid_Denom_List.DENOM.get()));
                            getmDenomListCOntroler().getDenom_5().setId(result.getString(Plnprepaid_Denom_List.NOMINAL.get()));
                            getmDenomListCOntroler().getDenom_5().setVisible(true);

                            setButtonDenomListener(
                                    getmDenomListCOntroler().getDenom_5(),
                                    result.getString(Plnprepaid_Denom_List.DENOM.get()),
                                    result.getDouble(Plnprepaid_Denom_List.ADMIN.get())
                            );
                            // After the fifth slot the counter wraps to 0, so the next row opens a
                            // new panel.
                            index = 0;
                            break;
                    }
                }
            } catch (SQLException | IOException ex) {
                loggingerror(ex);
            }
        });
    }

    /**
     * Fungsi ini untuk mengirim transaksi inquiry ke biller
     *
     * @throws SQLException
     */
    public void performeInquiry(String nominal, double admin) throws SQLException, IOException, Exception {
        // Thousands separators are removed, so a label such as "20,000" is sent as "20000"; other
        // characters pass through unchanged.
        String nominalnya = nominal.replace(",", "");
        // The same flag selects the matching route in perfomPayment and sendAdvice, which each
        // read it again.
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        JSONObject resp;

        // The gateway request is built with the extra flag and posted to the configured
        // inq-prepaid-path with the request's modul. The direct route hands the request object to
        // handleInquiryRequest. Both fill MSN from the meter field and use the comma-free nominal.
        if (isTogateway) {
            //gateway inquiry
            inqReq = new PlnPrepaidInquiryRequest("INQ", "PRE", isTogateway);
            inqReq.setMSN(txt_idpel.getText());
            inqReq.setNominal(nominalnya);
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "inq-prepaid-path");
            resp = new BillerJSONMessageHandler().sendRequestToGateway(inqReq.getJsonMessage(), tPath, inqReq.getModul());
        } else {
            //direct inquiry
            inqReq = new PlnPrepaidInquiryRequest("INQ", "PRE");
            inqReq.setMSN(txt_idpel.getText());
            inqReq.setNominal(nominalnya);
            resp = new BillerJSONMessageHandler().handleInquiryRequest(inqReq);

        }
        // A null reply, or any rc other than "0000", resets the screen without storing anything;
        // only a success reaches the display and database work below.
        if (resp != null) {
            if (resp.getString("rc").equals("0000")) {//success
                // Display, receipt and insert work runs on the FX thread because it touches nodes.
                // This method returns once that work is queued, not when it completes.
                Platform.runLater(() -> {
                    try {

                        //create display json
                        v_value.getChildren().clear();

                        // Copying the gateway's transaction id into inqReq means the payment and
                        // advice requests, which are built from inqReq, hold that id.
                        if (isTogateway) {
                            inqReq.setTrxid(resp.getString("trxid"));
                        }

                        //json to display
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        String tRefnum = resp.getString("refnum");
                        getmItemListController().getTxt_label().setText("REFNUM");
                        getmItemListController().getTxt_value().setText(tRefnum);

                        // Values longer than mPaperSize - 10 characters are split at that index
                        // onto two receipt lines, the second with a blank label. Example: with
                        // mPaperSize 32, a 30-character refnum prints its first 22 characters,
                        // then the remaining 8. The second part always takes the whole remainder,
                        // however long.
                        String[] tSplitRef = new String[2];
                        if (tRefnum.length() > mPaperSize - 10) {

                            tSplitRef[0] = tRefnum.substring(0, mPaperSize - 10);
                            tSplitRef[1] = tRefnum.substring(mPaperSize - 10, tRefnum.length());


                            addBodyStruk("Refnum", tSplitRef[0], true);
                            addBodyStruk(" ", tSplitRef[1], false);
                        } else {
                            addBodyStruk("Refnum", tRefnum, true);
                        }
                        //recipt
                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        String tSubid = resp.getString("subid");
                        getmItemListController().getTxt_label().setText("SUBID");
                        getmItemListController().getTxt_value().setText(tSubid);
                        addBodyStruk("Sub id", tSubid, true);


                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        String tNama = resp.getString("nama");

                        String[] tsplitnama = new String[2];

                        getmItemListController().getTxt_label().setText("NAMA");
                        getmItemListController().getTxt_value().setText(tNama);
                        // Uses the same split as the refnum: NAMA is shown whole on screen but
                        // printed on two receipt lines when it exceeds mPaperSize - 10 characters.
                        if (tNama.length() > mPaperSize - 10) {

                            tsplitnama[0] = tNama.substring(0, mPaperSize - 10);
                            tsplitnama[1] = tNama.substring(mPaperSize - 10, tNama.length());

                            addBodyStruk("Nama", tsplitnama[0], true);
                            addBodyStruk(" ", tsplitnama[1], false);

                        } else {
                            addBodyStruk("Nama", tNama, true);
                        }

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        String tTarif = resp.getString("tarif");
                        getmItemListController().getTxt_label().setText("TARIF");
                        getmItemListController().getTxt_value().setText(tTarif);
                        addBodyStruk("Tarif", tTarif, true);

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        // The transaction id is shown on screen only; it gets no receipt line.
                        String tTrxID = resp.getString("trxid");
                        getmItemListController().getTxt_label().setText("TRANS ID");
                        getmItemListController().getTxt_value().setText(tTrxID);

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        // unsold is read as an int, so a non-integer value throws JSONException;
                        // the catch below logs it and resets the screen.
                        int tUnsold = resp.getInt("unsold");
                        getmItemListController().getTxt_label().setText("UNSOLD");
                        getmItemListController().getTxt_value().setText("" + tUnsold);
                        addBodyStruk("Unsold", tUnsold + "", true);

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        String tDenomunsold = resp.getString("denomunsold");
                        getmItemListController().getTxt_label().setText("DENOM UNSOLD");
                        getmItemListController().getTxt_value().setText(tDenomunsold);

                        addBodyStruk("Unsold", tDenomunsold, true);

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        // The biller's nominal is used when present; otherwise the comma-free
                        // button value is parsed, so a non-numeric label throws here and resets
                        // the screen.
                        double tNominal = resp.has("nominal") ? resp.getDouble("nominal") : Double.valueOf(nominalnya);

                        getmItemListController().getTxt_label().setText("NOMINAL");
                        getmItemListController().getTxt_value().setText(formatRupiah(tNominal));

                        addBodyStruk("Nominal", formatRupiah(tNominal), true);

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        getmItemListController().getTxt_label().setText("ADMIN");
                        getmItemListController().getTxt_value().setText(formatRupiah(admin));

                        //=======================
                        v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                        // Total is the nominal plus the denomination's admin fee; for example
                        // 20000 + 2500 = 22500. It is shown, printed and stored as TOTAL.
                        double tTotal = tNominal + admin;
                        getmItemListController().getTxt_label().setText("TOTAL");
                        getmItemListController().getTxt_value().setText(formatRupiah(tTotal));

                        //bottom receipt
                        //=============================
                        addBodyStruk(Receipt.ROW.create(
                                "-",
                                mPaperSize,
                                ReceiptAligment.CENTER,
                                "-")
                        );

                        // Admin and total are printed after a dash row built at full paper width.
                        addBodyStruk("Adm", formatRupiah(admin), true);
                        addBodyStruk("Total", formatRupiah(tTotal), true);

                        // The row is inserted before the pay button is enabled, so a payment
                        // started from this screen finds that row's TRANID in mUUIDString. If the
                        // insert throws, the catch resets the screen instead.
                        insertToTranmain(resp, admin, tTotal);

                        v_content.setVisible(true);
                        txt_idpel.setText("");
                        // Denomination buttons are removed while an inquiry is displayed, so no
                        // other inquiry can replace inqReq before paying or cancelling;
                        // initializeState brings them back.
                        v_denom.getChildren().clear();
                        btn_bayar.disableProperty().setValue(false);
                        btn_bayar.requestFocus();
                    } catch (Exception e) {
                        loggingerror(e);
                        initializeState();
                    }
                });

            } else {
                initializeState();
            }
        } else {
            initializeState();
        }
    }

    /**
     * Appends KWH, TOKEN and INFO rows from a successful payment reply to the displayed details on
     * the FX thread. It is called only for a direct success; a successful advice updates the
     * database and receipt but adds none of these rows. A missing key throws JSONException, which
     * this block does not catch.
     */
    private void addInfoSuccessPayment(JSONObject tResp) {
        Platform.runLater(() -> {
            try {
                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                String tkwh = tResp.getString("jmlkwh");
                getmItemListController().getTxt_label().setText("KWH");
                getmItemListController().getTxt_value().setText(tkwh);

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                String tToken = tResp.getString("token");
                getmItemListController().getTxt_label().setText("TOKEN");
                getmItemListController().getTxt_value().setText(tToken);

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                String tInfo = tResp.getString("info");

                getmItemListController().getTxt_label().setText("INFO");
                getmItemListController().getTxt_value().setText(tInfo);
            } catch (IOException ex) {
                loggingerror(ex);
                initializeState();
            }
        });
    }

    /**
     * Word-wraps each string onto centred receipt lines between two break lines. Words are added
     * while the line stays shorter than mPaperSize, and the last word is always flushed, on a line
     * of its own when it does not fit. A single word longer than the paper is printed as is.
     */
    private void addInfo(String... info) {

        // The wrapped block is framed by one break line before the first string and one after the
        // last.
        addBodyStruk(Receipt.ROW.breakLine());

        for (String string : info) {
            // Splits on single spaces, so repeated spaces yield empty words that still add a space
            // to the line.
            String[] tListString = string.split(" ");
            String tLine = "";
            int index = 0;
            for (String val : tListString) {
                // The line is printed before the current word is added unless this is the last
                // word. That word then starts the next line.
                if (!(tLine.concat(val).length() < mPaperSize && index < tListString.length - 1)) {
                    // For the last word, it joins the pending line when both fit within
                    // mPaperSize; otherwise the pending line is printed alone first. Trace with
                    // mPaperSize 10 and "aa bbb cccc dd": "aa bbb " builds up; adding "cccc" would
                    // reach 11, so "aa bbb " is printed and "cccc " starts the next line; the last
                    // word then gives "cccc dd" (7), printed as the second line.
                    if (index == tListString.length - 1) {
                        if (!tLine.isEmpty() && tLine.concat(val).length() > mPaperSize) {
                            addBodyStruk(Receipt.ROW.create(tLine, mPaperSize, ReceiptAligment.CENTER));
                            tLine = "";
                        }
                        tLine = tLine.concat(val);
                    }
                    addBodyStruk(Receipt.ROW.create(tLine, mPaperSize, ReceiptAligment.CENTER));
                    // After the last word the line is emptied so the next string starts fresh;
                    // otherwise the word that did not fit opens the new line.
                    tLine = index == tListString.length - 1 ? "" : val + " ";
                } else {
                    tLine = tLine.concat(val) + " ";
                }
                index++;
            }
        }
        addBodyStruk(Receipt.ROW.breakLine());
    }

    /**
     * Fungsi ini untuk mengirim transaksi payment ke biller
     *
     * @throws SQLException
     * @throws java.lang.Exception
     */
    @Override
    public void perfomPayment() throws SQLException, Exception {
        // Payment runs only after a stored inquiry; without one, the user is warned and focus
        // returns to the meter field.
        if (inqReq != null) {

            boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "pay-prepaid-path");
            JSONObject tResp;

            if (isTogateway) {
                //gateway payment
                PlnPrepaidPaymentRequest payReq = new PlnPrepaidPaymentRequest("PAY", "PRE", isTogateway);
                // The gateway request also carries mHarga from the stored inquiry; the direct
                // request is built from inqReq alone.
                payReq.setInquiryReq(inqReq, mHarga);
                tResp = new BillerJSONMessageHandler().sendRequestToGateway(payReq.getJsonMessage(), tPath, payReq.getModul());
            } else {
                //direct payment
                PlnPrepaidPaymentRequest payReq = new PlnPrepaidPaymentRequest("PAY", "PRE");
                payReq.setInquiryReq(inqReq);
                tResp = new BillerJSONMessageHandler().handlePaymentRequest(payReq);
            }
            // A null reply resets the screen without touching the stored row, which keeps flag
            // "0".
            if (tResp != null) {
                // rc "0000" marks the row paid with flag "1", adds the token details and receipt
                // lines, shows the biller's text and resets the screen.
                if (tResp.getString("rc").equals("0000")) {
                    //successfully

                    addInfoSuccessPayment(tResp);

                    //update ke database sukses
                    updateSuccessTranmain(tResp);

                    showAlert(EZAlertType.INFO, "Transaksi Berhasil\n" + tResp.getString("text"));

                    initializeState();
                } else if (tResp.getString("rc").equals("0068") || tResp.getString("rc").equals("0063") || tResp.getString("rc").equals("0005")) {
                    //perform advice 
                    int index = 0;
                    // rc "0068", "0063" and "0005" are treated as pending: advice is sent up to
                    // three times and stops at the first "0000".
                    boolean success = false;

                    while (index < 3 && !success) {
                        // sendAdvice never returns null: with no reply the handler builds rc
                        // "0068".
                        tResp = sendAdvice(inqReq);
                        if (tResp.getString("rc").equals("0000")) {
                            //advice success
                            index = 3;
                            success = true;
                        } else {
                            index++;
                            success = false;
                        }

                        // Each failed attempt, the third included, is followed by a 3-second
                        // pause, so three failures add about 9 seconds while the calling thread is
                        // blocked. An interrupt only cuts that pause short.
                        if (!success) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ex) {
                            }
                        }
                    }

                    // A successful advice reply is stored like a direct success, with flag "1",
                    // the token, the receipt lines and the sale record.
                    if (success) {
                        //update ke database sukses dari advice
                        updateSuccessTranmain(tResp);

                        showAlert(EZAlertType.INFO, "Transaksi Berhasil\n" + tResp.getString("text"));

                        initializeState();

                    } else {
                        //update ke database pending dari advice
                        updateUnsuccessTranmain(tResp, "2");

                        // After three failed advice attempts the row gets flag "2" and the last
                        // advice reply, and updateUnsuccessTranmain also records the sale and
                        // receipt footer for that flag.
                        showAlert(EZAlertType.WARNING, "Transaksi gagal/pending dari biller!\n Lakukan cek manual atau hubungi Helpdesk ");

                        initializeState();
                    }
                } else {
                    //gagal langsung update flag = 3
                    if (!tResp.getString("rc").contains("EZ")) {
                        // Any other rc is a failure and gets flag "3", except codes containing
                        // "EZ", which leave the row at flag "0". The screen resets in both cases
                        // with no alert from this method.
                        updateUnsuccessTranmain(tResp, "3");
                    }
                    initializeState();
                }
            } else {
                initializeState();
            }
        } else {
            EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Data inquiry kosong!,", EZIcon.ICON_APPS);
            txt_idpel.requestFocus();
        }

    }

    /**
     * Stores the inquiry as a new tranmain row keyed by a fresh random UUID with flag "0", and
     * captures mHarga and mTotal for the payment. Admin, unsold, denomunsold and harga are read
     * with get and turned to text, so numeric or string values both work; any missing key throws
     * JSONException before anything is inserted.
     */
    private void insertToTranmain(JSONObject pRespBiller, double admin, double total) throws SQLException, Exception {
        RecordEntry tMap = new RecordEntry();

        // A new id for each inquiry means repeated inquiries create separate rows, and only the
        // latest is updated later.
        mUUIDString = UUID.randomUUID().toString();

        tMap.createEntry(Pln_Prepaid_Tranmain.TRANID.get(), mUUIDString);
        tMap.createEntry(Pln_Prepaid_Tranmain.TRANDATE.get(), EZDate.SQLDATETIME.today());

        //biller response
        tMap.createEntry(Pln_Prepaid_Tranmain.SUBID.get(), pRespBiller.getString("msn"));
        tMap.createEntry(Pln_Prepaid_Tranmain.NAMA.get(), escape(pRespBiller.getString("nama")));
        tMap.createEntry(Pln_Prepaid_Tranmain.TARIF.get(), pRespBiller.getString("tarif"));
        tMap.createEntry(Pln_Prepaid_Tranmain.ADMIN.get(), pRespBiller.get("admin").toString());
        tMap.createEntry(Pln_Prepaid_Tranmain.UNSOLD.get(), pRespBiller.get("unsold").toString());
        // Without a nominal from the biller, the nominal shown is stored: the total less the admin.
        tMap.createEntry(Pln_Prepaid_Tranmain.NOMINAL.get(), pRespBiller.optString("nominal", String.valueOf(total - admin)));
        tMap.createEntry(Pln_Prepaid_Tranmain.DENOMUNSOLD.get(), pRespBiller.get("denomunsold").toString());
        tMap.createEntry(Pln_Prepaid_Tranmain.HARGA.get(), pRespBiller.get("harga").toString());

        // harga is parsed as a BigDecimal, so a non-numeric value throws NumberFormatException
        // after the entries above are built but before the insert.
        mHarga = new BigDecimal(pRespBiller.get("harga").toString());
        // Built from the double total; for example 22500.0 gives "22500" from toPlainString in the
        // sale record.
        mTotal = new BigDecimal(total);
        
        tMap.createEntry(Pln_Prepaid_Tranmain.TRXID.get(), pRespBiller.getString("trxid"));
        tMap.createEntry(Pln_Prepaid_Tranmain.REFNUM.get(), pRespBiller.getString("refnum"));
        //admin ca + total
        tMap.createEntry(Pln_Prepaid_Tranmain.ADMIN_CA.get(), String.valueOf(admin));
        tMap.createEntry(Pln_Prepaid_Tranmain.TOTAL.get(), String.valueOf(total));

        // Flag "0" marks an inquiry not yet paid; perfomPayment later moves it to "1", "2" or "3".
        tMap.createEntry(Pln_Prepaid_Tranmain.FLAG.get(), "0");
        // The whole reply is kept escaped in STREAM; later updates overwrite it with the payment
        // or advice reply.
        tMap.createEntry(Pln_Prepaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));

        insertToDatabase(tMap, Pln_Prepaid_Tranmain.TABLENAME.get());
    }

    /**
     * Marks the latest row paid, with flag "1", the PAID time, TOKEN, JMLKWH and the reply in
     * STREAM. It then appends the kWh, token and info lines to the receipt, records the sale and
     * sets the footer. It serves both a direct payment success and a successful advice.
     */
    private void updateSuccessTranmain(JSONObject pRespBiller) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        // data response
        tMap.createEntry(Pln_Prepaid_Tranmain.PAID.get(), EZDate.SQLDATETIME.today());
        tMap.createEntry(Pln_Prepaid_Tranmain.FLAG.get(), "1");

        tMap.createEntry(Pln_Prepaid_Tranmain.TOKEN.get(), pRespBiller.getString("token"));
        tMap.createEntry(Pln_Prepaid_Tranmain.JMLKWH.get(), pRespBiller.getString("jmlkwh"));
        tMap.createEntry(Pln_Prepaid_Tranmain.STREAM.get(), escape(pRespBiller.toString()));
        // The WHERE clause matches the UUID kept in mUUIDString, so insertToTranmain must already
        // have run for this inquiry.
        updateToDatabase(tMap, Pln_Prepaid_Tranmain.TABLENAME.get(), Pln_Prepaid_Tranmain.TRANID.get() + "='" + mUUIDString + "'");

        addBodyStruk("Jml Kwh", pRespBiller.getString("jmlkwh"), true);

        // A dashed " Token " header comes before the token, which is centred on its own row;
        // addInfo then wraps the biller's info text.
        addBodyStruk(Receipt.ROW.create(" Token ", mPaperSize, ReceiptAligment.CENTER, "-"));
        addBodyStruk(Receipt.ROW.create(pRespBiller.getString("token"), mPaperSize, ReceiptAligment.CENTER, " "));

        addInfo(pRespBiller.getString("info"));

        insertToTempSale(pRespBiller);
        
        setFooter(inqReq);
    }

    /**
     * Records the sale as one unit of the prepaid product, with HARGA set to the biller price in
     * mHarga and HARGA_JUAL to the amount charged in mTotal. For example, a price of 20500 and a
     * total of 22500 store 20500 and 22500. The product code is the modul of inqReq, so inqReq
     * must still be set when this runs.
     */
    private void insertToTempSale(JSONObject pResponseBiller) throws SQLException {
        //insert sale_tem_$$$
        RecordEntry tMapTemp = new RecordEntry();
        tMapTemp.createEntry(Sale_Temp_Ppob.KODEPRODUK.get(), inqReq.getModul());
        tMapTemp.createEntry(Sale_Temp_Ppob.NAMAPRODUK.get(),  "PLN PREPAID");
        tMapTemp.createEntry(Sale_Temp_Ppob.QTY.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA.get(), mHarga.toPlainString()); 
        tMapTemp.createEntry(Sale_Temp_Ppob.HARGA_JUAL.get(), mTotal.toPlainString());
        tMapTemp.createEntry(Sale_Temp_Ppob.FLAG.get(), "1");
        tMapTemp.createEntry(Sale_Temp_Ppob.TRANDATE.get(), EZDate.SQLDATETIME.today());
        tMapTemp.createEntry(Sale_Temp_Ppob.DETAIL.get(), escape(pResponseBiller.toString()));
        insertToSaleTemp(tMapTemp);
    }

    /**
     * Sets the row's flag to the given code and, when a reply exists, stores it in STREAM. Flag
     * "2" also records the sale and the receipt footer; flag "3" changes only the row.
     */
    private void updateUnsuccessTranmain(JSONObject pRespBiller, String flag) throws SQLException {
        RecordEntry tMap = new RecordEntry();
        // data response
        tMap.createEntry(Pln_Prepaid_Tranmain.FLAG.get(), flag);

        if (pRespBiller != null) {
            tMap.createEntry(Pln_Prepaid_Tranmain.STREAM.get(), pRespBiller.toString());
        }
        updateToDatabase(tMap, Pln_Prepaid_Tranmain.TABLENAME.get(), Pln_Prepaid_Tranmain.TRANID.get() + "='" + mUUIDString + "'");

        // Only the pending flag records a sale, and insertToTempSale then needs pRespBiller to be
        // non-null because it turns the reply into text.
        if (flag.equals("2")) {
            insertToTempSale(pRespBiller);
            setFooter(inqReq);
        }
    }

    /**
     * Mengirim advice untuk transaksi pending
     */
    private JSONObject sendAdvice(PlnPrepaidInquiryRequest inq) {
        // Sends one advice for the given inquiry through the route the configuration selects. The
        // gateway route posts to adv-prepaid-path with mHarga and the inquiry's modul, and the
        // direct route passes the advice request to handleAdviceRequest. The reply is returned
        // unchanged to the retry loop in perfomPayment.
        JSONObject tResp;
        boolean isTogateway = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeBooleanValue(AbstractHandler.cMessageKey, AbstractHandler.cIsToGatewayKey);
        if (isTogateway) {

            //gateway advice
            String tPath = SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(AbstractHandler.cUrlKey, "adv-prepaid-path");
            PlnPrepaidAdviceRequest advReq = new PlnPrepaidAdviceRequest("ADV", "PRE", isTogateway);
            advReq.setInquiryReq(inq, mHarga);
            tResp = new BillerJSONMessageHandler().sendAdvRequestToGateway(advReq.getJsonMessage(), tPath, inq.getModul());
        } else {
            //direct advice
            PlnPrepaidAdviceRequest advReq = new PlnPrepaidAdviceRequest("ADV", "PRE");
            advReq.setInquiryReq(inq);
            tResp = new BillerJSONMessageHandler().handleAdviceRequest(advReq);
        }
        return tResp;
    }

    /**
     * The only check is a non-empty meter field; any other text, spaces included, passes.
     */
    @Override
    public boolean isValidForm() {
        //check idpel
        if (txt_idpel.getText().equals("")) {
            showAlert(EZAlertType.WARNING, "Mohon Isi Nomor Pelanggan!");
            txt_idpel.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds a reusable Service that runs performeInquiry off the FX thread for this button's
     * denomination and admin fee. The loading overlay is shown when the task starts and hidden
     * whether it succeeds, is cancelled or fails. The button's action validates the form and asks
     * for confirmation before starting the service.
     */
    private void setButtonDenomListener(JFXButton buton, String denom, double admin) throws SQLException, IOException {
        Service<Void> servinq;

        servinq = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        getmHomeControler().showLoading();
                        try {
                            // Exceptions are caught here, logged and followed by a screen reset,
                            // so the task normally ends through succeeded rather than failed.
                            performeInquiry(denom, admin);
                        } catch (SQLException ex) {
                            loggingerror(ex);
                            initializeState();
                        } catch (Exception ex) {
                            loggingerror(ex);
                            initializeState();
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

        buton.setOnAction((evt) -> {

            // Validation runs before the confirmation dialog, so an empty meter field never
            // reaches the inquiry.
            if (isValidForm()) {

                Optional<ButtonType> opt = EZSystem.showAllert(EZAlertType.CONFIRM, "Transaksi no meter: " + txt_idpel.getText() + ", Denom: " + denom + " ?", EZIcon.ICON_APPS);
                if (opt.get() == ButtonType.OK) {
                    // A Service starts only from the READY state, so reset is needed to run it
                    // again after an earlier inquiry finished; calling reset while the service is
                    // still running throws IllegalStateException.
                    servinq.reset();
                    servinq.start();
                }
            }
        });

        // Enter on a focused denomination button behaves like a click, confirmation included.
        buton.setOnKeyPressed((evt) -> {

            if (evt.getCode() == KeyCode.ENTER) {
                buton.fire();
            }
        });

    }
}
