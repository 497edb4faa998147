/*
 * Shows today's voucher total in a one-row panel and refreshes it on a Swing timer. initialize
 * only sizes the pane, so no data appears until run is called. The first load then happens one
 * full 60-second delay later, because a Swing Timer uses its delay as its initial delay. Each tick
 * hands the database read and the row rebuild to the FX thread. The other overrides from General
 * throw UnsupportedOperationException.
 */
package app.melsato.controller.data;

import app.melsato.controller.General;
import app.melsato.table.V_History_Voucher;
import app.melsato.util.EZDate;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import javax.swing.Timer;

public class HistoryController extends General implements Initializable {
    @FXML
    private AnchorPane AnchorPane;
    @FXML
    private VBox v_content;
    

    
    public void initialize(URL url, ResourceBundle rb) {
        setToolTip();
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
        // The width is fixed at 290; the height comes from getPanjang().
        AnchorPane.setPrefSize(290d, getPanjang());
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void run() {
        // Each tick of the Swing timer posts the load to the FX thread, which owns the panel; SQL
        // or load failures are logged and the timer keeps firing.
        ActionListener taskPerformer = evt -> Platform.runLater(() -> {
            try {
                loadDataVoucher(); 
            } catch (SQLException | IOException ex) {
                Logger.getLogger(HistoryController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Each call to run creates and starts a new timer and stores it in mHistoryTimer; any
        // timer started earlier is not stopped here.
        mHistoryTimer = new javax.swing.Timer(60000, taskPerformer);
        mHistoryTimer.start();                
    }
    
    private void loadDataVoucher() throws SQLException, IOException {
        // The query selects only rows whose transaction date equals today's date as formatted by
        // EZDate.SQLDATE.
        String tSQL     = "SELECT * FROM " + V_History_Voucher.TABLENAME.get() + " WHERE " + V_History_Voucher.TRANDATE.get() + "='" + EZDate.SQLDATE.today() + "'";
        ResultSet tRS   = selectFromDatabase(tSQL);
        // Each run replaces the earlier row, so the panel shows one total.
        v_content.getChildren().clear();
        v_content.getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/ItemList.fxml")));
            // JML is summed across all matching rows; rows with 3 and 5 give "8", and no rows give
            // "0".
            int count = 0;
            while(tRS.next()) {
                count = count + tRS.getInt(V_History_Voucher.JML.get());
            }
            getmItemListController().getTxt_label().setText("Voucher");
            getmItemListController().getTxt_value().setText("" + count);
    }
    
}
