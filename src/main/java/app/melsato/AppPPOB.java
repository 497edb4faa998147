/*
 * Starts the JavaFX application and decides which first window to open from two values under
 * HKCU\SOFTWARE\EZ\Reg. start hands straight to checkFileSystem. If either value is missing it
 * opens the registration form. If RegVal is "0" it opens the activation form, and any other value
 * opens the login form. Each window goes through openWindows, which loads the FXML into a
 * borderless, application-modal stage that is moved by dragging. Any failure is shown in an error
 * alert and written to the system log.
 */
package app.melsato;

import app.melsato.controller.General;
import app.melsato.controller.reg.AktifasiController;
import app.melsato.controller.reg.RegistrasiController;
import app.melsato.util.EZAlertType;
import app.melsato.util.EZIcon;
import app.melsato.util.EZSystem;
import app.melsato.util.reg.WRKey;
import app.melsato.util.reg.WRValue;
import app.melsato.util.reg.WinReg;

import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AppPPOB extends Application
{
    /**
     * The point where the mouse was pressed inside the scene, saved by the press handler and read
     * by the drag handler. Being static, the fields are shared by every window this class opens.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;

    @Override
    public void start(Stage primaryStage)
    {
        checkFileSystem();
    }

    public void openWindows(String turl) throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource(turl));
        Scene scene = new Scene(root);
        Stage stage = new Stage();
        stage.setTitle("EZ Payment Online 1.0");
        stage.getIcons().add(EZIcon.ICON_APPS.get());
        // The stage has no title bar, so these handlers move the window when dragging anywhere on
        // root. For example, pressing at scene (20,10) and dragging to screen (500,300) puts the
        // stage at (480,290), keeping the same grab point.
        root.setOnMousePressed(e ->
        {
            xOffset = e.getSceneX();
            yOffset = e.getSceneY();
        });
        root.setOnMouseDragged(e ->
        {
            stage.setX(e.getScreenX() - xOffset);
            stage.setY(e.getScreenY() - yOffset);
        });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        launch(args);
    }

    public void checkFileSystem()
    {
        try
        {
            String value = WinReg.readRegistry(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegEZ);
            if (value == null)
            {
                // The controller is handed this application before its FXML is loaded, so it is
                // already set when the loaded form runs.
                RegistrasiController.setApps(this);
                openWindows("/app/melsato/fxml/reg/Registration.fxml");
            } else
            {
                String tRegEZ = WinReg.readRegistry(WRKey.HKCU, "SOFTWARE\\EZ\\Reg", WRValue.RegVal);
                if (tRegEZ != null)
                {
                    // Only the exact string "0" leads to activation; every other non-null value
                    // goes to login.
                    if (tRegEZ.equals("0"))
                    {
                        AktifasiController.setApps(this);
                        openWindows("/app/melsato/fxml/reg/Aktifasi.fxml");
                    } else
                    {
                        openWindows("/app/melsato/fxml/FormLogin.fxml");
                    }
                } else
                {
                    RegistrasiController.setApps(this);
                    openWindows("/app/melsato/fxml/reg/Registration.fxml");
                }
            }
        } catch (Exception ex)
        {
            String tErroMessage = "ERROR Starting Aplication." + ex.getMessage();
            EZSystem.showAllert(EZAlertType.ERROR, tErroMessage, EZIcon.ICON_STAGE);
            SystemLog.getLogger().writeLog(LogType.ERROR, tErroMessage
                    + General.getStackTraceString(ex));
        }
    }

    public void exit()
    {
        // Ends the JVM with status 1 wherever it is called from.
        System.exit(1);
    }
}
