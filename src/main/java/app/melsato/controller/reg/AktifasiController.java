/*
 * Runs the activation dialog: it reads the encrypted device serial and registration date from the
 * current user's registry, shows the decrypted serial, and counts down a 7-day trial. Four
 * 4-character code boxes move focus forward and back as the user types. On activation the joined
 * code is encrypted and compared with a stored key, and a match records the activation and opens
 * the login window. initialize wires the code boxes, then reads the registry, then attaches button
 * handlers. setApps must be called before the trial button or a successful activation opens the
 * login window.
 */
package app.melsato.controller.reg;

import app.melsato.AppPPOB;
import app.melsato.controller.General;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.mitra.Mitra;
import app.melsato.util.reg.WRKey;
import app.melsato.util.reg.WRType;
import app.melsato.util.reg.WRValue;
import app.melsato.util.reg.WinReg;

import co.id.eazy.system.config.SystemConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * FXML Controller class
 *
 */
public class AktifasiController extends General implements Initializable {

    /**
     * Encrypted device ID exactly as read from RegEZ by clear; txt_sn shows its decrypted form.
     */
    private static String mDevID;
    /**
     * Static and shared by all instances; openLogin dereferences it, so setApps has to run first.
     */
    private static AppPPOB apps;
    @FXML
    private Button close;
    @FXML
    private TextField txt_sn;
    @FXML
    private TextField kd_1;
    @FXML
    private TextField kd_3;
    @FXML
    private TextField kd_4;
    @FXML
    private Button btn_trial;
    @FXML
    private Button btn_altivasi;
    @FXML
    private Text trial;
    @FXML
    private TextField kd_2;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // setToolTip runs before setButtonListener, so the Enter handler set there on kd_4
        // replaces the backspace handler setLimitTexfield put on kd_4.
        setToolTip();
        clear();
        setButtonListener();
    }

    @Override
    public void setButtonListener() {
        // runLater defers the focus request until the scene is showing.
        Platform.runLater(() -> kd_1.requestFocus());
    //..untuk aktifasi saat menekan enter
        kd_4.setOnKeyPressed((KeyEvent evt)
                -> {
            if (evt.getCode() == KeyCode.ENTER) {
                // fire() runs the same action as a click, so Enter in the last box submits the
                // code.
                btn_altivasi.fire();
            }
        });

        close.setOnAction((ActionEvent evt)
                -> {
            // Ends the whole JVM with status 1 instead of only closing this window.
            System.exit(1);
        });
        
        btn_altivasi.setOnAction((ActionEvent evt)
                -> {
            executeRegistrasi();
        });
        
        btn_trial.setOnAction((ActionEvent evt) -> {
            try {
                // The activation window is closed before the login window is opened.
                close();
                openLogin();
            } catch (Exception ex) {
                loggingerror(ex);
            }
        });
    }
    
    
    
    private void setCaretOnChange(TextField txtField)
    {       
        // The set is local, so each call gets its own set, shared only by the two listeners
        // created here.
        Set<TextField> overrideNextCaratChange = new HashSet<>();
        
        ChangeListener<Boolean> onLoseFocus = (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            ReadOnlyProperty<? extends Boolean> property = (ReadOnlyProperty<? extends Boolean>) observable;
            TextField tf = (TextField) property.getBean();
            // newValue true means the field has just gained focus. The caret goes to the end, and
            // the field is flagged so the next caret move, such as the one from the click that
            // gave focus, is pushed to the end too.
            if (newValue) {
                tf.end();
                overrideNextCaratChange.add(tf);
            }
        };
        ChangeListener<Number> onCaratChange = (ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            ReadOnlyProperty<? extends Number> property = (ReadOnlyProperty<? extends Number>) observable;
            TextField tf = (TextField) property.getBean();
            if (overrideNextCaratChange.contains(tf)) {
                tf.end();
                overrideNextCaratChange.remove(tf);
            }
        };
        txtField.focusedProperty().addListener(onLoseFocus);
        txtField.caretPositionProperty().addListener(onCaratChange); 
    }
    
    @Override
    public void clear() {
        try {
            mDevID = WinReg.readRegistry(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegEZ);
            // The serial field shows the RegEZ value decrypted with the Mitra key.
            txt_sn.setText(SystemConfig.getEncryptor().decrypt(mDevID, Mitra.MITRAKEY.value()));
            // RegTime is also stored encrypted; its decrypted text must match yyyy-MM-dd for
            // countDownTrial to parse it.
            String regDate = SystemConfig.getEncryptor().decrypt(WinReg.readRegistry(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegTime), Mitra.MITRAKEY.value());
            countDownTrial(regDate);

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ParseException ex) {
            // On any of these failures the serial and trial text stay unset and the error is only
            // logged.
            loggingerror(ex);
        }
    }
    
    private void countDownTrial(String regDate) throws ParseException{
    
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        Date registDate = format.parse(regDate);

        long diff = curDate.getTime() - registDate.getTime();
        
        // 24*60*60*1000 is 86,400,000 ms and fits in an int. Integer division truncates, so 3 days
        // 20 hours elapsed gives diffDays 3 and the text "sisa 4 Hari".
        long diffDays = diff / (24 * 60 * 60 * 1000);
        
        // After 7 full days the text shows 0 days and the trial stays enabled; from 8 full days
        // the trial button is disabled.
        if (diffDays > 7) {
            btn_trial.setDisable(true);
            trial.setText("*Masa Trial Habis, Lakukan Registrasi");
        } else {
            trial.setText("*Masa Trial sisa "+(7-diffDays)+" Hari");
        }
    }

    @Override
    public void setToolTip() {
        close.setCursor(Cursor.HAND);
        btn_altivasi.setCursor(Cursor.HAND);
        btn_trial.setCursor(Cursor.HAND);
        
        kd_1.setText("");
        kd_2.setText("");
        kd_3.setText("");
        kd_4.setText("");
        // Each box forwards focus to the next one; kd_4 has no next box and falls back to kd_3.
        setLimitTexfield(kd_1, 4, kd_2, null);
        setLimitTexfield(kd_2, 4, kd_3, null);
        setLimitTexfield(kd_3, 4, kd_4, null);
        setLimitTexfield(kd_4, 4, null, kd_3);
        
        setUppercaseTextField(kd_1, kd_2, kd_3, kd_4);
    }

    private void setLimitTexfield(final TextField textField, final int max, final TextField target, TextField alternate) 
    {
        textField.setOnKeyTyped(evt ->
        {
            // KEY_TYPED is handled before the character is inserted, so consuming at length 4
            // keeps out a fifth character.
            if (textField.getText().length() >= max ) 
            {
                evt.consume();
            }
            else if (target == null && textField.getText().length() == 0)
            {
                // Only for the last box: typing into it while empty sends focus to alternate, kd_3
                // in the shown calls.
                alternate.requestFocus();
            }
        });

        textField.setOnKeyReleased(evt ->
        {
            // Once the fourth character's key is released, focus moves on; backspace is excluded
            // so deleting never jumps forward.
            if (evt.getCode() != KeyCode.BACK_SPACE && textField.getText().length() > max - 1 && (target != null))
            {
                target.requestFocus();
            }
        });

        if (target != null)
        {
           // setOnKeyPressed replaces any earlier handler, so whichever call sets a field's
           // handler last decides its behaviour.
           target.setOnKeyPressed(evt ->
           {
               // Backspace on an empty next box returns focus to this box.
               if (evt.getCode() == KeyCode.BACK_SPACE && target.getText().length() == 0) 
               {
                   textField.requestFocus();
               }
           });
           
           // The target's own later setLimitTexfield call replaces this handler, so with
           // setToolTip's order it does not survive on kd_2, kd_3 or kd_4.
           target.setOnKeyTyped(evt ->
          {
              if (target.getText().length() == 0)
              {
                  textField.requestFocus();
              }
          });
        }
        
        setCaretOnChange(textField); 
        
        if (target != null)
        {
            setCaretOnChange(target);
        }
        else
        {
            setCaretOnChange(alternate);
        }
    }
    
    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Checks the entered registration code and activates the application when it matches.
     */
    private void executeRegistrasi() {
        try {
            // The boxes are joined with dashes, e.g. "AB12-CD34-EF56-GH78", then encrypted and
            // compared as ciphertext with the SNKey value.
            String tKdReg = SystemConfig.getEncryptor().encrypt(kd_1.getText() + "-" + kd_2.getText() + "-" + kd_3.getText() + "-" + kd_4.getText(), Mitra.MITRAKEY.value());
            String sn = WinReg.readRegistry(WRKey.HKCU, "SOFTWARE\\RegApp\\RegKey", WRValue.SNKey);
            if (tKdReg.equals(sn)) {
                // RegVal is deleted and then written again as the REG_SZ string "1" to mark the
                // activation.
                WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegVal);                
                WinReg.addValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegVal, String.valueOf(1).getBytes(), WRType.REG_SZ);
                EZSystem.showAllert(new Alert(Alert.AlertType.INFORMATION), "Aktivasi Berhasil", EZIcon.ICON_APPS);
                // Same close-then-login order as the trial button.
                close();
                openLogin();
            } else {
                EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Kode Registrasi Salah", EZIcon.ICON_APPS);
            }
        } catch (UnsupportedEncodingException ex) {
            loggingerror(ex);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InterruptedException | IOException ex) {
            loggingerror(ex);
        } catch (Exception ex) {
            // Every failure, including a login window that fails to open, is only logged; the user
            // gets no alert.
            loggingerror(ex);
        }
        
    }
    
    public static void setApps(AppPPOB apps) {
        AktifasiController.apps = apps;
    }

    private void openLogin() throws Exception {
        apps.openWindows("/app/melsato/fxml/FormLogin.fxml");
    }

    private void close(){
        // The window is found through the close button's scene, so this works only while the
        // button is attached to a shown stage.
        Stage stage = (Stage) close.getScene().getWindow();
        stage.close();
    }
}
