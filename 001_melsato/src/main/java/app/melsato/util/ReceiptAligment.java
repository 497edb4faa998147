package app.melsato.util;

/**
 * Selects which StringFormarter method ReceiptRow.write calls.
 */
public enum ReceiptAligment {
    CENTER,
    RIGHT,
    LEFT
}
