/*
 * Holds one shared default ReceiptRow, used through its create methods to build new rows.
 */
package app.melsato.util.struk;

public class Receipt {

    public static final ReceiptRow ROW = new ReceiptRow();

}
