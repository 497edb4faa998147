package app.melsato;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.melsato.controller.General;
import app.melsato.util.Configuration;

import co.id.eazy.system.config.SystemConfig;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;

import standin.BillerStandIn;

/**
 * Shared harness of the tests: starts JavaFX once under the display of the test command, loads
 * the program's own FXML views, fires their buttons and answers the alerts they raise.
 */
public abstract class FxHarness {

    /**
     * Read and set under the class lock, so JavaFX starts only once per JVM while test classes run
     * in turn.
     */
    private static boolean started;
    /**
     * The config file text before the first setConfig; it stays null until then and is never
     * cleared.
     */
    private static String originalConfig;

    @BeforeAll
    static void startFx() throws Exception {
        // Platform.startup throws if the toolkit is already running, so the flag is checked under
        // the class lock.
        synchronized (FxHarness.class) {
            if (!started) {
                CompletableFuture<Void> up = new CompletableFuture<>();
                Platform.startup(() -> up.complete(null));
                // Waits up to 20 seconds for the toolkit; a timeout fails the test class.
                up.get(20, TimeUnit.SECONDS);
                // Closing every window must not end the toolkit, because later tests reuse it.
                Platform.setImplicitExit(false);
                int port = java.net.URI.create(setting("url", "path")).getPort();
                // A connection that succeeds means something already listens; only a failed
                // connection starts BillerStandIn. The probe socket closes at once.
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    // a stand-in is already serving
                } catch (IOException e) {
                    BillerStandIn.main(new String[0]);
                }
                // Set only after every step above has succeeded, so a failed start is tried again
                // by the next class.
                started = true;
            }
        }
    }

    /** Runs the call on the FX thread and waits for its result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        // runLater returns at once; the future carries the value or the throwable back to the test
        // thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                // Catches Throwable, not only Exception, so assertion errors inside the call also
                // reach the caller.
                result.completeExceptionally(e);
            }
        });
        // A call that takes more than 60 seconds ends in a TimeoutException.
        return result.get(60, TimeUnit.SECONDS);
    }

    protected static void fxRun(Runnable run) throws Exception {
        // Wraps the runnable so that it goes through the same wait and error path.
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Loads a view of the program in a window of its own, as the program shows its screens. */
    protected static Parent show(String fxml) throws Exception {
        return fx(() -> {
            Parent root = FXMLLoader.load(FxHarness.class.getResource(fxml));
            // Stages must be created and shown on the FX thread.
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return root;
        });
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Node> T node(Parent root, String id) throws Exception {
        // lookup gives null when no node has the id. The cast is unchecked, so a wrong type fails
        // only where the caller uses the node.
        return (T) fx(() -> root.lookup("#" + id));
    }

    /** Fires the button without waiting, so that an alert it opens can be answered. */
    protected static void press(Parent root, String id) throws Exception {
        Button button = node(root, id);
        // fire runs later, so a handler that blocks in showAndWait does not block this thread.
        Platform.runLater(button::fire);
    }

    /**
     * Polls every 100 ms; the condition runs on the calling thread, not the FX thread.
     */
    protected static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            Thread.sleep(100);
        }
    }

    /** Waits for the next alert, answers it with its OK button (or its first button) and returns its text. */
    protected static String answerAlert() throws Exception {
        // Polls for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String text = fx(() -> {
                // The window list is copied because firing the button closes the dialog and
                // changes the list.
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                        DialogPane pane = (DialogPane) window.getScene().getRoot();
                        // The first button is the fallback when none has OK_DONE data; when
                        // several have it, the last one wins.
                        ButtonType chosen = pane.getButtonTypes().get(0);
                        for (ButtonType type : pane.getButtonTypes()) {
                            if (type.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                                chosen = type;
                            }
                        }
                        ((Button) pane.lookupButton(chosen)).fire();
                        // The header follows the content after a space. EZSystem alerts clear the
                        // header, so they give the message alone.
                        return pane.getContentText() + (pane.getHeaderText() == null ? "" : " " + pane.getHeaderText());
                    }
                }
                // null means no dialog has opened yet, so the loop sleeps and tries again.
                return null;
            });
            if (text != null) {
                return text;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no alert appeared");
    }

    /** The root nodes of the windows that are showing. */
    protected static List<Parent> openRoots() throws Exception {
        return fx(() -> {
            List<Parent> roots = new ArrayList<>();
            // Hidden windows are skipped.
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window.getScene() != null) {
                    roots.add(window.getScene().getRoot());
                }
            }
            return roots;
        });
    }

    protected static void closeAll() throws Exception {
        fxRun(() -> {
            // Set again here so that closing the last window cannot end the toolkit.
            Platform.setImplicitExit(false);
            // The list is copied because closing a window removes it from the list.
            new ArrayList<>(Window.getWindows()).forEach(w -> ((Stage) w).close());
        });
    }

    /** Sets a key of conf/app-config.xml for this test run; the file is put back when the run ends. */
    protected static synchronized void setConfig(String key, String value) throws IOException {
        Path file = Paths.get("conf/app-config.xml");
        String text = Files.readString(file);
        // The first text read is kept as the original. A shutdown hook writes it back even if the
        // JVM exits before restoreConfig runs.
        if (originalConfig == null) {
            originalConfig = text;
            Runtime.getRuntime().addShutdownHook(new Thread(FxHarness::restoreConfig));
        }
        // Every element with this tag name is replaced, in any section. The value is used as regex
        // replacement text, so a $ or a backslash in it has special meaning.
        Files.writeString(file, text.replaceAll("<" + key + ">[^<]*</" + key + ">", "<" + key + ">" + value + "</" + key + ">"));
    }

    protected static synchronized void restoreConfig() {
        try {
            // When originalConfig is null, nothing was changed. Since it is never cleared, every
            // restore writes the text from before the first change.
            if (originalConfig != null) {
                Files.writeString(Paths.get("conf/app-config.xml"), originalConfig);
            }
        } catch (IOException e) {
            // Unchecked, so the method can also serve as the shutdown hook's Runnable.
            throw new IllegalStateException(e);
        }
    }

    /** A key of a section of conf/app-config.xml, as the program reads it. */
    protected static String setting(String section, String key) {
        return SystemConfig.getInstance().getNameSpace("conf/app-config").getNodeStringValue(section, key);
    }

    /** A connection of the test's own to the program's database. */
    protected static Connection db() throws SQLException {
        // Each call opens a new connection; the caller must close it.
        return DriverManager.getConnection("jdbc:mariadb://" + setting("database", "host") + ":" + setting("database", "port") + "/"
                + setting("database", "name"), setting("database", "user"), setting("database", "password"));
    }

    /** The query with the values bound to its parameters in order. */
    protected static PreparedStatement query(Connection c, String sql, Object... values) throws SQLException {
        PreparedStatement s = c.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1.
            s.setObject(i + 1, values[i]);
        }
        return s;
    }

    protected static String one(String sql, Object... values) throws SQLException {
        // Reads only the first column of the first row, and gives null when there is no row.
        // Closing the connection also closes the statement.
        try (Connection c = db(); ResultSet r = query(c, sql, values).executeQuery()) {
            return r.next() ? r.getString(1) : null;
        }
    }

    /** Opens the login window, fills in the user and password and presses Login; returns its root. */
    protected static Parent login(String user, String password) throws Exception {
        Parent login = show("/app/melsato/fxml/FormLogin.fxml");
        fxRun(() -> {
            ((TextField) login.lookup("#usernameField")).setText(user);
            ((TextField) login.lookup("#passwordField")).setText(password);
        });
        // press does not wait, so the caller can still answer an alert the login raises.
        press(login, "btn_login");
        return login;
    }

    /**
     * Logs in as the seeded user, waits for the home window and the receipt header it loads, and
     * returns the home window's root.
     */
    protected static Parent openHome() throws Exception {
        // This user must already exist in the program's database.
        login("admin", "admin123");
        Parent home = windowWith("v_menu");
        // Configuration is a Thread here. Waiting until none is alive, and until the header is
        // filled, means its loading has finished.
        waitFor(() -> !General.mValueHeader.isEmpty()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Configuration), 10000);
        return home;
    }

    /** The file the program saves the transaction's receipt in. */
    protected static String receiptFile(String trxid) {
        // Same pattern as EZDate.YEARMONTH; a test that runs across a change of month can look in
        // the wrong folder.
        return "App-Receipt/Rec[" + new SimpleDateFormat("yyyyMM").format(new Date()) + "]/" + trxid + "STRUK";
    }

    /** Waits for a showing window whose view holds a node of the given id and returns its root. */
    protected static Parent windowWith(String id) throws Exception {
        // A one-element array lets the lambda pass the match out.
        Parent[] found = new Parent[1];
        waitFor(() -> {
            try {
                // The first matching root in the order of the window list wins.
                found[0] = openRoots().stream().filter(r -> r.lookup("#" + id) != null).findFirst().orElse(null);
                return found[0] != null;
            } catch (Exception e) {
                // Errors such as an FX timeout count as not found yet, so polling goes on.
                return false;
            }
        }, 20000);
        return found[0];
    }
}
