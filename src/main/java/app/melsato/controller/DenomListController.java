/*
 * Controller for a view with five denomination buttons. Its constructor registers each new
 * instance through the inherited setmDenomListCOntroler, the getters expose the buttons, and
 * hideAll hides all five. Apart from initialize, every lifecycle override throws
 * UnsupportedOperationException, so callers must not invoke them.
 */
package app.melsato.controller;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class DenomListController extends General implements Initializable{
    
    @FXML private JFXButton denom_1;
    @FXML private JFXButton denom_2;
    @FXML private JFXButton denom_3;
    @FXML private JFXButton denom_4;
    @FXML private JFXButton denom_5; 
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    public DenomListController(){
        setmDenomListCOntroler(this);
    }
    

    @Override
    public void initializeState() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setButtonListener() {
        throw new UnsupportedOperationException("Not supported yet.");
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

    public JFXButton getDenom_1() {
        return denom_1;
    }

    /**
     * The setters only replace the field reference and do not add the button to, or remove it
     * from, the scene.
     */
    public void setDenom_1(JFXButton denom_1) {
        this.denom_1 = denom_1;
    }

    public JFXButton getDenom_2() {
        return denom_2;
    }

    public void setDenom_2(JFXButton denom_2) {
        this.denom_2 = denom_2;
    }

    public JFXButton getDenom_3() {
        return denom_3;
    }

    public void setDenom_3(JFXButton denom_3) {
        this.denom_3 = denom_3;
    }

    public JFXButton getDenom_4() {
        return denom_4;
    }

    public void setDenom_4(JFXButton denom_4) {
        this.denom_4 = denom_4;
    }

    public JFXButton getDenom_5() {
        return denom_5;
    }

    public void setDenom_5(JFXButton denom_5) {
        this.denom_5 = denom_5;
    }
    
    /**
     * Hidden buttons keep their layout space, because only visibility changes here and the managed
     * property is left as it is.
     */
    public void hideAll(){
        denom_1.setVisible(false);
        denom_2.setVisible(false);
        denom_3.setVisible(false);
        denom_4.setVisible(false);
        denom_5.setVisible(false);        
    }
    
        
}
