/*
 * Runs the login window: Enter in the username field moves focus to the password field, Enter
 * there fires the login button, and login checks the input, fetches a per-user key, encrypts the
 * typed password with it and queries the user view for a matching row with ACTIVE above zero. On
 * success it fills the inherited user map, hides the login window and opens the maximized home
 * stage. On failure it clears both fields and reports through a warning alert or the error label.
 * The home stage's close request and Escape key stop the shared Swing timers before exiting.
 */
package app.melsato;

import app.melsato.controller.General;
import app.melsato.controller.HomeContoller;
import app.melsato.controller.history.History;
import app.melsato.table.Sale_Temp_Ppob;
import app.melsato.table.Skey;
import app.melsato.table.V_Users;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;

import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginController extends General implements Initializable {

    @FXML
    private TextField usernameField;
    @FXML
    private PasswordField passwordField;

    @FXML
    private Button btn_login;
    
    @FXML
    private Button btn_cancel;
    
    @FXML
    private Label errorLabel;
    
    @FXML
    private Button minimize;
    
    @FXML
    private Button close;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) { 
        clear();
        setButtonListener();
        setToolTip();        
    }

    @Override
    public void setButtonListener() {
        // Focus is requested through runLater so it happens after the window is shown rather than
        // while the view is still being built.
        Platform.runLater(() -> usernameField.requestFocus());  
        
        usernameField.setOnKeyPressed((ke) -> {
            if(ke.getCode().equals(KeyCode.ENTER)){
                passwordField.requestFocus();
            }
        });
        
        passwordField.setOnKeyPressed((ke) -> {
            if(ke.getCode().equals(KeyCode.ENTER)){
                btn_login.fire();
            }
        });
        
        btn_cancel.setOnAction((evt) -> {
            clear();
        });   
        
        // Any SQL or encryption exception from the login attempt is logged, and the login window
        // stays open.
        btn_login.setOnAction((evt) -> {
            try {
                authenticate(evt);
            } catch (Exception ex) {
                loggingerror(ex);
            }
        });  
        
        
        minimize.setOnAction((ActionEvent evt) -> {
            Stage stage = (Stage) ((Button) evt.getSource()).getScene().getWindow();
            stage.setIconified(true);
        });
        
        close.setOnAction((ev) -> {
            // Platform.exit ends the JavaFX runtime; no home stage exists yet at this point, so
            // there are no timers to stop.
            Platform.exit(); 
        });
    
    }  
    
    /**
     * When validateInput returns false it has already cleared the fields, and whatever it wrote to
     * the label is replaced here by the not-found text.
     */
    private void authenticate(Event event) throws Exception{
        if (validateInput() ){
            ((Node) event.getSource()).getScene().getWindow().hide();  
            showMainForm();
        } else {
            clear();
            errorLabel.setText("User Tidak ditemukan!");
        }
    }
    
    private void showMainForm() throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("/app/melsato/fxml/Home.fxml"));        
        Stage stage = new Stage();        
        Scene scene = new Scene(root);
        stage.setMaximized(true);
        stage.setTitle("Sytem PPOB");
        stage.getIcons().add(EZIcon.ICON_GENERAL.get());
        stage.setScene(scene);        
        stage.show(); 
        // With implicit exit on, the JavaFX runtime ends once the last window is closed or hidden.
        Platform.setImplicitExit(true);
        stage.setOnCloseRequest((we) -> {
            // Platform.exit does not stop a Swing timer, so HomeContoller's clock timer is stopped
            // first.
            HomeContoller.getmTimer().stop();
            Platform.exit();              
        });   
        
        scene.setOnKeyPressed((ev) -> {
            if (ev.getCode() == KeyCode.ESCAPE) {
                HomeContoller.getmTimer().stop();
                // Escape also stops History's timer, which the close request above does not.
                History.getmTimer().stop();
                Platform.exit();
            }
        });
        
    }
    
    
    /**
     * The checks run in order and stop at the first failure: for example, username "kasir" with an
     * empty password shows "Please enter password!", focuses the password field and returns false
     * without querying the database.
     */
    private boolean validateInput() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchPaddingException{
        String errorMessage = "";
        if (usernameField.getText() == null || usernameField.getText().length() == 0) {
            errorMessage+="Please enter credentials!\n";
            errorLabel.setText(errorMessage);
            usernameField.requestFocus();
            return false;
        }  
        
        if(passwordField.getText().length() == 0){
            errorMessage+="Please enter password!\n";
            errorLabel.setText(errorMessage);
            passwordField.requestFocus();
            return false;          
        }
        
        ResultSet res = validateLogin();
        // The result is null when the user has no key, and next() moves to the first matching row.
        if (res!=null && res.next() ){
            // The query already requires ACTIVE above zero, so an ACTIVE value of 1 logs in, 2 is
            // rejected here, and 0 never reaches this check.
            if (res.getInt(V_Users.ACTIVE.get()) == 2){
                errorMessage+="User tidak aktif.";
                EZSystem.showAllert(EZAlertType.WARNING, errorMessage, EZIcon.ICON_STAGE);
                usernameField.requestFocus();   
                clear();
                return false; 
            }
            errorMessage+="Login berhasil\n";   
            errorLabel.setText(errorMessage); 
            // A new map replaces the previous one and stores the USERNAME column (not the typed
            // id) and the computer id, keyed by Sale_Temp_Ppob column names.
            mMapUser = new HashMap <>();
            mMapUser.put(Sale_Temp_Ppob.USER_ID.get(), res.getString(V_Users.USERNAME.get()));
            mMapUser.put(Sale_Temp_Ppob.COMP_ID.get(),getComputerID());
            return true;
        }
        errorMessage+="User tidak ditemukan!\nMohon isi user dan password dengan benar.";
        EZSystem.showAllert(EZAlertType.WARNING, errorMessage, EZIcon.ICON_STAGE);
        usernameField.requestFocus();   
        clear();
        return false;        
    }
    
    /**
     * The stored password is compared as ciphertext: the typed password is encrypted with the
     * user's own key, so it matches only if the stored value was produced with the same encryptor
     * and key. Returns null without querying when the key is null or empty.
     */
    private ResultSet validateLogin() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchPaddingException {         
        String txtUserID   = usernameField.getText();        
        String txtPass       = String.valueOf(passwordField.getText());                
        String key = getSkey(txtUserID);
        if (key!=null && !key.equals("")){            
            String pass = SystemConfig.getEncryptor().encrypt(txtPass, key);
            String tSQL = getQuery();
            return selectFromDatabase(tSQL, txtUserID, pass);            
        }
        return null;
    }
    
    private String getQuery(){
        // The user id and password are bound as parameters.
        String tSQL = "SELECT * FROM "+V_Users.TABLENAME.get()+" WHERE "+V_Users.USERID.get()+" = ? AND "+V_Users.PASSWORD.get()+" = ? AND "+V_Users.ACTIVE.get()+" > 0";
        return tSQL;
    }
    
    /**
     * Returns the key from the first row, or null when no row matches or the query throws an
     * SQLException, which is logged.
     */
    private String getSkey(String uID){
        String sKey = null;
        try {
            String tSQL = "SELECT "+Skey.USERSKEY.get()+" FROM "+Skey.TABLENAME.get()+" WHERE "+Skey.USERID.get()+" = ?" ;
            ResultSet res = selectFromDatabase(tSQL, uID);
            if (res.next()){
                sKey = res.getString(Skey.USERSKEY.get());
            }        
        } catch (SQLException ex) {
            loggingerror(ex);
        }
        return sKey;
    }
    
            

    @Override
    public void clear() {
        // Both fields are emptied and focus goes back to the username field, ready for the next
        // attempt.
        usernameField.setText("");
        passwordField.setText("");
        usernameField.requestFocus();
    }

    @Override
    public void setToolTip() {
        btn_cancel.setCursor(Cursor.HAND);
        btn_login.setCursor(Cursor.HAND);
        minimize.setCursor(Cursor.HAND);
        close.setCursor(Cursor.HAND);
        // Input in the username field is limited to 50 characters by the inherited helper.
        setLimitTexfield(usernameField, 50);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event)throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   
}
