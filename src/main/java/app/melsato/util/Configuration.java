/*
 * Creates default local configuration files on first start and loads their values into shared
 * fields that this class does not declare. run() does three steps in order: the computer id file,
 * then the profile whose lines become the receipt header and the profile map, then the footer and
 * printer files that set footer lines, paper width in characters and break line. Each step writes
 * a default file only when none exists, and reads values back through javacsv with ';' as
 * delimiter and the platform default charset.
 */
package app.melsato.util;

import app.melsato.controller.General;

import co.id.eazy.system.log.LogType;
import co.id.eazy.system.log.SystemLog;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

import javafx.event.ActionEvent;

public class Configuration extends General {

    /**
     * Relative paths, so the files are resolved against the process working directory.
     */
    private final String mFileFooter = "conf/footer.cfg";
    private final String mFileSize = "conf/printer.cfg";

    /**
     * Shared by the footer and printer steps; each use opens a fresh writer or reader and closes
     * it before the next one.
     */
    private CsvWriter mWriter;
    private CsvReader mReader;

//    58mm = 32 Karakter (1)
//    75mm = 40 Karakter (0)
//    80mm = 50 Karakter (0)
    @Override
    public void run() {

        // The first two steps catch and log their own I/O errors, so only a failure in the footer
        // and printer step reaches the catch below, after the id and profile are already done.
        try {
            generateComputerID();
            generateProfile();
            generateFooterAndPrinterSetting();

        } catch (IOException ex) {
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error On Thread " + this.getClass().getName(), ex);
        }

    }

    private void generateProfile() {
        // Each line of the profile holds one field; only the first column of each record is used.
        String tFile = "conf/profile.cfg";
        CsvWriter writer = new CsvWriter(tFile, ';', Charset.defaultCharset());
        File file = new File(tFile);
        if (!file.exists()) {
            try {
                writer.write("EZ Payment");
                writer.endRecord();
                writer.write("Pembayaran Online");
                writer.endRecord();
                writer.write("081200000000");
                writer.endRecord();
                writer.flush();
                writer.close();
            } catch (IOException ex) {
                SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
            }
        }
        try {
            CsvReader reader = new CsvReader(tFile, ';', Charset.defaultCharset());
            // The first three records fill the profile map under nama, alamat and kontak, and
            // every record's first column is appended to mValueHeader, rebuilt empty on each call;
            // with the default file both get the same three lines.
            int index = 0;
            mValueHeader = new ArrayList<>();
            while (reader.readRecord()) {
                if (index == 0) {
                    mMapProfile.put("nama", reader.get(0));
                } else if (index == 1) {
                    mMapProfile.put("alamat", reader.get(0));
                } else if (index == 2) {
                    mMapProfile.put("kontak", reader.get(0));
                }

                mValueHeader.add(reader.get(0));
                index++;
            }
            reader.close();
        } catch (FileNotFoundException ex) {
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
        } catch (IOException ex) {
            SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
        }

    }

    private void generateFooterAndPrinterSetting() throws IOException {

        File file = new File(mFileFooter);
        // On first start only the default footer line is written; mValueFooter is filled in the
        // else branch, from a file that already exists.
        if (!file.exists()) {
            file.createNewFile();
            mWriter = new CsvWriter(mFileFooter, ';', Charset.defaultCharset());
            mWriter.write("Terima Kasih");
            mWriter.endRecord();
            mWriter.flush();
            mWriter.close();
        } else {
            mReader = new CsvReader(mFileFooter, ';', Charset.defaultCharset());
            mValueFooter = new ArrayList<>();
            while (mReader.readRecord()) {
                mValueFooter.add(mReader.get(0));
            }
            mReader.close();

        }

        file = new File(mFileSize);
        // Default printer file: three records of 'mm=characters' with an active flag in the second
        // column, then one 'breakline=n' record.
        if (!file.exists()) {
            file.createNewFile();
            mWriter = new CsvWriter(mFileSize, ';', Charset.defaultCharset());
            mWriter.write("58=32");
            mWriter.write("1");
            mWriter.endRecord();
            mWriter.write("75=40");
            mWriter.write("0");
            mWriter.endRecord();
            mWriter.write("80=50");
            mWriter.write("0");
            mWriter.endRecord();

            mWriter.write("breakline=1");
            mWriter.endRecord();
            mWriter.flush();
            mWriter.close();
        }

        mReader = new CsvReader(mFileSize, ';', Charset.defaultCharset());
        int index = 0;
        // Records 0 to 2 are paper sizes, and the part after '=' of each active one sets
        // mPaperSize, so a later active row overrides an earlier one; with defaults '58=32;1'
        // gives 32. Any record from index 3 on sets mBreakLine, so 'breakline=1' gives 1.
        while (mReader.readRecord()) {
            if (index < 3) {
                boolean aktif = mReader.get(1).equals("1");
                if (aktif) {
                    mPaperSize = Integer.parseInt(mReader.get(0).split("=")[1]);
                }
            } else {
                mBreakLine = Integer.parseInt(mReader.get(0).split("=")[1]);
            }
            index++;
        }
        mReader.close();
    }

    private void generateComputerID() {
        String tFile = "computerid.crt";
        CsvWriter writer = new CsvWriter(tFile, ';', Charset.defaultCharset());
        File file = new File(tFile);
        if (!file.exists()) {
            try {
                // A random UUID with dashes removed and upper-cased gives a 32-character
                // hexadecimal id.
                writer.write(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                writer.endRecord();
                writer.flush();
                writer.close();
            } catch (IOException ex) {
                SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
            }
        } else {
            try {
                CsvReader reader = new CsvReader(tFile, ';', Charset.defaultCharset());
                // An existing but empty file gets a new id; an existing id is left unchanged and
                // is not stored in any field.
                if (!reader.readRecord()) {
                    writer.write(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    writer.endRecord();
                    writer.flush();
                    writer.close();
                }
                reader.close();

            } catch (FileNotFoundException ex) {
                SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
            } catch (IOException ex) {
                SystemLog.getLogger().writeLog(LogType.ERROR, "Error Write Computer id", ex);
            }
        }
    }

    @Override
    public void initializeState() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setButtonListener() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setToolTip() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void loadForm(String pUrl, String pName, ActionEvent event) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
