/*
 * Tests the login window against the seeded database, starting from the login screen rather than
 * the licence check. The seeded admin reaches the window holding v_menu, and the login window
 * stops showing. An inactive account and a wrong password are refused by an alert, and an empty id
 * is refused by text on the form. A user id holding a backslash logs in with its own key. Tests
 * that change the users or skey tables undo the change in a finally block with a fresh connection,
 * so later tests still find the seeded admin.
 */
package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import co.id.eazy.system.config.SystemConfig;

import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Login, begun behind the licence check by opening the login window as the program does once activated. */
class LoginTest extends FxHarness {

    /**
     * JUnit runs this after every test, failed ones included, so windows left open by one test do
     * not carry into the next.
     */
    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void theSeededUserOpensHome() throws Exception {
        Parent root = login("admin", "admin123");
        windowWith("v_menu");
        // On success the form's label keeps its message, ending in a newline, even after home has
        // opened.
        assertEquals("Login berhasil\n", fx(() -> ((Label) root.lookup("#errorLabel")).getText()));
        // The login window itself must be hidden once the home menu is up.
        assertFalse(fx(() -> root.getScene().getWindow().isShowing()));
    }

    @Test
    void anInactiveUserIsRefused() throws Exception {
        try (Connection c = db()) {
            // ACTIVE = 2 makes the seeded admin inactive for this test only. The finally block
            // sets it back to 1 even when the assertion below fails.
            c.createStatement().executeUpdate("UPDATE users SET ACTIVE = 2 WHERE USERID = 'admin'");
            login("admin", "admin123");
            assertEquals("User tidak aktif.", answerAlert());
        } finally {
            try (Connection c = db()) {
                c.createStatement().executeUpdate("UPDATE users SET ACTIVE = 1 WHERE USERID = 'admin'");
            }
        }
    }

    @Test
    void aWrongPasswordIsRefused() throws Exception {
        login("admin", "salah");
        // contains, not equals, lets the alert carry more text around the expected message.
        assertTrue(answerAlert().contains("User tidak ditemukan!"));
    }

    @Test
    void aUserIdWithABackslashLogsIn() throws Exception {
        // The Java literal holds a single backslash, so the stored id is TOKO, one backslash,
        // kasir. The password is encrypted with this user's own skey entry, so login must find the
        // key by that same id.
        String id = "TOKO\\kasir", key = "k7Qm2Rx9Lp4Vt8Nz";
        try (Connection c = db()) {
            // Placeholders pass the backslash as data, so it reaches the row exactly as written.
            query(c, "INSERT INTO skey (USERID, USERSKEY) VALUES (?, ?)", id, key).executeUpdate();
            query(c, "INSERT INTO users (USERID, USERNAME, PASSWORD, ACTIVE) VALUES (?, 'Kasir', ?, 1)", id,
                    SystemConfig.getEncryptor().encrypt("kasir123", key)).executeUpdate();
            login(id, "kasir123");
            windowWith("v_menu");
        } finally {
            try (Connection c = db()) {
                // The users row is removed before its skey row, the reverse of the order they were
                // added in.
                query(c, "DELETE FROM users WHERE USERID = ?", id).executeUpdate();
                query(c, "DELETE FROM skey WHERE USERID = ?", id).executeUpdate();
            }
        }
    }

    @Test
    void anEmptyUserIsRefused() throws Exception {
        Parent root = login("", "admin123");
        // The label changes some time after the press, so it is polled for up to 5000 ms rather
        // than read once. Exceptions while reading count as not yet.
        waitFor(() -> {
            try {
                return "User Tidak ditemukan!".equals(fx(() -> ((Label) root.lookup("#errorLabel")).getText()));
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }
}
