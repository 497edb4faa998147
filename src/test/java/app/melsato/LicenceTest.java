package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.util.mitra.Mitra;
import app.melsato.util.reg.WRKey;
import app.melsato.util.reg.WRType;
import app.melsato.util.reg.WRValue;
import app.melsato.util.reg.WinReg;

import co.id.eazy.system.config.SystemConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence check: the start, registration and activation windows, with the registry kept by
 * the reg stand-in in the file REG_FILE names. The licence-server stand-in always refuses; these
 * tests never make a key.
 */
class LicenceTest extends FxHarness {

    private static final Path REG = Paths.get(System.getenv().getOrDefault("REG_FILE", "stubs/reg.txt"));
    /**
     * WinReg prefixes the root, so the full key is HKCU\SOFTWARE\EZ\Reg.
     */
    private static final String EZ = "SOFTWARE\\EZ\\Reg";
    private static final String SERIAL = "SN-0042-TA";
    /**
     * Null means no file existed before the run, so putBackRegistry only deletes.
     */
    private static byte[] saved;

    @BeforeAll
    static void keepRegistry() throws Exception {
        saved = Files.exists(REG) ? Files.readAllBytes(REG) : null;
    }

    @AfterAll
    static void putBackRegistry() throws Exception {
        Files.deleteIfExists(REG);
        if (saved != null) {
            Files.write(REG, saved);
        }
    }

    @BeforeEach
    void emptyRegistry() throws Exception {
        // Windows close first so the single-window check in start counts only this test's windows.
        closeAll();
        Files.deleteIfExists(REG);
    }

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    private static void put(String path, WRValue value, String data) throws Exception {
        // getBytes and addValue's new String both use the platform charset, so the text comes back
        // as written.
        WinReg.addValue(WRKey.HKCU, path, value, data.getBytes(), WRType.REG_SZ);
    }

    /** The values a registration leaves, serial and date encrypted as the licence server sends them. */
    private static void registered(String regVal, int daysAgo) throws Exception {
        String key = Mitra.MITRAKEY.value();
        WinReg.addKey(WRKey.HKCU, EZ);
        put(EZ, WRValue.RegEZ, SystemConfig.getEncryptor().encrypt(SERIAL, key));
        // RegTime holds the date as yyyy-MM-dd from LocalDate.toString, daysAgo days back; a null
        // regVal leaves RegVal absent.
        put(EZ, WRValue.RegTime, SystemConfig.getEncryptor().encrypt(LocalDate.now().minusDays(daysAgo).toString(), key));
        if (regVal != null) {
            put(EZ, WRValue.RegVal, regVal);
        }
        put("SOFTWARE\\RegApp\\RegKey", WRValue.SNKey, "issued-by-licence-server");
    }

    /** Starts the program and returns the one window it opened, which must hold the node of the id. */
    private static Parent start(String id) throws Exception {
        // start is given no stage, so the window that appears is one it opened; exactly one window
        // may be showing afterwards.
        fxRun(() -> new AppPPOB().start(null));
        Parent root = windowWith(id);
        assertEquals(1, openRoots().size());
        return root;
    }

    @Test
    void theStartOpensTheWindowTheRegistryCallsFor() throws Exception {
        // No values opens registration; RegEZ and RegTime without RegVal still do; RegVal 0 opens
        // activation and 1 opens login. Each registered call writes over the last, since addValue
        // replaces.
        start("txt_mitraid");
        closeAll();
        registered(null, 1);
        start("txt_mitraid");
        closeAll();
        registered("0", 1);
        start("txt_sn");
        closeAll();
        registered("1", 1);
        start("usernameField");
    }

    @Test
    void theLicenceServerRefusesTheRegistration() throws Exception {
        Parent root = start("txt_mitraid");
        fxRun(() -> {
            ((TextField) root.lookup("#txt_mitraid")).setText("MITRA01");
            ((TextField) root.lookup("#txt_mitra_key")).setText("MITRA-KEY-PLACEHOLDER");
        });
        press(root, "btn_login");
        String alert = answerAlert();
        assertTrue(alert.startsWith("Gagal registrasi!"), alert);
        // the reason is the licence-server stand-in's, given for a request that carried the device
        assertTrue(alert.contains("Registrasi ditolak: perangkat tidak terdaftar pada server lisensi"), alert);
        // The refusal leaves no serial in the registry and clears the partner id field.
        assertNull(WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegEZ));
        assertEquals("", fx(() -> ((TextField) root.lookup("#txt_mitraid")).getText()));
    }

    @Test
    void aWrongMitraIdOrKeyStopsBeforeTheLicenceServer() throws Exception {
        Parent root = start("txt_mitraid");
        for (String[] entry : List.of(new String[]{"MITRA02", "MITRA-KEY-PLACEHOLDER", "Mitra ID tidak terdaftar!"},
                new String[]{"MITRA01", "MITRA-KEY-OTHER", "Key Salah!"})) {
            // One window serves both cases; answering each alert lets the next press reach the
            // button.
            fxRun(() -> {
                ((TextField) root.lookup("#txt_mitraid")).setText(entry[0]);
                ((TextField) root.lookup("#txt_mitra_key")).setText(entry[1]);
            });
            press(root, "btn_login");
            assertEquals(entry[2], answerAlert());
        }
    }

    @Test
    void activationShowsTheTrialRefusesAWrongCodeAndOpensLoginOnTrial() throws Exception {
        // Registered three days ago with RegVal 0: 7 - 3 = 4 trial days remain, as the text below
        // expects.
        registered("0", 3);
        Parent root = start("txt_sn");
        assertEquals(SERIAL, fx(() -> ((TextField) root.lookup("#txt_sn")).getText()));
        assertEquals("*Masa Trial sisa 4 Hari", fx(() -> ((Text) root.lookup("#trial")).getText()));
        fxRun(() -> {
            for (String id : List.of("kd_1", "kd_2", "kd_3", "kd_4")) {
                ((TextField) root.lookup("#" + id)).setText("AB12");
            }
        });
        press(root, "btn_altivasi");
        assertEquals("Kode Registrasi Salah", answerAlert());
        assertEquals("0", WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegVal));
        // After the refused code the trial button still opens login, which must be the only window
        // left.
        press(root, "btn_trial");
        Parent login = windowWith("usernameField");
        assertEquals(List.of(login), openRoots());
    }

    @Test
    void theTrialEndsAfterSevenDays() throws Exception {
        // Eight days back is past the seven-day trial, so the trial button is disabled.
        registered("0", 8);
        Parent root = start("txt_sn");
        assertEquals("*Masa Trial Habis, Lakukan Registrasi", fx(() -> ((Text) root.lookup("#trial")).getText()));
        assertTrue(fx(() -> ((Button) root.lookup("#btn_trial")).isDisabled()));
    }

    @Test
    void theRegistryReadsAddsReplacesAndDeletes() throws Exception {
        assertNull(WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegLcn));
        WinReg.addKey(WRKey.HKCU, EZ);
        assertNull(WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegLcn));
        // Plus, slash, equals and a double space come back unchanged, since readRegistry takes
        // everything after the four-space gap that follows the type.
        put(EZ, WRValue.RegLcn, "a+b/c=  d");
        put(EZ, WRValue.RegVal, "1");
        assertEquals("a+b/c=  d", WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegLcn));
        // Empty data gives a line with no data part, which readRegistry turns into an empty string
        // rather than null.
        put(EZ, WRValue.RegLcn, "");
        assertEquals("", WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegLcn));
        WinReg.deleteValue(WRKey.HKCU, EZ, WRValue.RegLcn);
        // The second delete finds nothing and still does not throw, since deleteValue ignores the
        // exit code.
        WinReg.deleteValue(WRKey.HKCU, EZ, WRValue.RegLcn);
        assertNull(WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegLcn));
        // Deleting RegLcn leaves the other value under the key.
        assertEquals("1", WinReg.readRegistry(WRKey.HKCU, EZ, WRValue.RegVal));
    }
}
