/*
 * Every ten seconds, a Swing timer sums today's SUKSES and PENDING totals for each active payment
 * module and adds one HistoryList row per module to the main content pane. run posts the timer's
 * creation to the JavaFX thread. The timer then fires on the Swing event thread, where the queries
 * run, and each row's UI work is posted back with Platform.runLater. The timer is held in a static
 * field shared by all instances and read through getmTimer. Each call to run starts a new timer
 * and overwrites that field.
 */
package app.melsato.controller.history;

import app.melsato.controller.General;
import app.melsato.util.EZDate;
import app.melsato.util.modul.BayarModul;

import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import javax.swing.Timer;

/**
 * UNTUK MENAMPILKAN HISTORY SESUAI MODUL TERKAIT
 */
public class History extends General{
    
    private static Timer mTimer;
    
    @Override
    public void initializeState()
    {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setButtonListener()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void loadForm(String pUrl, String pName, javafx.event.ActionEvent event) throws IOException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void run() {
       Platform.runLater(() -> {
            ActionListener taskPerformer = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    getmMainController().getV_content(true);
                    for (BayarModul modul : BayarModul.values()) {
                        try {
                            // Modules with no name, or not active, are skipped and get no row.
                            if (modul.getModulName() != null && modul.isActive()) {
                                // The view comes from the module, and the date is today in
                                // EZDate.SQLDATE form, so only the current day's rows are counted.
                                String tSQL = "SELECT * FROM "+modul.getViewHistory()+" WHERE TRANDATE ='"+EZDate.SQLDATE.today()+"' AND (STTS='SUKSES' OR STTS='PENDING')" ;
                                ResultSet result = selectFromDatabase(tSQL);
                                double total = 0;
                                String modulname = modul.getModulName();
                                // Sums the TOTAL column: rows of 10000 and 2500 give 12500. With
                                // no rows, total stays 0 and the row is still added.
                                while(result.next()){
                                   total = total + result.getDouble("TOTAL");
                                }
                                
                                String value = "Rp. "+formatRupiah(total);
                                // The row is built inside runLater because this code runs on the
                                // Swing timer thread, not the JavaFX thread.
                                Platform.runLater(() -> {
                                    try {
                                        getmMainController().getV_content(false).getChildren().add(FXMLLoader.load(getClass().getResource("/app/melsato/fxml/HistoryList.fxml")));
                                        getmHistoryControler().setModul(modulname,value);
                                    } catch (IOException ex) {
                                        SystemLog.getLogger().writeLog(LogType.ERROR, "Error on read history."+ex.getMessage(), ex);
                                    }
                                });
                            }
                        } catch (SQLException ex) {
                            // A failed query is logged, and the loop moves on to the next module.
                            SystemLog.getLogger().writeLog(LogType.ERROR, "Error on read history."+ex.getMessage(), ex);
                        }
                    }
                }
            };
            // The delay is 10000 ms and the timer repeats, so the first rows appear about ten
            // seconds after start.
            mTimer = new Timer(10000, taskPerformer);
            mTimer.start();
        });
    }

    public static Timer getmTimer()
    {
        return mTimer;
    }

    
    
}
