package app.melsato.util;

import javafx.scene.control.Alert;

/**
 * Kinds of alert, each paired with the JavaFX alert type it shows as.
 */
public enum EZAlertType {

    INFO(Alert.AlertType.INFORMATION),
    WARNING(Alert.AlertType.WARNING),
    ERROR(Alert.AlertType.ERROR),
    CONFIRM(Alert.AlertType.CONFIRMATION);

    private final Alert.AlertType mValue;

    EZAlertType(Alert.AlertType val) {
        this.mValue = val;
    }

    /**
     * The JavaFX alert type that EZSystem.showAllert builds its Alert from.
     */
    public Alert.AlertType get() {
        return this.mValue;
    }
}
