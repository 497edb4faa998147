package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.melsato.controller.General;
import app.melsato.util.Configuration;
import app.melsato.util.struk.Receipt;
import app.melsato.util.struk.ReceiptAligment;
import app.melsato.util.struk.StringFormarter;

import org.junit.jupiter.api.Test;

/**
 * The rules the receipts and screens rest on: cells fitted to the paper width, and the settings
 * files Configuration makes and reads. (How each data screen shows the FLAG codes is checked on
 * the screens themselves, in TransactionDataTest.)
 */
class ReceiptRulesTest {

    @Test
    void cellsArePaddedAndCutToTheirWidth() {
        StringFormarter five = new StringFormarter(5);
        assertEquals("ab   ", five.left("ab"));
        assertEquals("   ab", five.right("ab"));
        // The leftover space goes to the right: 6 - 3 = 3 gives 1 space before and 2 after.
        assertEquals(" abc  ", new StringFormarter(6).center("abc"));
        assertEquals(" ab  ", five.center("ab"));
        // longer text keeps its first characters, whatever the alignment
        assertEquals("abcde", five.left("abcdefgh"));
        assertEquals("abcde", five.right("abcdefgh"));
        assertEquals("abcde", five.center("abcdefgh"));
        // The second argument is the fill used in place of spaces.
        assertEquals("*ab**", new StringFormarter(5, "*").center("ab"));

        assertEquals("-".repeat(32), Receipt.ROW.createSeparator("-", 32));
        // A dash cell filled with dashes over the whole width writes the same line as
        // createSeparator.
        assertEquals("-".repeat(32), Receipt.ROW.create("-", 32, ReceiptAligment.LEFT, "-").write());
        // a break line is an empty cell: added alone, it makes one blank receipt line
        assertEquals("", Receipt.ROW.breakLine().write());
        // the Detail reprint's voucher line: 6 + 10 + (32 - 16) fill one 58 mm paper line
        String line = Receipt.ROW.create("TN5", 6, ReceiptAligment.LEFT).write()
                + Receipt.ROW.create("5,000", 10, ReceiptAligment.LEFT).write()
                + Receipt.ROW.create("6,500", 32 - 16, ReceiptAligment.RIGHT).write();
        // The 16-wide right cell puts 11 spaces before "6,500".
        assertEquals("TN5   5,000                6,500", line);
        // 32 - 10 = 22 spare, split 11 and 11.
        assertEquals(" ".repeat(11) + "EZ Payment" + " ".repeat(11), Receipt.ROW.create("EZ Payment", 32, ReceiptAligment.CENTER).write());
    }

    @Test
    void configurationWritesDefaultsAndReadsThePrinterFile() throws Exception {
        Map<Path, String> saved = new HashMap<>();
        int paper = General.mPaperSize, breakLine = General.mBreakLine;
        List<String> footer = General.mValueFooter;
        // The settings files are moved aside so Configuration has to write its defaults.
        for (String name : new String[]{"conf/printer.cfg", "conf/footer.cfg", "conf/profile.cfg"}) {
            Path p = Paths.get(name);
            if (Files.exists(p)) {
                saved.put(p, Files.readString(p));
                Files.delete(p);
            }
        }
        try {
            // These are zeroed so the values checked below can only come from the files.
            General.mPaperSize = 0;
            General.mBreakLine = 0;
            new Configuration().run();
            assertEquals(List.of("58=32;1", "75=40;0", "80=50;0", "breakline=1"), Files.readAllLines(Paths.get("conf/printer.cfg")));
            assertEquals(List.of("Terima Kasih"), Files.readAllLines(Paths.get("conf/footer.cfg")));
            assertEquals(32, General.mPaperSize);
            assertEquals(1, General.mBreakLine);
            assertEquals(List.of("EZ Payment", "Pembayaran Online", "081200000000"), General.mValueHeader);
            assertEquals("EZ Payment", General.mMapProfile.get("nama"));
            assertEquals("Pembayaran Online", General.mMapProfile.get("alamat"));
            assertEquals("081200000000", General.mMapProfile.get("kontak"));

            // the paper size is the active one of the first three records; any later record is the break line
            Files.write(Paths.get("conf/printer.cfg"), List.of("58=32;0", "75=40;0", "80=50;1", "breakline=2"));
            new Configuration().run();
            // 80 mm is the record marked 1, so the width is 50.
            assertEquals(50, General.mPaperSize);
            assertEquals(2, General.mBreakLine);
            assertEquals(List.of("Terima Kasih"), General.mValueFooter);
        } finally {
            for (Map.Entry<Path, String> e : saved.entrySet()) {
                Files.writeString(e.getKey(), e.getValue());
            }
            // After the files are restored, running again reloads the globals from them; the three
            // fields are then set back as they were.
            new Configuration().run();
            General.mPaperSize = paper;
            General.mBreakLine = breakLine;
            General.mValueFooter = footer;
        }
    }
}
