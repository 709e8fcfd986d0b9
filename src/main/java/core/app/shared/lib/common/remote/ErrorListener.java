/*
 * Callback given the request path and a text describing the failure.
 */
package core.app.shared.lib.common.remote;

/**
 * Told when a request to a server fails.
 */
public interface ErrorListener {
    void onError(String url, String text);
}
