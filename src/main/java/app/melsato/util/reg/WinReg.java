package app.melsato.util.reg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes registry values through Windows' reg command (reg query, add and delete), run
 * as a child process that is waited for.
 */
public class WinReg {

    /**
     * The value's data, or null when the key or value is absent or reg cannot be run. reg query
     * prints the key line and then one line per value, for example "    RegVal    REG_SZ    1".
     */
    public static String readRegistry(WRKey key, String path, WRValue value) {
        try {
            // The result holds the exit code first and the output second.
            String[] tResult = run("query", key + "\\" + path, "/v", value.name());
            // reg query exits non-zero when the key or value is missing, so any failure reads as
            // absent.
            if (!tResult[0].equals("0")) {
                return null;
            }
            // The value name is quoted so it matches literally. Four spaces follow the type when
            // there is data; a value with empty data has nothing after the type and gives an empty
            // string.
            Pattern tLine = Pattern.compile("^\\s+" + Pattern.quote(value.name()) + "\\s+REG_\\w+(?:    (.*))?$", Pattern.CASE_INSENSITIVE);
            // Lines may end in CRLF or LF.
            for (String line : tResult[1].split("\\r?\\n")) {
                Matcher tMatch = tLine.matcher(line);
                if (tMatch.matches()) {
                    return (tMatch.group(1) == null) ? "" : tMatch.group(1);
                }
            }
            return null;
        } catch (IOException ex) {
            return null;
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Creates the key; an existing key is left as it is.
     */
    public static void addKey(WRKey key, String path) throws IOException, InterruptedException {
        check(run("add", key + "\\" + path, "/f"));
    }

    /**
     * Writes the value, replacing any older data; data is read in the platform charset.
     */
    public static void addValue(WRKey key, String path, WRValue value, byte[] data, WRType type) throws IOException, InterruptedException {
        check(run("add", key + "\\" + path, "/v", value.name(), "/t", type.name(), "/d", new String(data), "/f"));
    }

    /**
     * Removes the value. A value that is already absent is not an error, so a clean-up before
     * writing can always run.
     */
    public static void deleteValue(WRKey key, String path, WRValue value) throws IOException, InterruptedException {
        run("delete", key + "\\" + path, "/v", value.name(), "/f");
    }

    /**
     * Runs "reg" with the arguments and returns its exit code and its merged output.
     */
    private static String[] run(String... args) throws IOException, InterruptedException {
        List<String> tCommand = new ArrayList<>(Arrays.asList(args));
        // reg is found through the PATH of this process.
        tCommand.add(0, "reg");
        // Errors are merged into the output so that only one stream needs to be drained. Reading
        // it fully before waitFor keeps a full pipe from blocking the child.
        Process tProcess = new ProcessBuilder(tCommand).redirectErrorStream(true).start();
        ByteArrayOutputStream tOut = new ByteArrayOutputStream();
        try (InputStream in = tProcess.getInputStream()) {
            in.transferTo(tOut);
        }
        int tExit = tProcess.waitFor();
        return new String[]{String.valueOf(tExit), tOut.toString()};
    }

    private static void check(String[] result) throws IOException {
        if (!result[0].equals("0")) {
            // The message carries the exit code and reg's trimmed output.
            throw new IOException("reg failed (" + result[0] + "): " + result[1].trim());
        }
    }
}
