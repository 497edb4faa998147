/*
 * Shows the store profile and its logo, and lets the user replace the logo with a JPG or PNG
 * picture. The texts are filled from mMapProfile, which this class only reads; the logo comes from
 * conf/profile.jpg when that file exists, otherwise from a default icon. Choosing a picture
 * stretches it to 135 by 105 pixels, overwrites conf/profile.jpg, shows it here and asks the home
 * controller to reload its logo. The pane size comes from getLebar and getPanjang, which
 * SettingController sets in its setToolTip.
 */
package app.melsato.controller.tools;

import app.melsato.controller.General;
import app.melsato.table.Profile;
import app.melsato.util.EZIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class ProfileController extends General implements Initializable {
  
  /**
   * One chooser per controller; its filters are added once, from setToolTip.
   */
  private final FileChooser fileChooser = new FileChooser();
  @FXML private AnchorPane AnchorPane;
  @FXML private ImageView  img_logo;
  @FXML private Button     btn_browse;
  @FXML private Text       txt_nama;
  @FXML private Text       txt_alamat;
  @FXML private Text       txt_kota;
  @FXML private Text       txt_kontak;
  @FXML private Text       txt_fax;
  @FXML private Text       txt_email;

  @Override
  public void initialize(URL url, ResourceBundle rb) {
    setToolTip();
    setButtonListener();
    clear();
  }
  
  private void setFilterChoosher() {  
    FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.jpg", "*.JPG");
    FileChooser.ExtensionFilter extFilterPNG = new FileChooser.ExtensionFilter("PNG files (*.png)", "*.png", "*.PNG");
    fileChooser.getExtensionFilters().addAll(extFilterJPG, extFilterPNG);    
  }
  
  @Override
  public void setButtonListener() {
    Platform.runLater(() -> btn_browse.requestFocus());
    
    btn_browse.setOnAction((ActionEvent evt) -> {
      Stage stage = (Stage) AnchorPane.getScene().getWindow();
      // showOpenDialog returns null when the user cancels, and then nothing changes.
      File file = fileChooser.showOpenDialog(stage);
      if (file != null) {
        resize(file);
      }
    });
  }
  
  private void resize(File inputImagePath){
    try {
      // Fixed target size. The picture is stretched to it without keeping its proportions, so a
      // 270 by 105 picture is halved in width.
      int scaledWidth  = 135;
      int scaledHeight = 105;      
      
      resize(inputImagePath, scaledWidth, scaledHeight);
    } catch (IOException ex) {
      loggingerror(ex);
    }
  }
          
  private void resize(File inputImagePath, int scaledWidth, int scaledHeight) throws IOException {
    // reads input image
    BufferedImage inputImage = ImageIO.read(inputImagePath);    
    
    // creates output image, in RGB since JPG holds no alpha; transparent parts become white
    BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight,
        BufferedImage.TYPE_INT_RGB);

    // scales the input image to the output image
    Graphics2D g2d = outputImage.createGraphics();
    // Scaling comes from passing the target width and height to drawImage, which fills the whole
    // output with no cropping.
    g2d.drawImage(inputImage, 0, 0, scaledWidth, scaledHeight, Color.WHITE, null);
    g2d.dispose();

    String formatName  = "jpg";
    // Same path that loadProfile reads, so the new logo also appears the next time the form opens;
    // the previous file is overwritten.
    String outputImagePath  = "conf/profile." + formatName;
            
    // writes to output file
    ImageIO.write(outputImage, formatName, new File(outputImagePath));
    File file = new File(outputImagePath);
    Image logo = new Image(file.toURI().toString());
    img_logo.setImage(logo);
    
    // Lets the home screen pick up the newly written file.
    getmHomeControler().loadLogo();
  }  
  
  @Override
  public void clear() {
    try {
      // Blanks the texts first, so an empty or null profile map leaves them empty.
      txt_alamat.setText("");
      txt_email.setText("");
      txt_fax.setText("");
      txt_kontak.setText("");
      txt_kota.setText("");
      txt_nama.setText("");
      loadProfile();
    } catch (SQLException ex) {
      loggingerror(ex);
    }
  }
  
  private void loadProfile() throws SQLException{
    // The keys are the profile row's columns, which Home loads. Phone and mobile are joined as
    // "phone / mobile".
    if(mMapProfile != null && mMapProfile.size() >  0){
      txt_nama.setText(mMapProfile.get(Profile.NAMA.get()).toString());
      txt_alamat.setText(mMapProfile.get(Profile.ALAMAT.get()).toString());
      txt_kota.setText(mMapProfile.get(Profile.KOTA.get()).toString());
      txt_kontak.setText(mMapProfile.get(Profile.TELPON.get()).toString() + " / " + mMapProfile.get(Profile.HANDPHONE.get()).toString());
      txt_fax.setText(mMapProfile.get(Profile.FAX.get()).toString());
      txt_email.setText(mMapProfile.get(Profile.EMAIL.get()).toString());
    }
    
    String outputImagePath  = "conf/profile.jpg";
    File file = new File(outputImagePath);
    // Without a saved logo, the default application icon is shown.
    if(file.exists()){
      Image logo = new Image(file.toURI().toString());
      img_logo.setImage(logo);
    }else{
      img_logo.setImage(EZIcon.ICON_GENERAL.get());
    }
  }

  @Override
  public void setToolTip() {
    btn_browse.setCursor(Cursor.HAND);
    // Width and height follow the values SettingController stored for the loaded forms.
    AnchorPane.setPrefWidth(getLebar());
    AnchorPane.setPrefHeight(getPanjang());
    setFilterChoosher();
  }

  @Override
  public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
   
}
