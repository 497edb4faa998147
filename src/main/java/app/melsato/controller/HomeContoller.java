/*
 * Runs the main home window. initialize starts Configuration, loads the profile row into the
 * header texts and logo, passes the menu box to the inherited loadModul, starts a one-second
 * clock, wires the menu buttons and loads the Main view into the scroll pane. Payment module
 * buttons set the shared Laporan and Modul values and call loadModul on the registered main
 * controller. The printer-setting and Data buttons instead replace the scroll pane content and set
 * isLoadMain, so the next module button first reloads the Main view. The clock timer is static and
 * exposed so LoginController's close and Escape handlers can stop it.
 */
package app.melsato.controller;

import app.melsato.table.Profile;
import app.melsato.util.Configuration;
import app.melsato.util.EZDate;
import app.melsato.util.EZIcon;
import app.melsato.util.modul.BayarModul;
import app.melsato.util.modul.LaporanModul;

import com.jfoenix.controls.JFXButton;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import javax.swing.Timer;

public class HomeContoller extends General implements Initializable {

    /**
     * Stays null until the FX-thread task in setDateTimeToday runs, and is replaced on each call.
     */
    private static Timer mTimer;
    /**
     * True while the Setting or Data view occupies the scroll pane instead of the Main view.
     */
    private static boolean isLoadMain = false;
    

    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private Pane pane_logo;
    @FXML
    private Label txt_copyright;
    @FXML
    private AnchorPane pnl_scroll;
    @FXML
    private Text lbl_datetime;

    @FXML
    private JFXButton btn_home;

    @FXML
    private JFXButton btn_laporan;

    @FXML
    private JFXButton btn_pdam;

    @FXML
    private JFXButton btn_pln_prepaid;

    @FXML
    private JFXButton btn_postpaid;

    @FXML
    private JFXButton btn_voucher;

    @FXML
    private JFXButton btn_multi_payment;
    @FXML
    private AnchorPane loadingpane;
    @FXML
    private VBox vload;
    @FXML
    private JFXButton btn_pln_nontaglis;

    @FXML
    private VBox v_menu;
    
    @FXML
    private JFXButton btn_setting_printer;
    @FXML
    private JFXButton btn_data;
    @FXML
    private Text txt_profile;
    @FXML
    private Text txt_alamat;
    @FXML
    private Text txt_kota;
    @FXML
    private Text txt_kontak;
    @FXML
    private Text txt_email;
    
    @FXML private ImageView img_logo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // All steps share one try block, so an SQLException from loadProfile skips the menu,
        // clock, listeners and Main view.
        try {
            new Configuration().start();
            loadProfile();
            loadModul(v_menu); 
            setDateTimeToday();
            setButtonListener();
            loadMainForm();
            initializeState();
        } catch (SQLException ex) {
            loggingerror(ex);
        }
    }

    
    public void loadLogo(){
        // The relative path resolves against the working directory, and the default icon is used
        // when the file is absent.
        String outputImagePath = "conf/profile.jpg";
        File file = new File(outputImagePath);  
        if(file.exists()){
            String tPath = file.toURI().toString(); 
            Image logo = new Image(tPath);           
            img_logo.setImage(logo);            
        }else{
            img_logo.setImage(EZIcon.ICON_GENERAL.get());
        }
    }
    
    private void loadMainForm(){  
        try {
            // Both selections are reset to HOME before Main.fxml is loaded.
            Laporan = LaporanModul.HOME;
            Modul = BayarModul.HOME;
            String tUrl = "/app/melsato/fxml/Main.fxml";
            loadForm(tUrl,this.getClass().getName(),null );
            // The flag is cleared only after a successful load, so after an IOException it keeps
            // its previous value.
            isLoadMain = false;
        } catch (IOException ex) {
            loggingerror(ex);
        }
                
    }
    
    private void loadProfile() throws SQLException{
        // The outlet profile row is put into the shared map under its column names.
        ResultSet result = selectFromDatabase("SELECT * FROM " + Profile.TABLENAME.get());
        // Only the first row is read, and an empty table leaves the map unchanged.
        if (result.next()) {
            for (Profile tKey : Profile.values()) {
                // TABLENAME is skipped because it names the table rather than a column.
                if (tKey != Profile.TABLENAME) mMapProfile.put(tKey.get(), result.getString(tKey.get()));
            }
        }
        // Fields are filled only when the map has entries.
        if (mMapProfile!= null && mMapProfile.size() >0){
            txt_profile.setText(mMapProfile.get(Profile.NAMA.get()).toString());
            txt_alamat.setText(mMapProfile.get(Profile.ALAMAT.get()).toString());
            txt_kota.setText(mMapProfile.get(Profile.KOTA.get()).toString());
            // The two phone columns are joined as TELPON + " / " + HANDPHONE.
            txt_kontak.setText(mMapProfile.get(Profile.TELPON.get()).toString()+" / "+mMapProfile.get(Profile.HANDPHONE.get()).toString());
            txt_email.setText(mMapProfile.get(Profile.EMAIL.get()).toString());
        }
        loadLogo();
    }
    
    
    
   
    /**
     * Example: after Data is pressed, isLoadMain is true, so pressing PDAM first reloads Main
     * (setting both values to HOME and clearing the flag), then sets PDAM and asks the main
     * controller to load it.
     */
    private void openModul(BayarModul modul, LaporanModul laporan){
        if (isLoadMain ){
            loadMainForm();
        }
        Laporan = laporan;
        Modul = modul;
        getmMainController().loadModul();
    }
    

    public HomeContoller() {
        setmHomeControler(this);
    }
    
    private void setDateTimeToday(){
        Platform.runLater(() -> {
            ActionListener taskPerformer = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    String tDate = EZDate.FORMAT_6.today();
                    // The Swing timer fires on the Swing event thread; the label is set on the
                    // JavaFX thread.
                    Platform.runLater(() -> lbl_datetime.setText(tDate));
                }
            };
            // A Swing Timer's initial delay defaults to its delay, so the label keeps its FXML
            // text for the first second and then updates every 1000 ms.
            mTimer = new Timer(1000,taskPerformer);
            mTimer.start(); 
        });
    }
    

    @Override
    public void initializeState() {
        txt_copyright.setText("Develop by Northwind Studio @ 2020-"+EZDate.YEAR.today());
        loadingpane.setVisible(false);
        ProgressIndicator progressIndicator = new ProgressIndicator();
        // Any existing children are removed first, so repeated calls leave only one indicator.
        vload.getChildren().clear();
        vload.getChildren().add(progressIndicator);
        super.initializeState();
    }

    @Override
    public void setButtonListener() {
        Platform.runLater(() -> btn_home.requestFocus());
        
        btn_home.setOnAction((evt) -> {
            openModul(BayarModul.HOME, LaporanModul.HOME);
        });
        
        btn_pln_nontaglis.setOnAction((evt) -> {
            // Each module button is gated by isReadyFeature, and nothing happens when it returns
            // false.
            if (isReadyFeature(BayarModul.NONTAGLIS)) openModul(BayarModul.NONTAGLIS, LaporanModul.NONTAGLIS);
        });
        
        btn_multi_payment.setOnAction((evt) -> {
            if (isReadyFeature(BayarModul.MULTIPAYMENT)) openModul(BayarModul.MULTIPAYMENT, LaporanModul.MULTIPAYMENT);
        });
        
        btn_voucher.setOnAction((evt) -> {
            if (isReadyFeature(BayarModul.VOUCHER)) openModul(BayarModul.VOUCHER, LaporanModul.VOUCHER);
        });
        
        btn_postpaid.setOnAction((evt) -> {
            if (isReadyFeature(BayarModul.PLNPOSTPAID)) openModul(BayarModul.PLNPOSTPAID, LaporanModul.PLNPOSTPAID);
        });
        
        btn_pdam.setOnAction((evt) -> {
            if (isReadyFeature(BayarModul.PDAM)) openModul(BayarModul.PDAM, LaporanModul.PDAM);
        });
        
        btn_pln_prepaid.setOnAction((evt) -> {
            if (isReadyFeature(BayarModul.PLNPREPAID)) openModul(BayarModul.PLNPREPAID, LaporanModul.PLNPREPAID);
        });
        
        btn_laporan.setOnAction((evt) -> {
            // The report module opens with LaporanModul.HOME as its report selection.
            if (isReadyFeature(BayarModul.LAPORAN)) openModul(BayarModul.LAPORAN, LaporanModul.HOME);
        });
        
        
        btn_setting_printer.setOnAction((evt) -> {
            try {
                // The flag is set before loading, so even if the load fails, the next module
                // button reloads the Main view.
                isLoadMain = true; 
                String tUrl = "/app/melsato/fxml/Setting.fxml";
                loadForm(tUrl,this.getClass().getName(),null);
            } catch (IOException ex) {
                loggingerror(ex);
            }
        });
        
        btn_data.setOnAction((evt) -> {
            try {
                isLoadMain = true; 
                String tUrl = "/app/melsato/fxml/Data.fxml";
                loadForm(tUrl,this.getClass().getName(),null);
            } catch (IOException ex) {
                loggingerror(ex);
            }
        });
        
    }      

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip() {
        btn_home.setCursor(Cursor.HAND);
        btn_multi_payment.setCursor(Cursor.HAND);
        btn_pdam.setCursor(Cursor.HAND);
        btn_pln_prepaid.setCursor(Cursor.HAND);
        btn_postpaid.setCursor(Cursor.HAND);
        btn_voucher.setCursor(Cursor.HAND);
        btn_laporan.setCursor(Cursor.HAND);
    }

    @Override
    public void loadForm(String pUrl, String pName, javafx.event.ActionEvent event) throws IOException {
        // Clearing first leaves only the newly loaded view in the pane.
        pnl_scroll.getChildren().clear();
        pnl_scroll.getChildren().add(FXMLLoader.load(getClass().getResource(pUrl)));
    }

    /**
     * Returns null if called before the clock task has run.
     */
    public static Timer getmTimer() {
        return mTimer;
    }
    
    public void showLoading(){
        // initializeState hides this overlay, so it appears only through showLoading.
        loadingpane.setVisible(true);
    }
    
    public void hideLoading(){
        loadingpane.setVisible(false);
    }
        
}
