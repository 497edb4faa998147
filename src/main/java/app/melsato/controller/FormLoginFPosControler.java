/*
 * Runs a small window that asks only for a user id. Enter in the field fires OK. OK, when the
 * field is non-empty, stores the id and the computer id in the inherited user map, the same map
 * LoginController fills, and closes the window. No password or database check happens here.
 * initialize installs the handlers, and the other lifecycle overrides throw
 * UnsupportedOperationException.
 */
package app.melsato.controller;

import app.melsato.table.Sale_Temp_Ppob;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class FormLoginFPosControler extends General implements Initializable {

    @FXML private AnchorPane anchorePane;
    @FXML private TextField txt_user_id;
    @FXML private Button btn_ok;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        setButtonListener();
    }

    @Override
    public void initializeState() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setButtonListener() {
        txt_user_id.setText("");
        // Focus is deferred with runLater until the window is showing.
        Platform.runLater(() -> txt_user_id.requestFocus());
        btn_ok.setCursor(Cursor.HAND);
        btn_ok.setOnAction((e) -> {
            // An empty id does nothing and leaves the window open, while an id of only spaces
            // passes because the length is counted without trimming.
            if (txt_user_id.getText().length()>0){
                // A fresh map replaces any previous user's entries.
                mMapUser = new HashMap <> ();
                mMapUser.put(Sale_Temp_Ppob.USER_ID.get(), txt_user_id.getText());
                mMapUser.put(Sale_Temp_Ppob.COMP_ID.get(),getComputerID());
                // The stage is reached through the field's scene, since the action event's source
                // is not used.
                Stage stage = (Stage) txt_user_id.getScene().getWindow();
                stage.close();                
            }            
        });
        
        txt_user_id.setOnKeyPressed((evt) -> {
            if (evt.getCode() == KeyCode.ENTER){
                btn_ok.fire();
            }
                    
        });
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
