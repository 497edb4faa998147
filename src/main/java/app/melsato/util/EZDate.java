package app.melsato.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats of the program, each with its pattern.
 */
public enum EZDate {

    /**
     * The date part of an SQL literal, for example 2024-03-15.
     */
    SQLDATE("yyyy-MM-dd"),
    /**
     * An SQL datetime literal, for example 2024-03-15 13:45:00.
     */
    SQLDATETIME("yyyy-MM-dd HH:mm:ss"),
    /**
     * The date shown in the tables and reports, for example 15-03-2024.
     */
    FORMAT_2("dd-MM-yyyy"),
    /**
     * The clock of the home window, for example Friday, 15 March 2024 13:45:00.
     */
    FORMAT_6("EEEE, dd MMMM yyyy HH:mm:ss"),
    /**
     * Only the year, for example 2024.
     */
    YEAR("yyyy"),
    /**
     * The month of the receipt folder, for example 202403.
     */
    YEARMONTH("yyyyMM");

    private final String mValue;

    EZDate(String val) {
        this.mValue = val;
    }

    /**
     * The current date and time in this format.
     */
    public String today() {
        return get(new Date());
    }

    /**
     * The date in this format, or an empty string when it is null.
     */
    public String get(Date date) {
        // SimpleDateFormat is not thread-safe, so a new one per call lets the shared constants be
        // used from any thread. It takes the default locale and time zone, which set the day and
        // month names of FORMAT_6.
        return date == null ? "" : new SimpleDateFormat(this.mValue).format(date);
    }
}
