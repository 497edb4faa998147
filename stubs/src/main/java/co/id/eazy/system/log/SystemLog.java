/*
 * Stand-in for the maker's logging library (co.id.eazy), which cannot be had: appends each line,
 * with its time and kind, to logs/app.log under the working folder.
 */
package co.id.eazy.system.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.File;
import java.time.LocalDateTime;

public class SystemLog {

    private static final SystemLog LOGGER = new SystemLog();
    private static final File FILE = new File("logs/app.log");

    public static SystemLog getLogger() {
        return LOGGER;
    }

    public void writeLog(LogType type, String message) {
        writeLog(type, message, null);
    }

    public synchronized void writeLog(LogType type, String message, Throwable error) {
        FILE.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(FILE, true))) {
            out.println(LocalDateTime.now() + " " + type + " " + message);
            if (error != null) {
                error.printStackTrace(out);
            }
        } catch (IOException e) {
            System.err.println(type + " " + message);
        }
    }
}
