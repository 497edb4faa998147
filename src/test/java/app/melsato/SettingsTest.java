/*
 * Tests the settings and user screens reached from Home's side menu against the database and the
 * conf files. The profile form must mirror the profile table. The printer form writes
 * conf/printer.cfg, updates the footer table and General.mValueFooter, and on closing loads paper
 * size and break line back into General. A PNG logo with transparency is saved as conf/profile.jpg
 * with a white background, through the profile controller's private resize step. The users list
 * must hold exactly the active users, numbered from 1. Each test that changes files, tables or
 * General's static fields saves them first and restores them in a finally block.
 */
package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import app.melsato.controller.General;
import app.melsato.controller.tools.ProfileController;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;

/** The settings (profile, printer) and the users list, reached from Home's side menu. */
class SettingsTest extends FxHarness {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    /**
     * Opens Home, presses a side menu button and waits for a window holding the given id. Home's
     * root is returned so the same menu can be pressed again.
     */
    private static Parent home(String menu, String shown) throws Exception {
        Parent root = show("/app/melsato/fxml/Home.fxml");
        press(root, menu);
        windowWith(shown);
        return root;
    }

    private static String text(Parent root, String id) throws Exception {
        return fx(() -> ((Text) root.lookup("#" + id)).getText());
    }

    /**
     * Returns the first column of every row, in the order the query yields them. The connection
     * and result set close even if reading fails.
     */
    private static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection c = db(); ResultSet r = c.createStatement().executeQuery(sql)) {
            while (r.next()) {
                values.add(r.getString(1));
            }
        }
        return values;
    }

    @Test
    void profileShowsTheOutletRow() throws Exception {
        // txt_fax only appears on the profile form, so finding it shows that form is open.
        Parent root = home("btn_setting_printer", "txt_fax");
        // The form fills its fields after it opens, so the name is polled until it is not empty.
        waitFor(() -> {
            try {
                return !text(root, "txt_nama").isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        assertEquals(one("SELECT NAMA FROM profile"), text(root, "txt_nama"));
        assertEquals(one("SELECT ALAMAT FROM profile"), text(root, "txt_alamat"));
        assertEquals(one("SELECT KOTA FROM profile"), text(root, "txt_kota"));
        // The contact field joins the phone and handphone columns with " / ".
        assertEquals(one("SELECT CONCAT(TELPON, ' / ', HANDPHONE) FROM profile"), text(root, "txt_kontak"));
        assertEquals(one("SELECT FAX FROM profile"), text(root, "txt_fax"));
        assertEquals(one("SELECT EMAIL FROM profile"), text(root, "txt_email"));
    }

    @Test
    void printerSavesPaperBreakLinesAndFooters() throws Exception {
        Path cfg = Paths.get("conf/printer.cfg"), footerCfg = Paths.get("conf/footer.cfg");
        // The footer rows, the static settings and both files are captured before anything
        // changes, for the finally block to put back.
        List<String> footers = column("SELECT FOOTER FROM footer");
        int paper = General.mPaperSize, breakLine = General.mBreakLine;
        List<String> valueFooter = General.mValueFooter;
        Parent home = home("btn_setting_printer", "menu_priner");
        // The printer file must exist before its text is saved for restoring.
        waitFor(() -> Files.exists(cfg), 5000);
        String saved = Files.readString(cfg), savedFooters = Files.readString(footerCfg);
        try {
            press(home, "menu_priner");
            Parent root = windowWith("btn_simpan");
            fxRun(() -> {
                ((RadioButton) root.lookup("#radio_75")).setSelected(true);
                ((TextInputControl) root.lookup("#txt_length_75")).setText("42");
                ((TextInputControl) root.lookup("#txt_breakline")).setText("3");
                ((TextInputControl) root.lookup("#txt_footer")).setText("Semoga puas");
                ((Button) root.lookup("#btn_add")).fire();
                // the first footer row's delete button
                TableColumn<?, ?> delete = ((TableView<?>) root.lookup("#tbl_footer")).getColumns().get(1);
                ((Button) delete.getCellData(0)).fire();
            });
            press(root, "btn_simpan");
            // Saving asks for confirmation first, then reports the result in a second alert.
            assertTrue(answerAlert().contains("Simpan Data ?"));
            assertTrue(answerAlert().contains("Konfigurasi Berhasil Disimpan"));
            // Only the chosen paper record ends in ;1. Its length becomes 42, and the break line
            // record comes last.
            assertEquals(List.of("58=32;0", "75=42;1", "80=50;0", "breakline=3"), Files.readAllLines(cfg));
            // The expected footers are the old list without its first row, plus the new footer at
            // the end. For a lone old footer that leaves only the new one.
            List<String> expected = new ArrayList<>(footers.subList(1, footers.size()));
            expected.add("Semoga puas");
            assertEquals(expected, column("SELECT FOOTER FROM footer"));
            // Saving also replaces General.mValueFooter, which is awaited rather than read at
            // once.
            waitFor(() -> expected.equals(General.mValueFooter), 5000);
            // Closing reads the settings back for the receipts: the footers are read before the paper.
            press(root, "btn_close");
            // Paper size and break line only reach General after the form closes, so they are
            // awaited.
            waitFor(() -> General.mPaperSize == 42 && General.mBreakLine == 3, 10000);
            assertEquals(expected, General.mValueFooter);

            // a break line field saved empty is read back empty when the form opens again
            press(home, "menu_priner");
            Parent again = windowWith("btn_simpan");
            fxRun(() -> ((TextInputControl) again.lookup("#txt_breakline")).setText(""));
            press(again, "btn_simpan");
            // Both the confirmation and the result alert are answered here without checking their
            // text.
            answerAlert();
            answerAlert();
            // Index 3 is the fourth record, the break line, written with nothing after the equals
            // sign.
            assertEquals("breakline=", Files.readAllLines(cfg).get(3));
            press(again, "btn_close");
            // The form must be gone before it is reopened, so windowWith finds the new window and
            // not this one.
            waitFor(() -> !again.getScene().getWindow().isShowing(), 5000);
            press(home, "menu_priner");
            Parent third = windowWith("btn_simpan");
            // Reopening shows the empty break line as empty, and keeps the 75 mm length saved
            // earlier.
            assertEquals("", fx(() -> ((TextInputControl) third.lookup("#txt_breakline")).getText()));
            assertEquals("42", fx(() -> ((TextInputControl) third.lookup("#txt_length_75")).getText()));
        } finally {
            Files.writeString(cfg, saved);
            Files.writeString(footerCfg, savedFooters);
            try (Connection c = db()) {
                // The footer table is emptied and refilled with the saved rows, in their original
                // order.
                c.createStatement().executeUpdate("DELETE FROM footer");
                for (String f : footers) {
                    query(c, "INSERT INTO footer (FOOTER) VALUES (?)", f).executeUpdate();
                }
            }
            General.mPaperSize = paper;
            General.mBreakLine = breakLine;
            General.mValueFooter = valueFooter;
        }
    }

    @Test
    void profileLogoFromATransparentPngIsSavedAsJpg() throws Exception {
        Path logo = Paths.get("conf/profile.jpg"), png = Files.createTempFile("logo", ".png");
        // null records that no logo existed, so the finally block deletes the one written instead
        // of restoring.
        byte[] saved = Files.exists(logo) ? Files.readAllBytes(logo) : null;
        // A new ARGB image starts fully transparent. Only the pixel at (30, 10) is set, to opaque
        // red.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(30, 10, 0xFFFF0000);
        ImageIO.write(image, "png", png.toFile());
        home("btn_setting_printer", "txt_fax");
        try {
            // Removing the logo first means the file read below can only be the one resize writes.
            Files.deleteIfExists(logo);
            // the chooser is the platform's own dialog: the screen's resize step is called as it calls it
            fxRun(() -> {
                try {
                    // Loading Profile.fxml creates a controller. resize is private, so reflection
                    // calls it with the PNG on the FX thread.
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/app/melsato/fxml/Profile.fxml"));
                    loader.load();
                    Method resize = ProfileController.class.getDeclaredMethod("resize", File.class);
                    resize.setAccessible(true);
                    resize.invoke(loader.getController(), png.toFile());
                } catch (Exception e) {
                    // Checked exceptions from loading or reflection are wrapped so the lambda can
                    // throw them.
                    throw new RuntimeException(e);
                }
            });
            BufferedImage written = ImageIO.read(logo.toFile());
            // The 40-pixel-wide source comes out 135 pixels wide.
            assertEquals(135, written.getWidth());
            // The transparent corner must come out white. The mask drops the alpha byte, so only
            // the red, green and blue values are compared.
            assertEquals(0xFFFFFF, written.getRGB(0, 0) & 0xFFFFFF);
        } finally {
            Files.delete(png);
            if (saved == null) {
                Files.deleteIfExists(logo);
            } else {
                Files.write(logo, saved);
            }
        }
    }

    @Test
    void usersListShowsTheActiveUsers() throws Exception {
        try (Connection c = db()) {
            // Three users with ACTIVE 1, 2 and 0. Of these only tc_kasir should appear in the
            // list.
            c.createStatement().executeUpdate("INSERT INTO users (USERID, USERNAME, PASSWORD, ACTIVE) VALUES "
                    + "('tc_kasir', 'Budi Kasir', 'x', 1), ('tc_off', 'Tidak Aktif', 'x', 2), ('tc_del', 'Dihapus', 'x', 0)");
        }
        try {
            Parent root = home("btn_data", "tbl_data");
            List<String> rows = fx(() -> {
                TableView<?> table = (TableView<?>) root.lookup("#tbl_data");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < table.getItems().size(); i++) {
                    // Each row becomes its first three cells joined by spaces: number, user id,
                    // name.
                    list.add(table.getColumns().get(0).getCellData(i) + " " + table.getColumns().get(1).getCellData(i)
                            + " " + table.getColumns().get(2).getCellData(i));
                }
                return list;
            });
            List<String> active = column("SELECT CONCAT(USERID, ' ', USERNAME) FROM users WHERE ACTIVE = 1");
            // The list must hold exactly as many rows as there are ACTIVE = 1 users.
            assertEquals(active.size(), rows.size(), rows.toString());
            for (int i = 0; i < rows.size(); i++) {
                // The first cell numbers the rows from 1, in the order shown.
                assertTrue(rows.get(i).startsWith((i + 1) + " "), rows.toString());
                // The text after the first space must match one active user's "USERID USERNAME".
                assertTrue(active.contains(rows.get(i).substring(rows.get(i).indexOf(' ') + 1)), rows.toString());
            }
            assertTrue(rows.stream().anyMatch(r -> r.endsWith("tc_kasir Budi Kasir")), rows.toString());
        } finally {
            try (Connection c = db()) {
                // The Java literal gives tc\_% in SQL, where the backslash makes the underscore
                // literal. Only ids starting with "tc_" are removed.
                c.createStatement().executeUpdate("DELETE FROM users WHERE USERID LIKE 'tc\\_%'");
            }
        }
    }
}
