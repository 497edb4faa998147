/*
 * Hosts the settings screen: a side menu whose buttons load the Profile or Printer form into
 * pane_load. setToolTip sizes the screen from the window size and stores smaller sizes through
 * setLebar and setPanjang for the loaded forms. The profile form opens automatically right after
 * initialization, via Platform.runLater.
 */
package app.melsato.controller.tools;

import app.melsato.controller.General;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

public class SettingController extends General implements Initializable {
  
  @FXML private AnchorPane  AnchorPane;
  @FXML private JFXButton  menu_profile;
  @FXML private JFXButton  menu_priner;
  @FXML private Pane       pane_load;
  
  @Override
  public void initialize(URL url, ResourceBundle rb) {
    setToolTip();
    setButtonListener();
  }
  
  @Override
  public void setButtonListener() {
    menu_priner.setOnAction(evt -> {
      // Uses the two-argument loadForm from General, not this class's override.
      loadForm("/app/melsato/fxml/Printer.fxml", "Form Setting Printer");
    });
    
    menu_profile.setOnAction(evt -> {
      try {
        loadForm("/app/melsato/fxml/Profile.fxml", "Form Profile", evt);
      } catch (IOException ex) {
        loggingerror(ex);
      }
    });
    
    Platform.runLater(() ->{
      menu_profile.requestFocus();
      // Firing the button runs the profile handler, so the profile form is shown first.
      menu_profile.fire();
    });
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void setToolTip() {
    // With a width of 1000, the pane gets 800 and the loaded forms 750; heights use offsets of 225
    // and 360 in the same way.
    AnchorPane.setPrefWidth(getWidth() - 200);
    setLebar(getWidth() - 250);
    AnchorPane.setPrefHeight(getHeight() - 225);
    setPanjang(getHeight() - 360);
        
    menu_priner.setCursor(Cursor.HAND);
    menu_profile.setCursor(Cursor.HAND);    
  }
  
  @Override
  public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
    // Clearing first keeps only one sub-form in the pane at a time.
    pane_load.getChildren().clear();
    pane_load.getChildren().add(FXMLLoader.load(getClass().getResource(pUrl)));
  }
}
