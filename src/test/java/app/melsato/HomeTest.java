package app.melsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.melsato.controller.General;
import app.melsato.controller.HomeContoller;
import app.melsato.controller.deposit.Saldo;
import app.melsato.controller.history.History;
import app.melsato.table.Sale_Temp_Ppob;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.text.Text;

import javax.swing.Timer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The home window as login opens it: profile, menu, balance and today's history per module. */
class HomeTest extends FxHarness {

    @AfterAll
    static void close() throws Exception {
        // Either timer may be null when its screen never started one, as the check allows.
        for (Timer timer : new Timer[]{HomeContoller.getmTimer(), History.getmTimer()}) {
            if (timer != null) {
                timer.stop();
            }
        }
        closeAll();
        restoreConfig();
    }

    /** The deposit the gateway stand-in holds now, asked of it directly. */
    private static double deposit() throws Exception {
        // HTTP Basic credentials: message/userid and message/password joined by a colon, UTF-8
        // encoded, then Base64.
        String auth = Base64.getEncoder().encodeToString((setting("message", "userid") + ":" + setting("message", "password"))
                .getBytes(StandardCharsets.UTF_8));
        // The URL is url/path with url/getsaldo-path appended as text; the reply's saldo field is
        // the balance.
        HttpRequest request = HttpRequest.newBuilder(URI.create(setting("url", "path") + setting("url", "getsaldo-path")))
                .header("Authorization", "Basic " + auth).build();
        return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getDouble("saldo");
    }

    private static double todays(String sql) throws Exception {
        // The clause is appended, so the SQL passed must end at its table and carry no WHERE; only
        // flags 1 and 2 dated today by the database clock count, and COALESCE keeps the sum
        // non-null for parseDouble.
        return Double.parseDouble(one(sql + " WHERE DATE(TRANDATE) = CURDATE() AND FLAG IN ('1', '2')"));
    }

    private static String rupiah(double value) {
        // Locale.US groups with commas and shows no decimals: 12500.0 gives "Rp. 12,500".
        return String.format(Locale.US, "Rp. %,.0f", value);
    }

    /** Module name to total of the history rows Main shows. */
    private static Map<String, String> history(Parent home) throws Exception {
        return fx(() -> {
            Map<String, String> rows = new LinkedHashMap<>();
            // Rows are keyed by their module text; the result is compared with Map.equals, which
            // ignores order.
            for (Node row : ((Parent) home.lookup("#v_content")).getChildrenUnmodifiable()) {
                rows.put(((Text) row.lookup("#txt_modul")).getText(), ((Text) row.lookup("#txt_value")).getText());
            }
            return rows;
        });
    }

    @Test
    void homeShowsProfileMenuBalanceAndTodaysHistory() throws Exception {
        // Sums are read before the inserts; 12500 is the two rows below that count, 10000 + 2500,
        // while the 99000 failure and yesterday's 50000 do not.
        double voucher = todays("SELECT COALESCE(SUM(HARGAJUAL), 0) FROM voucher_tranmain") + 12500;
        double postpaid = todays("SELECT COALESCE(SUM(TOTAL), 0) FROM pln_pospaid_tranmain");
        try (Connection c = db(); PreparedStatement insert = c.prepareStatement(
                "INSERT INTO voucher_tranmain (TRANID, TRANDATE, NOMOR, HARGAJUAL, FLAG) VALUES (?, NOW() - INTERVAL ? DAY, '081299990000', ?, ?)")) {
            // counted: today's success and pending; not counted: today's failure, yesterday's success
            Object[][] rows = {{"ta-h1", 0, 10000, "1"}, {"ta-h2", 0, 2500, "2"}, {"ta-h3", 0, 99000, "3"}, {"ta-h4", 1, 50000, "1"}};
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    // Parameters bind in order: TRANID, days back, HARGAJUAL and FLAG; 0 days back
                    // is now.
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
        setConfig("is-to-gateway", "true");
        Map<String, String> user = new HashMap<>();
        // Sets the logged-in user by hand instead of going through the login window.
        user.put(Sale_Temp_Ppob.USER_ID.get(), "Administrator");
        user.put(Sale_Temp_Ppob.COMP_ID.get(), General.getComputerID());
        General.mMapUser = user;
        Parent home = show("/app/melsato/fxml/Home.fxml");

        assertEquals(one("SELECT NAMA FROM profile"), fx(() -> ((Text) home.lookup("#txt_profile")).getText()));
        assertEquals(one("SELECT CONCAT(TELPON, ' / ', HANDPHONE) FROM profile"), fx(() -> ((Text) home.lookup("#txt_kontak")).getText()));
        for (String id : List.of("btn_home", "btn_voucher", "btn_postpaid", "btn_pln_prepaid", "btn_pdam", "btn_multi_payment",
                "btn_pln_nontaglis", "btn_laporan")) {
            // Every button but btn_pln_nontaglis and btn_laporan must be visible; the id is the
            // failure message.
            boolean ready = !id.equals("btn_pln_nontaglis") && !id.equals("btn_laporan");
            assertEquals(ready, fx(() -> home.lookup("#" + id).isVisible()), id);
        }
        String balance = rupiah(deposit());
        // A lookup that throws counts as not yet, so the wait goes on until the 15 s run out.
        waitFor(() -> {
            try {
                return balance.equals(fx(() -> ((Text) home.lookup("#txt_saldo")).getText()));
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Voucher", rupiah(voucher));
        expected.put("PLN Postpaid", rupiah(postpaid));
        // History must hold exactly these two modules with these totals; any other row makes the
        // maps differ.
        waitFor(() -> {
            try {
                return expected.equals(history(home));
            } catch (Exception e) {
                return false;
            }
        }, 25000);
    }

    @Test
    void aGatewayThatDoesNotAnswerLeavesTheWindowsAnswering() throws Exception {
        // The socket stays bound, so connections wait in its backlog and never get a reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            setConfig("path", "http://127.0.0.1:" + silent.getLocalPort() + "/biller");
            setConfig("is-to-gateway", "true");
            new Saldo().start();
            Thread.sleep(500);
            CompletableFuture<Boolean> answered = new CompletableFuture<>();
            Platform.runLater(() -> answered.complete(true));
            // If the FX thread were blocked, this task would not run and get would time out after
            // 3 s.
            assertTrue(answered.get(3, TimeUnit.SECONDS));
        } finally {
            // Restored in finally so a failure does not leave the silent port in the config for
            // later tests.
            restoreConfig();
        }
    }
}
