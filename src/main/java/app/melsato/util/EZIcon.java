package app.melsato.util;

import javafx.scene.image.Image;

/**
 * Icons of the program, each a PNG file in the icon folder of the resources.
 */
public enum EZIcon {

    ICON_APPS("/app/melsato/icon/apps.png"),
    ICON_STAGE("/app/melsato/icon/stage.png"),
    ICON_GENERAL("/app/melsato/icon/general.png");

    private final String mValue;

    EZIcon(String val) {
        this.mValue = val;
    }

    /**
     * A new image is read from the resource on every call.
     */
    public Image get() {
        // getResource gives null for a missing path, so a wrong path fails here with a
        // NullPointerException.
        return new Image(EZIcon.class.getResource(this.mValue).toExternalForm());
    }
}
