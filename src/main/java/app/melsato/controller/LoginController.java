/*
 * Drives the login form and, on success, opens the maximized main window. initialize clears the
 * fields, wires the handlers and sets cursors plus a 50-character username limit. Pressing Enter
 * moves from username to password, and Enter on password fires the login button. authenticate
 * calls validateInput, which checks for empty fields and then calls validateLogin. validateLogin
 * looks up the per-user key in the Skey table, encrypts the typed password with it, and queries
 * V_Users for a matching, active row. On success the user and computer id go into the inherited
 * mMapUser, the login window hides, and showMainForm opens Home.
 */
package app.melsato.controller;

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
import java.util.Optional;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * FXML Controller class
 *
 */
public class LoginController extends General implements Initializable
{
    
    @FXML
    private TextField usernameField;
    @FXML
    private PasswordField passwordField;
    /**
     * These buttons are injected from the FXML. minimize and close stand in for the window
     * controls an undecorated stage lacks.
     */
    @FXML
    private Button btn_login,btn_cancel,minimize,close;
    @FXML
    private Label errorLabel;
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        clear();
        setButtonListener();
        setToolTip();
    }
    
    @Override
    public void setButtonListener()
    {
        // Focus is requested later on the FX thread because during initialize the field is not yet
        // in a shown window, so an immediate request would have no effect.
        Platform.runLater(() -> 
        {
            usernameField.requestFocus();
        });
        usernameField.setOnKeyPressed((ke) ->
        {
            if (ke.getCode().equals(KeyCode.ENTER))
            {
                passwordField.requestFocus();
            }
        });
        passwordField.setOnKeyPressed((ke) ->
        {
            if (ke.getCode().equals(KeyCode.ENTER))
            {
                // Firing the button runs the same action handler as a mouse click, so both paths
                // go through authenticate.
                btn_login.fire();
            }
        });
        btn_cancel.setOnAction((ActionEvent event) ->
        {
            clear();
        });
        btn_login.setOnAction((ActionEvent event) ->
        {
            try
            {
                // Database, encryption or FXML-loading exceptions are logged and the login window
                // stays open.
                authenticate(event);
            } catch (Exception ex)
            {
                loggingerror(ex);
            }
        });
        minimize.setOnAction((evt) ->
        {
            Button btn = (Button) evt.getSource();
            Stage stage = (Stage) btn.getScene().getWindow();
            stage.setIconified(true);
        });
        close.setOnAction((ev) ->
        {
            Platform.exit();
        });
    }
    
    /**
     * The source window is hidden only when validateInput succeeds. On failure the fields are
     * cleared and the label is set after validateInput has finished, so this message replaces
     * whatever label text validateInput set.
     */
    private void authenticate(Event event) throws Exception
    {
        if (validateInput())
        {
            // hide login form
            Node source = (Node) event.getSource();
            Window theStage = source.getScene().getWindow();
            theStage.hide();
            // Show main form
            showMainForm();
        }
        else
        {
            clear();
            errorLabel.setText("User Tidak ditemukan!");
        }
    }
    
    private void showMainForm() throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource("/app/melsato/fxml/Home.fxml"));
        Stage stage = new Stage();
        Scene scene = new Scene(root);
        stage.setMaximized(true);
        stage.setTitle("Sytem PPOB");
        stage.getIcons().add(EZIcon.ICON_GENERAL.get());
        stage.setScene(scene);
        stage.show();
        // With implicit exit on, the JavaFX runtime ends once the last window closes.
        Platform.setImplicitExit(Boolean.TRUE);
        stage.setOnCloseRequest((WindowEvent we) ->
        {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            Optional<ButtonType> opt = EZSystem.showAllert(alert, "Anda ingin menutup aplikasi?", EZIcon.ICON_STAGE);
            // OK stops the Home timer and exits. Any other choice consumes the close event, so the
            // window stays open.
            if (opt.get() == ButtonType.OK)
            {
                HomeContoller.getmTimer().stop();
                Platform.exit();
            }
            else
            {
                we.consume();
            }
        });
        scene.setOnKeyPressed((ev) ->
        {
            // Escape exits without a confirmation, stopping both the Home and History timers
            // first.
            if (ev.getCode() == KeyCode.ESCAPE)
            {
                HomeContoller.getmTimer().stop();
                History.getmTimer().stop();
                Platform.exit();
            }
        });
    }
    
    private boolean validateInput() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchPaddingException
    {
        String errorMessage = "";
        // The checks run in order and return at the first failure: empty username, then empty
        // password, then the database lookup.
        if (usernameField.getText() == null || usernameField.getText().length() == 0)
        {
            errorMessage += "Please enter credentials!\n";
            errorLabel.setText(errorMessage);
            usernameField.requestFocus();
            return false;
        }
        if (passwordField.getText().length() == 0)
        {
            errorMessage += "Please enter password!\n";
            errorLabel.setText(errorMessage);
            passwordField.requestFocus();
            return false;
        }
        ResultSet res = null;
        res = validateLogin();
        
        // res is null when no key was found for the user. next() moves to the first row, and only
        // that row is used.
        if (res != null && res.next())
        {
            // The query already admits any ACTIVE greater than 0, so this rejects value 2
            // separately. For example, ACTIVE 1 logs in, while 2 shows "User tidak aktif."
            if (res.getInt(V_Users.ACTIVE.get()) == 2)
            {
                errorMessage += "User tidak aktif.";
                EZSystem.showAllert(EZAlertType.WARNING, errorMessage, EZIcon.ICON_STAGE);
                usernameField.requestFocus();
                clear();
                return false;
            }
            errorMessage += "Login berhasil\n";
            errorLabel.setText(errorMessage);
            // A fresh map replaces the inherited one on each successful login. The USERNAME column
            // is stored under the USER_ID key, and the computer id is stored under COMP_ID.
            mMapUser = new HashMap<>();
            mMapUser.put(Sale_Temp_Ppob.USER_ID.get(), res.getString(V_Users.USERNAME.get()));
            mMapUser.put(Sale_Temp_Ppob.COMP_ID.get(), getComputerID());
            return true;
        } else
        {
            errorMessage += "User tidak ditemukan!\nMohon isi user dan password dengan benar.";
            EZSystem.showAllert(EZAlertType.WARNING, errorMessage, EZIcon.ICON_STAGE);
            usernameField.requestFocus();
            clear();
            return false;
        }
        
    }
    
    private ResultSet validateLogin() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchPaddingException
    {
        ResultSet res;
        String tSQL;
        String txtUserID = usernameField.getText();
        String txtPass = String.valueOf(passwordField.getText());
        // The stored password is compared in its encrypted form. A match needs the typed text,
        // encrypted with this user's key, to equal the stored value exactly.
        String key = getSkey(txtUserID);
        // A null or empty key skips the query, and validateInput then reports the user as not
        // found.
        if (key != null && !key.equals(""))
        {
            String pass = SystemConfig.getEncryptor().encrypt(txtPass, key);
            tSQL = getQuery();
            res = selectFromDatabase(tSQL, txtUserID, pass);
        } else
        {
            res = null;
        }
        return res;
    }
    
    private String getQuery()
    {
        // the user id and password are bound as parameters
        String tSQL = "SELECT * FROM " + V_Users.TABLENAME.get() + " WHERE " + V_Users.USERID.get() + " = ?"
                + " AND " + V_Users.PASSWORD.get() + " = ? AND " + V_Users.ACTIVE.get() + " > 0";
        return tSQL;
    }
    
    private String getSkey(String uID)
    {
        String sKey = null;
        try
        {
            // the user id is bound as a parameter
            String tSQL = "SELECT " + Skey.USERSKEY.get() + " FROM " + Skey.TABLENAME.get() + " WHERE " + Skey.USERID.get() + " = ?";
            // Only the first matching row's key is taken. An SQLException is logged and null is
            // returned, which validateLogin treats as no key.
            ResultSet res = selectFromDatabase(tSQL, uID);
            if (res.next())
            {
                sKey = res.getString(Skey.USERSKEY.get());
            }
        } catch (SQLException ex)
        {
            loggingerror(ex);
        }
        return sKey;
    }
    
    @Override
    public void clear()
    {
        // Clearing both fields also returns focus to the username field, ready for a new attempt.
        usernameField.setText("");
        passwordField.setText("");
        usernameField.requestFocus();
    }
    
    @Override
    public void setToolTip()
    {
        btn_cancel.setCursor(Cursor.HAND);
        btn_login.setCursor(Cursor.HAND);
        minimize.setCursor(Cursor.HAND);
        close.setCursor(Cursor.HAND);
        setLimitTexfield(usernameField, 50);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
