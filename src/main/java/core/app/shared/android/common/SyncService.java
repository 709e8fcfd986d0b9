/*
 * Answers whether a user is signed in from the sync settings, and sends range queries to the
 * server on a new thread, reporting failures through an ErrorListener.
 */
package core.app.shared.android.common;

import core.app.shared.lib.common.remote.ErrorListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the sync server for the signed-in user.
 */
public class SyncService {
    private final SyncSettings settings;

    public SyncService(SyncSettings settings) {
        this.settings = settings;
    }

    /**
     * An empty id, which SyncSettings returns when none is stored, counts as signed out.
     */
    public boolean isSignedIn() {
        return !getUserId().isEmpty();
    }

    public String getUserId() {
        return this.settings.getUserId();
    }

    /**
     * GETs the server's url with the field and its range as query parameters, off the UI thread.
     * No connection or a non-2xx answer is told to the listener.
     */
    public void fetchRange(final String url, final String field, final String from, final String to,
            final ErrorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server URL and path are joined as given, and each value is URL-encoded
                    // as UTF-8, so a from of "a b" goes out as from=a+b.
                    String address = settings.getServerUrl() + url + "?field=" + URLEncoder.encode(field, "UTF-8")
                            + "&from=" + URLEncoder.encode(from, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    int status = connection.getResponseCode();
                    // Only status 200 to 299 passes silently; the listener runs on this worker
                    // thread, not the UI thread.
                    if (status < 200 || status > 299) {
                        listener.onError(url, "HTTP " + status + " " + connection.getResponseMessage());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    listener.onError(url, e.toString());
                }
            }
        }).start();
    }
}
