/*
 * Robolectric tests for the launcher activity and the application it exposes. startLauncher runs
 * the activity with AsyncTask work executed inline and the main looper drained, so the library
 * load and any dialog it shows finish before the method returns; AnnotationStoreTest reuses it.
 * The tests cover the objects handed out after loading, the error dialog for a bad library path,
 * the navigation back stack, analytics logging, book availability, forwarding from the JavaScript
 * interface, and annotation sync against a local HTTP server. The server field is shared between
 * startServer and the @After hook that stops it.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.reader.ReaderCallbacks;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderAppTest {
    /**
     * Set by startServer and stopped after each test; left null when a test has already stopped
     * it.
     */
    private HttpServer server;

    /** Starts the launcher from the manifest and runs its loading task to the end. */
    static LoadingActivity startLauncher() {
        // Makes AsyncTask background work run on the calling thread, so loading completes inside
        // setup instead of on a worker.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Drains work posted to the main looper, such as the task's completion and any dialog,
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void launcherLoadsLibraryAndHandsOutAppObjects() {
        LoadingActivity activity = startLauncher();
        ReaderApplication app = activity.getReaderApp();
        assertTrue(app instanceof ReaderApp);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is the loading text shown while the task runs.
        assertEquals("Loading…", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(activity.isLibraryLoaded());
        assertNotNull(app.getLibrary().findBookCollection("C01").getBook("JHN").getChapter("21"));
        // John has chapter 21 but no chapter 22, which proves real book data was loaded rather
        // than an empty library.
        assertNull(app.getLibrary().findBookCollection("C01").getBook("JHN").getChapter("22"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertNotNull(activity.getDownloadManager());
        // Two calls return the same download manager, so it is created once and then reused.
        assertSame(activity.getDownloadManager(), activity.getDownloadManager());
        assertSame(app.getReaderContext().getAppSettings(), activity.getSettingsHelper());
        assertNotNull(activity.getSessionManager());
        assertNotNull(app.getReaderSettings());
        assertNotNull(app.getBookmarks());
        assertSame(app.getReaderContext(), activity.getReaderContext());
        // The reader context is handed out both as itself and as the app controller.
        assertSame(app.getReaderContext(), app.getAppController());
    }

    @Test
    public void failedLoadShowsReaderDialog() throws Exception {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
        // The private library field is swapped by reflection before the launcher starts, so
        // loading reads from the "missing" path and fails.
        Field library = ReaderApplication.class.getDeclaredField("library");
        library.setAccessible(true);
        library.set(app, new ScriptureLibrary("missing"));

        LoadingActivity activity = startLauncher();
        assertFalse(activity.isLibraryLoaded());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reader", shadowOf(dialog).getTitle().toString());
        // The dialog message names the file the load looked for, the library path joined with
        // library.json.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("missing/library.json"));
    }

    @Test
    public void backStackIsLastInFirstOut() {
        ReaderApplication app = startLauncher().getReaderApp();
        assertFalse(app.hasBackStack());
        // Popping an empty stack returns an empty string rather than throwing.
        assertEquals("", app.popNavigation());
        app.pushNavigation("JHN.3");
        app.pushNavigation("MAT.5");
        assertTrue(app.hasBackStack());
        assertEquals("MAT.5", app.popNavigation());
        assertEquals("JHN.3", app.popNavigation());
        app.pushNavigation("JHN.1");
        app.clearBackStack();
        assertFalse(app.hasBackStack());
    }

    @Test
    public void analyticsReachTheLogOnlyWhenEnabled() throws Exception {
        LoadingActivity activity = startLauncher();
        Book book = activity.getLibrary().findBookCollection("C01").getBook("JHN");
        activity.startAnalyticsSession();
        activity.sendScreenView(book, book.getChapter("3"));
        activity.sendScreenView(book, null);
        activity.endAnalyticsSession();
        List<String> messages = new ArrayList<String>();
        // Only messages under the "Analytics" tag are compared, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            messages.add(item.msg);
        assertEquals(Arrays.asList("session start",
                "screen view JHN {bookCol=C01, bookId=JHN, bookAbbrev=Jhn, chapter=3}",
                "screen view JHN {bookCol=C01, bookId=JHN, bookAbbrev=Jhn, chapter=}",
                "session end"), messages);

        ShadowLog.clear();
        // Reloading the same library with analytics set to false must silence every later session
        // and screen-view log.
        activity.getLibrary().load("{\"analytics\": false, \"collections\": []}");
        activity.startAnalyticsSession();
        activity.sendScreenView(book, book.getChapter("3"));
        activity.endAnalyticsSession();
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }

    @Test
    public void bookAvailability() {
        LoadingActivity activity = startLauncher();
        assertTrue(activity.isBookAvailable("MAT"));
        // MAT is in the loaded library and GEN is not.
        assertFalse(activity.isBookAvailable("GEN"));
    }

    @Test
    public void jsInterfaceForwardsToCallbacks() {
        LoadingActivity activity = startLauncher();
        List<String> calls = new ArrayList<String>();
        // A dynamic proxy records each call as the method name plus its arguments, using "[]" when
        // a method takes none, so both order and arguments can be compared in one list.
        ReaderCallbacks callbacks = (ReaderCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ReaderCallbacks.class }, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                    return null;
                });
        WebView webView = new WebView(activity);
        webView.addJavascriptInterface(
                activity.getReaderApp().createJsInterfaceBuilder().createJsInterface(activity, callbacks), "reader");
        // Robolectric hands back the object registered under "reader", which must be the builder's
        // JsInterfaceForWebView type.
        ReaderJsInterfaceBuilder.JsInterfaceForWebView js =
                (ReaderJsInterfaceBuilder.JsInterfaceForWebView) shadowOf(webView).getJavascriptInterface("reader");

        js.showToast("hi");
        js.log("line");
        js.retrievedSelectedText("word", 2);
        js.receiveMessage("msg");
        js.addVersePosition("v1", "10", "a");
        js.addSectionHeadingPosition("h1", "20", "b");
        js.finishedUpdatingVersePositions();
        js.scrollToYPos("v2", "30");
        // showToast reaches the callbacks with the activity added as its first argument; every
        // other call is forwarded with its arguments unchanged.
        assertEquals(Arrays.asList("showToast[" + activity + ", hi]", "log[line]", "retrievedSelectedText[word, 2]",
                "receiveMessage[msg]", "addVersePosition[v1, 10, a]", "addSectionHeadingPosition[h1, 20, b]",
                "finishedUpdatingVersePositions[]", "scrollToYPos[v2, 30]"), calls);
    }

    private BlockingQueue<String> startServer(int status) throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port, which the tests read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is recorded as its method and URI on a blocking queue, so the test
            // thread can wait for requests made on other threads.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the chosen status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return requests;
    }

    private AnnotationStore signIn(ReaderApplication app, String userId, int port) {
        // commit writes the sync user id and server URL at once, and a new store is then built
        // after they are in place.
        app.getPreferences().edit().putString("sync-user-id", userId)
                .putString("sync-server-url", "http://127.0.0.1:" + port).commit();
        return new AnnotationStore(app, app.getLibrary());
    }

    @Test
    public void syncAsksServerOnlyWhenSignedIn() throws Exception {
        ReaderApplication app = startLauncher().getReaderApp();
        BlockingQueue<String> requests = startServer(200);
        int port = server.getAddress().getPort();

        signIn(app, "", port).syncAnnotationsFromServer();
        // An empty user id counts as signed out, so no request may arrive within half a second.
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));

        signIn(app, "u1", port).syncAnnotationsFromServer();
        // Without a stored sync time the request asks for a fixed default date range.
        assertEquals("GET /authenticated_users/u1/annotations?field=date&from=2000-01-01&to=2100-01-01",
                requests.poll(5, TimeUnit.SECONDS));

        app.getPreferences().edit().putString("sync-time", "2026-01-02 03:04:05").commit();
        signIn(app, "u1", port).syncAnnotationsFromServer();
        // The stored sync time becomes the "from" parameter, form-encoded with the space as "+"
        // and each colon as "%3A".
        assertEquals("GET /authenticated_users/u1/annotations?field=date&from=2026-01-02+03%3A04%3A05&to=2100-01-01",
                requests.poll(5, TimeUnit.SECONDS));
        assertTrue(ShadowLog.getLogsForTag("Annotations").isEmpty());
    }

    private String awaitAnnotationsLog() throws InterruptedException {
        // Sync runs off the test thread, so the log is polled up to 50 times at 100 ms, about five
        // seconds in all; if nothing arrives, get(0) throws.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("Annotations").isEmpty(); i++)
            Thread.sleep(100);
        String message = ShadowLog.getLogsForTag("Annotations").get(0).msg;
        // Clearing the log means the next wait sees only the next failure.
        ShadowLog.clear();
        return message;
    }

    @Test
    public void syncFailuresAreLogged() throws Exception {
        ReaderApplication app = startLauncher().getReaderApp();
        startServer(500);
        int port = server.getAddress().getPort();
        signIn(app, "u1", port).syncAnnotationsFromServer();
        assertTrue(awaitAnnotationsLog().startsWith("Failed to retrieve annotations from server: HTTP 500"));

        // With the server stopped, the port refuses connections and the logged failure names
        // ConnectException; the field is nulled so the @After hook does not stop it again.
        server.stop(0);
        signIn(app, "u1", port).syncAnnotationsFromServer();
        assertTrue(awaitAnnotationsLog().contains("ConnectException"));
        server = null;
    }
}
