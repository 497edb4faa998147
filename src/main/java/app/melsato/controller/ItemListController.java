package app.melsato.controller;

import javafx.fxml.FXML;
import javafx.scene.text.Text;

/**
 * One label and value row of ItemList.fxml. Each new row registers itself, so right after a row is
 * loaded getmItemListController returns it.
 */
public class ItemListController {

    @FXML private Text txt_label;
    @FXML private Text txt_value;

    /**
     * Registration happens in the constructor, before FXML injection, so the getters return null
     * until loading finishes.
     */
    public ItemListController() {
        General.setmItemListController(this);
    }

    /**
     * Callers fill the row through these getters, since this row has no setter of its own.
     */
    public Text getTxt_label() {
        return txt_label;
    }

    public Text getTxt_value() {
        return txt_value;
    }
}
