/*
 * Runs a registration window where a partner ID and key are typed, checked against stored Mitra
 * values, and then sent to the gateway's registration path as an encrypted description of the
 * device. On a success code the four returned values and a counter set to "0" are written under
 * HKCU, replacing earlier ones, and the activation window opens in place of this one. Pressing
 * Enter moves from the ID field to the key field and then to the login button. The static
 * application reference must be set through setApps before the window is used.
 */
package app.melsato.controller.reg;

import app.melsato.AppPPOB;
import app.melsato.controller.General;
import app.melsato.controller.handler.BillerJSONMessageHandler;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.http.Gateway;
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
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public class RegistrasiController extends General implements Initializable {

    /**
     * Shared by all instances and assigned only through setApps. The close handler and a
     * successful registration both use it, so it must be set first.
     */
    private static AppPPOB apps;
    @FXML
    private Button close;
    @FXML
    private TextField txt_mitraid, txt_mitra_key;

    @FXML
    private Button btn_login;
    private boolean isSuccess;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        setToolTip();
        setButtonListener();
        clear();
    }

    @Override
    public void setButtonListener() {
        // Deferred with runLater so the focus request runs after initialize has returned.
        Platform.runLater(() -> {
            txt_mitraid.requestFocus();

        });
        // Exits the whole application rather than closing only this stage.
        close.setOnAction(event -> {
            apps.exit();
        });

        btn_login.setOnAction((event) -> {
            registDevice();
        });

        txt_mitraid.setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                txt_mitra_key.requestFocus();
            }
        });

        txt_mitra_key.setOnKeyPressed((event) -> {
            if (event.getCode() == KeyCode.ENTER) {
                // Firing the button sends keyboard and mouse submission through the same
                // registDevice handler.
                btn_login.fire();
            }
        });

    }

    @Override
    public void clear() {
        txt_mitra_key.setText("");
        txt_mitraid.setText("");
        txt_mitraid.requestFocus();
    }

    @Override
    public void setToolTip() {
        btn_login.setCursor(Cursor.HAND);
        close.setCursor(Cursor.HAND);
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void registDevice() {
        try {
            // The expected ID is not held in plain form. It is the stored MITRAID decrypted with
            // the stored MITRAKEY, and the typed ID must match it exactly, with case counted and
            // no trimming.
            String mitraKey = SystemConfig.getEncryptor().decrypt(Mitra.MITRAID.value(), Mitra.MITRAKEY.value());
            if (txt_mitraid.getText().equals(mitraKey)) {
                // The typed key is compared with the stored MITRAKEY as is. The gateway is
                // contacted only when both the ID and the key match.
                if (txt_mitra_key.getText().equals(Mitra.MITRAKEY.value())) {
                    executRegiterDevice();
                } else {
                    EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Key Salah!", EZIcon.ICON_APPS);
                    txt_mitra_key.requestFocus();
                }

            } else {
                EZSystem.showAllert(new Alert(Alert.AlertType.WARNING), "Mitra ID tidak terdaftar!", EZIcon.ICON_APPS);
                txt_mitraid.requestFocus();
            }
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
            // Decryption failures are only logged, with no alert shown and no fields cleared.
            loggingerror(ex);
        }
    }

    public void executRegiterDevice() {
        // The request body comes from getDeviceEnviroment, which returns null if encryption fails.
        JSONObject tResponse = new BillerJSONMessageHandler().sendRequestToGateway(getDeviceEnviroment(), Gateway.REGISTRASI_PATH);

        if (tResponse != null) {
            // Only "0000" counts as success. Any other code shows the gateway's rcm text.
            if (tResponse.getString("rc").equals("0000")) {
                try {
                    String pvt_0 = tResponse.getString("pvt_0");
                    String pvt_2 = tResponse.getString("pvt_2");
                    String pvt_1 = tResponse.getString("pvt_1");
                    String pvt_3 = tResponse.getString("pvt_3");
                    // The key is created first, then old values are deleted, then new ones are
                    // written, so nothing from an earlier registration survives. getBytes uses the
                    // platform default charset.
                    WinReg.addKey(WRKey.HKCU, "SOFTWARE\\EZ\\Reg");
                    deleteRegistry();
                    WinReg.addValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegEZ, pvt_0.getBytes(), WRType.REG_SZ);
                    WinReg.addValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegLcn, pvt_2.getBytes(), WRType.REG_SZ);
                    WinReg.addValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegTime, pvt_3.getBytes(), WRType.REG_SZ);
                    // RegVal always starts as the string "0" after a fresh registration.
                    WinReg.addValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegVal, String.valueOf(0).getBytes(), WRType.REG_SZ);
                    // pvt_1 is stored under a separate key path from the other four values.
                    WinReg.addValue(WRKey.HKCU, "SOFTWARE\\RegApp\\RegKey", WRValue.SNKey, pvt_1.getBytes(), WRType.REG_SZ);
                    
                    EZSystem.showAllert(new Alert(Alert.AlertType.INFORMATION), "Registrasi Berhasil", EZIcon.ICON_APPS); 
                    // The application reference is handed on before the activation window opens.
                    AktifasiController.setApps(apps);
                    apps.openWindows("/app/melsato/fxml/reg/Aktifasi.fxml");
                    close();
                } catch (IOException | InterruptedException ex) {
                    loggingerror(ex);
                } catch (Exception ex) {
                    loggingerror(ex);
                }
            } else {
                showAlert(EZAlertType.WARNING, "Gagal registrasi!\n" + tResponse.getString("rcm"));
            }
        } else {
            showAlert(EZAlertType.WARNING, "Gagal registrasi!\n");
        }
        // Runs in every outcome, including success, where the stage has already been closed.
        clear();
    }

    private void deleteRegistry() {
        // All deletes share one try, so a failure on one skips the deletes after it, and the
        // exception is only logged.
        try {
            WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegEZ);
            WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegLcn);
            WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegTime);
            WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegVal);
            WinReg.deleteValue(WRKey.HKCU, "SOFTWARE\\RegApp\\RegKey", WRValue.SNKey);
        } catch (IOException | InterruptedException ex) {
            loggingerror(ex);
        }
    }

    /**
     * Builds {"device": ciphertext}, where the ciphertext is the four environment variables as
     * JSON, encrypted with MITRAKEY. System.getenv returns null for an unset variable, and
     * org.json's put drops a key whose value is null, so such variables are left out. Returns null
     * after logging when encryption throws.
     */
    private JSONObject getDeviceEnviroment() {
        JSONObject req;
        try {
            req = new JSONObject();
            req.put("COMPUTERNAME", System.getenv("COMPUTERNAME"));
            req.put("OS", System.getenv("OS"));
            req.put("PROCESSOR_REVISION", System.getenv("PROCESSOR_REVISION"));
            req.put("PROCESSOR_IDENTIFIER", System.getenv("PROCESSOR_IDENTIFIER"));
            String device = SystemConfig.getEncryptor().encrypt(req.toString(), Mitra.MITRAKEY.value());
            req = new JSONObject();
            req.put("device", device);
            return req;
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException ex) {
            loggingerror(ex);
        } catch (UnsupportedEncodingException | NoSuchPaddingException ex) {
            loggingerror(ex);
        }
        return null;
    }

    /**
     * Must be called before this form is loaded or any of its handlers run.
     */
    public static void setApps(AppPPOB apps) {
        RegistrasiController.apps = apps;
    }

    private void close() {
        // The stage is found through the close button's scene.
        Stage stage = (Stage) close.getScene().getWindow();
        stage.close();
    }
}
