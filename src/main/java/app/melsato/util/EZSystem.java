package app.melsato.util;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Dialogs and system information. The dialogs must be shown from the JavaFX thread.
 */
public class EZSystem {

    /**
     * Shows an alert of the given kind and waits; returns the button pressed.
     */
    public static Optional<ButtonType> showAllert(EZAlertType type, String message, EZIcon icon) {
        return showAllert(new Alert(type.get()), message, icon);
    }

    /**
     * Shows the given alert with the message and the icon on its window, and waits; returns the
     * button pressed.
     */
    public static Optional<ButtonType> showAllert(Alert alert, String message, EZIcon icon) {
        // With no header text, the message is the only text shown.
        alert.setHeaderText(null);
        alert.setContentText(message);
        ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(icon.get());
        // Blocks until the alert closes, so it must not be called during animation or layout
        // processing.
        return alert.showAndWait();
    }

    /**
     * The name of the system's default print service, or a notice when there is none.
     */
    public static String getDefaultPrinter() {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // The notice takes the place of a name, so callers receive it as an ordinary string.
        return service != null ? service.getName() : "Tidak ada printer default";
    }
}
