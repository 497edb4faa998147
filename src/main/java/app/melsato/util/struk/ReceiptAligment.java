/*
 * Selects which StringFormarter method ReceiptRow.write uses to pad a value.
 */
package app.melsato.util.struk;

public enum ReceiptAligment {
    CENTER,
    RIGHT,
    LEFT
}
