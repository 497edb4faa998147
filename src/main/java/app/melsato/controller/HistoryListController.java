package app.melsato.controller;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

/**
 * One module row of HistoryList.fxml, the module name and its total of today. Each new row
 * registers itself, so right after a row is loaded getmHistoryControler returns it.
 */
public class HistoryListController {

    @FXML private Text txt_modul;
    @FXML private Text txt_value;

    /**
     * Runs before FXML injection, so setModul works only after loading has filled both texts.
     */
    public HistoryListController() {
        General.setmHistoryControler(this);
    }

    public void setModul(String name, String value) {
        txt_modul.setText(name);
        txt_value.setText(value);
    }
}
