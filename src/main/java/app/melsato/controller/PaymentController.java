/*
 * Builds a bill-payment form: the user types an ID, presses the check button to fill a results
 * panel with label/value rows, and then confirms payment. initialize runs the sizing, listener and
 * state setup, and the clear routine brings the form back to its start state. That routine is
 * shared by the clear button, a confirmed payment and an inquiry with no response. performInquiry
 * sends an inquiry through BillerJSONMessageHandler, but nothing in this class calls it.
 */
package app.melsato.controller;

import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.controller.message.pdam.PdamInquiryRequest;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import com.jfoenix.controls.JFXComboBox;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class PaymentController extends General implements Initializable {
    /**
     * Index 0 is a placeholder entry, and initializeState selects it so that no real product
     * starts out chosen.
     */
    private final ObservableList<String> produklist = FXCollections.observableArrayList("-- Pilih Produk --","BPJS");
    
    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private JFXComboBox<String> cmb_produk;
    @FXML
    private TextField txt_idpel;
    @FXML
    private Button btn_cek;
    @FXML
    private Button btn_clear;
    @FXML
    private VBox v_content;
    @FXML
    private Button btn_bayar;
    @FXML
    private VBox v_value;


    /**
     * setToolTip runs first so the layout is sized before the listeners are wired and the results
     * panel is hidden.
     */
    public void initialize(URL url, ResourceBundle rb) {
        setToolTip();
        setButtonListener();
        initializeState();
    }
    
    @Override
    public void initializeState() {
        // The results panel stays hidden until a check fills it.
        v_content.setVisible(false);
        cmb_produk.setItems(produklist);
        cmb_produk.getSelectionModel().select(0);
    }

    @Override
    public void setButtonListener() {
        // The focus request is posted with Platform.runLater, so it runs after the current setup
        // work on the FX thread has finished.
        Platform.runLater(()->txt_idpel.requestFocus());
        btn_clear.setOnAction(event -> {
            clear();
        });
        btn_cek.setOnAction(event -> {
            String idPel = txt_idpel.getText();
            try{
                // Old rows are removed first, so pressing check twice replaces the rows instead of
                // doubling them.
                v_value.getChildren().clear();
                // Each row loads ItemList.fxml and then sets its label and value through
                // getmItemListController(), in this order: IDPEL, NAMA, NO METER, METER AWAL,
                // METER AKHIR, TYPE, TAGIHAN, ADMIN, TOTAL. IDPEL takes the typed text; the other
                // values are the literals below.
                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("IDPEL");
                    getmItemListController().getTxt_value().setText(idPel);

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("NAMA");
                    getmItemListController().getTxt_value().setText("ANDI PRATAMA");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("NO METER");
                    getmItemListController().getTxt_value().setText("123456");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("METER AWAL");
                    getmItemListController().getTxt_value().setText("100");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("METER AKHIR");
                    getmItemListController().getTxt_value().setText("200");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("TYPE");
                    getmItemListController().getTxt_value().setText("RI/1");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("TAGIHAN");
                    getmItemListController().getTxt_value().setText("Rp. 120,000");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("ADMIN");
                    getmItemListController().getTxt_value().setText("Rp. 2.500");

                v_value.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
                    getmItemListController().getTxt_label().setText("TOTAL");
                    getmItemListController().getTxt_value().setText("Rp. 122,500");
            }catch(IOException ex){
                // If any load throws, the remaining rows are skipped; the rows already added stay,
                // and the panel is still shown below.
                loggingerror(ex);
            }
            v_content.setVisible(true);
        });
        btn_bayar.setOnAction(event -> {
            // The payment proceeds only when the confirm dialog returns OK. Any other button
            // leaves the form and its rows as they are.
            Optional<ButtonType> opt = EZSystem.showAllert(EZAlertType.CONFIRM, "Bayar Tagihan ?",EZIcon.ICON_APPS);
            if (opt.get() == ButtonType.OK) {
                EZSystem.showAllert(EZAlertType.INFO, "Tagihan Berhasil disimpan", EZIcon.ICON_APPS);
                clear();
            }
        });
    }
    
    /**
     * The request carries only the command "INQ" and the module "GP". A null response resets the
     * form; a non-null response is not used here.
     */
    public void performInquiry() {
        String comand       = "INQ";
        String modul        = "GP";
        String biller       = "bpjs";
        txt_idpel.getText();
        PdamInquiryRequest request = new PdamInquiryRequest(comand, modul);
        JSONObject tResp  = new BillerJSONMessageHandler().handleInquiryRequest(request);
        if(tResp == null) {
            clear();
        }
    }

    @Override
    public void clear() {
        txt_idpel.setText("");
        v_value.getChildren().clear();
        v_content.setVisible(false);
        txt_idpel.requestFocus();
    }

    @Override
    public void setToolTip() {
        // The pane follows the size reported by General, less fixed margins; a width of 1000 gives
        // a preferred width of 800.
        AnchorPane.setPrefWidth(getWidth()  - 200d);
        AnchorPane.setPrefHeight(getHeight() - 225d);
        btn_cek.setCursor(Cursor.HAND);
        btn_clear.setCursor(Cursor.HAND);
        btn_bayar.setCursor(Cursor.HAND);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
