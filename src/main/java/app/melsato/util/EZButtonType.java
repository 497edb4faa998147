package app.melsato.util;

/**
 * Kinds of table-cell button, each with the caption used when no text is given and its style.
 */
public enum EZButtonType {

    /**
     * The colours are inline JavaFX CSS, one background and one text colour per kind.
     */
    BTN_VIEW("Detail", "-fx-background-color: #2E86C1; -fx-text-fill: white;"),
    BTN_CHECK("Check", "-fx-background-color: #F39C12; -fx-text-fill: white;"),
    BTN_DELETE("Hapus", "-fx-background-color: #C0392B; -fx-text-fill: white;"),
    BTN_EDIT("Rubah", "-fx-background-color: #27AE60; -fx-text-fill: white;"),
    BTN_CHANGE_PASSWORD("Rubah Password", "-fx-background-color: #7D3C98; -fx-text-fill: white;");

    private final String caption;
    private final String style;

    EZButtonType(String caption, String style) {
        this.caption = caption;
        this.style = style;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * Returned as written, so it replaces any other inline style the button had when set.
     */
    public String getStyle() {
        return this.style;
    }
}
