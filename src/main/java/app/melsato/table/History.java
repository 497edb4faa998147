package app.melsato.table;

/**
 * A transaction table whose HISTORY constant names the daily history view of its module.
 */
public interface History {

    /**
     * This gives the string of the constant it is called on, such as HISTORY.
     */
    String get();
}
