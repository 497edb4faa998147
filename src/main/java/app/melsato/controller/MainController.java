/*
 * Hosts the main window, which has a payment menu, a report menu, a balance text and a pane where
 * module forms are loaded. The constructor registers the instance through setmMainController and
 * creates a new static History. Then initialize sizes the layout, attaches the menu handlers and
 * calls initializeState. initializeState resets the balance, fires the payment button and starts
 * the History. Forms are chosen through the inherited Modul and Laporan values, and each one
 * replaces the previous form in pane_load.
 */
package app.melsato.controller;

import app.melsato.controller.history.History;
import app.melsato.util.modul.BayarModul;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class MainController extends General implements Initializable {

    @FXML
    private AnchorPane AnchorPane;

    @FXML
    private JFXButton menu_bayar;

    @FXML
    private JFXButton menu_laporan;

    @FXML
    private Pane pane_load;

    @FXML
    private AnchorPane vwelcome;

    @FXML
    private AnchorPane AnchorPane1;

    @FXML
    private VBox v_content;

    /**
     * Static, so every constructor call replaces the shared History, and only initializeState
     * starts it.
     */
    private static History mHistory;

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

    public MainController() {
        // Runs before FXML injection, so the injected controls are still null at this point and
        // may be used only from initialize onward.
        setmMainController(this);
        
        mHistory = new  History();
    }

    @Override
    public void initializeState() {
        txt_saldo.setText("Rp. 0");
        // Simulates a click so the startup screen matches Modul; it works only because
        // setButtonListener runs earlier in initialize.
        menu_bayar.fire();
        mHistory.start();
    }

    @Override
    public void setButtonListener() {
        menu_bayar.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // For HOME only the welcome pane is shown and pane_load is not cleared, so a
                    // form loaded earlier stays underneath.
                    if (Modul == BayarModul.HOME) {
                        vwelcome.setVisible(true);
                    } else {
                        vwelcome.setVisible(false);
                        String tUrl=Modul.get();
                        // Inside the anonymous handler, getClass() names the handler class, but
                        // loadForm ignores that name and resolves the URL against MainController's
                        // own class.
                        loadForm(tUrl,this.getClass().getName(),event);
                    }
                } catch (IOException ex) {
                    loggingerror(ex);
                }
            }
        });

        menu_laporan.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    // HOME and NONTAGLIS have no transaction data screen, so nothing is loaded.
                    if (Laporan.get().isEmpty()) return;
                    String tUrl = Laporan.get();
                    loadForm(tUrl, this.getClass().getName(),event);
                } catch (IOException ex) {
                    loggingerror(ex);
                }
            }
        });
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip() {
        // Child screens read the stored lebar and panjang values. For a 1366 by 768 window,
        // AnchorPane becomes 1166 by 543 and lebar and panjang become 816 and 408.
        AnchorPane.setPrefWidth(getWidth() - 200);
        setLebar(getWidth() - 550);

        AnchorPane.setPrefHeight(getHeight() - 225);
        setPanjang(getHeight() - 360);

        menu_bayar.setCursor(Cursor.HAND);
        menu_laporan.setCursor(Cursor.HAND);
    }

    @Override
    public void loadForm(String pUrl, String pName,ActionEvent event) throws IOException {
        // Clearing before the add keeps exactly one loaded form in the pane.
        pane_load.getChildren().clear();
        pane_load.getChildren().add(FXMLLoader.load(this.getClass().getResource(pUrl)));
    }

    public void loadModul() {
        menu_bayar.fire();
    }
    /**
     * The clear is queued on the FX thread, so the returned VBox may still hold the old children,
     * and anything added before the queued clear runs is removed too.
     */
    public VBox getV_content(boolean isClear) {
        if(isClear) {
            Platform.runLater(()->v_content.getChildren().clear());
        }
        return v_content;
    }
    public void setSaldo(String saldo) {
        txt_saldo.setText(saldo);
    }

    @FXML
    private AnchorPane AnchorPane11;

    @FXML
    private Text txt_saldo;

}
