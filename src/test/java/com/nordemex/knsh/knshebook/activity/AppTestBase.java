/*
 * Shared Robolectric harness for the activity tests. start launches MainActivity with the home
 * page intent, keeps its controller and takes the JSInterface object the activity put on its
 * WebView. Helpers read what the app sent to the page, using lastJs for the WebView's last script
 * and jsCalls for the log. Others handle files under the downloads folder and run throwaway HTTP
 * servers. tearDown destroys every started activity, empties the three database tables and stops
 * the servers, because the database helper is a single instance that outlives each test.
 */
package com.nordemex.knsh.knshebook.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nordemex.knsh.knshebook.model.Book;
import com.nordemex.knsh.knshebook.model.BookDtl;
import com.nordemex.knsh.knshebook.model.UserRecord;
import com.nordemex.knsh.knshebook.util.SQLiteHelper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher does, hands out its JSInterface, and ends it after the test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every controller started during a test, in start order; restart takes the last one off.
     */
    protected final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    protected MainActivity activity;
    /**
     * Bridge of the most recently started activity, read back from its WebView.
     */
    protected MainActivity.JSInterface js;
    /**
     * Servers made by serve, all stopped in tearDown.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    protected MainActivity.JSInterface start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_NAME_WEB_VIEW_URL, WelcomeActivity.HOME_PAGE_URL);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        activity = controller.get();
        // The lookup name has to match the one the activity registers the bridge under; the cast
        // fails if the object is of another type.
        js = (MainActivity.JSInterface) shadowOf(webView()).getJavascriptInterface("JSInterface");
        return js;
    }

    protected void restart() {
        // Destroys only the newest activity and starts a new one, so activity and js point at the
        // new instance while the database and files carry over.
        controllers.remove(controllers.size() - 1).destroy();
        start();
    }

    @After
    public void tearDown() throws SQLException {
        for (ActivityController<MainActivity> controller : controllers) {
            // restart already removed its destroyed controller from the list, so no controller
            // here is destroyed twice.
            controller.destroy();
        }
        //the app keeps one database for its life: empty it for the next test
        ConnectionSource source = SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getConnectionSource();
        // Same table list the helper creates; clearing keeps the tables and removes only the rows.
        for (Class<?> table : new Class<?>[]{Book.class, BookDtl.class, UserRecord.class}) {
            TableUtils.clearTable(source, table);
        }
        for (HttpServer server : servers) {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    protected WebView webView() {
        return activity.findViewById(com.nordemex.knsh.knshebook.R.id.webView);
    }

    protected String lastJs() {
        // Runs the work queued on the main looper first, so scripts posted there have been
        // evaluated before the last one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Every call the app made into the page, in order. */
    protected List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        // Reads the ShadowLog entries under the tag the app uses when it calls the page, keeping
        // only the message text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSFunction => ")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The text of a single-quoted JavaScript string literal's body, as the page reads it. */
    protected static String unquote(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                // The character after a backslash stands for itself unless it is u or n, so an
                // escaped quote gives the quote and a doubled backslash gives one backslash.
                c = literal.charAt(++i);
                if (c == 'u') {
                    // The four hex digits after u become one character, for example 0041 gives A,
                    // and i then skips past them.
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    protected File downloads(String path) {
        // The same folder that WebServer serves, where the tests put and check books and records.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
    }

    protected static void write(File file, String text) throws IOException {
        // Creates the parent folders so a test can seed a nested path in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock because servers and other background threads run in
        // real time, while the looper advances only when idled.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets those threads make progress between idles.
            Thread.sleep(20);
        }
        // One last check after the deadline, so a late success still passes; otherwise the test
        // fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts a server on localhost that answers every request with the handler; returns its URL. */
    protected String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which is read back in the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servers.add(server);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws IOException {
        // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** GETs the URL; returns the status code and, for 200, the body. */
    protected static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 comes back as its number in text, for example "404", so tests
        // compare one string.
        if (conn.getResponseCode() != 200) {
            return String.valueOf(conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
