package app.melsato.controller;

import app.melsato.controller.history.History;
import app.melsato.util.modul.BayarModul;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * FXML Controller class
 *
 */
public class MainController extends General
        implements Initializable
{
    
    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private JFXButton menu_bayar,
            menu_laporan;
    @FXML
    private AnchorPane vwelcome;
    @FXML
    private AnchorPane AnchorPane1;
    @FXML
    private VBox v_content;
    private static History mHistory;
    @FXML
    private AnchorPane AnchorPane11;
    @FXML
    private Text txt_saldo;
    @FXML
    private AnchorPane pnl_load;
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        try
        {
            setToolTip();
            setButtonListener();
            initializeState();
        } catch (Exception e)
        {
            loggingerror(e);
        }
        
    }
    
    public MainController()
    {
        setmMainController(this);
        mHistory = new History();
    }
    
    @Override
    public void initializeState()
    {
        txt_saldo.setText("Rp. 0");
        menu_bayar.fire();
        mHistory.start();
    }
    
    @Override
    public void setButtonListener()
    {
        menu_bayar.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                try
                {
                    if (General.Modul == (BayarModul.HOME))
                    {
                        vwelcome.setVisible(true);
                    } else
                    {
                        vwelcome.setVisible(false);
                        String tUrl = Modul.get();
                        loadForm(tUrl, this.getClass().getName(), event);
                    }
                } catch (IOException ex)
                {
                    loggingerror(ex);
                }
            }
        });
        menu_laporan.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                try
                {
                    String tUrl = Laporan.get();
                    loadForm(tUrl, this.getClass().getName(), event);
                } catch (IOException ex)
                {
                    loggingerror(ex);
                }
            }
        });
    }
    
    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void setToolTip()
    {
        AnchorPane.setPrefWidth(getWidth() - 200);
        setLebar(getWidth() - 445);
        AnchorPane.setPrefHeight(getHeight() - 225);
        setPanjang(getHeight() - 355);
        menu_bayar.setCursor(Cursor.HAND);
        menu_laporan.setCursor(Cursor.HAND);
    }
    
    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException
    {
        pnl_load.getChildren().clear();
        pnl_load.getChildren().add(FXMLLoader.load(getClass().getResource(pUrl)));
    }
    
    public void loadModul()
    {
        menu_bayar.fire();
    }
    
    public VBox getV_content(boolean isClear)
    {
        if (isClear)
        {
            Platform.runLater(() ->
            {
                v_content.getChildren().clear();
                
            });
        }
        return v_content;
    }
    
    public void setSaldo(String saldo)
    {
        txt_saldo.setText(saldo);
    }
    
}
