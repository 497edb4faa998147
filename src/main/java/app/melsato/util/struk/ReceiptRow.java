/*
 * Describes one fixed-width receipt column: a value, a width, an alignment and a padding string
 * called separator. write() hands width and padding to StringFormarter and calls center, left or
 * right by the alignment. The create methods return new rows and leave the row they are called on
 * unchanged, so the shared Receipt.ROW can serve as a factory.
 */
package app.melsato.util.struk;

public class ReceiptRow {

    private String value;
    private int length;
    private ReceiptAligment aligment;
    private String separator;

    /**
     * Defaults: empty value, width 0, left alignment and space padding, so writing it as is yields
     * an empty string.
     */
    public ReceiptRow() {
        this.value = "";
        this.length = 0;
        this.aligment = ReceiptAligment.LEFT;
        this.separator = " ";
    }

    /**
     * With length 0 the value is cut to nothing, so the row writes an empty string: added alone,
     * it makes one blank receipt line.
     */
    public ReceiptRow breakLine() {
        return new ReceiptRow("\n", 0, ReceiptAligment.RIGHT, "");
    }

    public ReceiptRow(String value, int length, ReceiptAligment aligmnt) {
        this.value = value;
        this.length = length;
        this.aligment = aligmnt;
        this.separator = " ";
    }

    public ReceiptRow(String value, int length, ReceiptAligment aligment, String separator) {
        this.value = value;
        this.length = length;
        this.aligment = aligment;
        this.separator = separator;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public ReceiptRow create(String value, int length, ReceiptAligment aligmnt) {
        return new ReceiptRow(value, length, aligmnt);
    }

    public ReceiptRow create(String value, int length, ReceiptAligment aligmnt, String separator) {
        return new ReceiptRow(value, length, aligmnt, separator);
    }

    /**
     * The value serves as both text and padding, so a one-character value fills the width:
     * createSeparator("-", 5) centers "-" to "-----".
     */
    public String createSeparator(String value, int length) {
        return new ReceiptRow().create(value, length, ReceiptAligment.CENTER, value).write();
    }

    public ReceiptAligment getAligment() {
        return aligment;
    }

    public void setAligment(ReceiptAligment aligment) {
        this.aligment = aligment;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String write() {

        // A new formatter on each call, so setter changes to length or separator take effect on
        // the next write.
        StringFormarter format = new StringFormarter(this.getLength(), this.getSeparator());

        String tValue = "";
        // A null alignment skips formatting and returns an empty string.
        if (null != this.getAligment()) {
            switch (this.getAligment()) {

                case CENTER:
                    tValue += format.center(this.getValue());

                    break;

                case LEFT:
                    tValue += format.left(this.getValue());
                    break;

                case RIGHT:
                    tValue += format.right(this.getValue());
                    break;

            }

        }

        return tValue;
    }

}
