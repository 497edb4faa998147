package app.melsato.table;

/**
 * The name of the log of the messages sent to and received from the biller (TABLENAME) and of its columns;
 * get() gives each name as the SQL spells it.
 */
public enum Biller_Log_Message {
    TABLENAME("biller_log_message"),
    TRANID("TRANID"),
    /**
     * The string must match the column exactly as the database spells it, or the SQL built from it
     * will not find the column.
     */
    COMAND("COMAND"),
    REQUEST("REQUEST"),
    STREAM("STREAM"),
    TRANDATE("TRANDATE");

    private final String mValue;

    private Biller_Log_Message(String value) {
        this.mValue = value;
    }

    public String get() {
        return this.mValue;
    }
}
