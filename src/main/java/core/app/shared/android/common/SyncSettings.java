/*
 * Reads sync values from the preferences passed in on every call, so edits to them are seen at
 * once.
 */
package core.app.shared.android.common;

import android.content.SharedPreferences;

/**
 * The sync server's base URL and the signed-in user's id, read from the app's preferences. There
 * is no sign-in screen: no user id means signed out.
 */
public class SyncSettings {
    private final SharedPreferences preferences;

    public SyncSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A missing key gives the empty string rather than null.
     */
    public String getServerUrl() {
        return this.preferences.getString("sync-server-url", "");
    }

    public String getUserId() {
        return this.preferences.getString("sync-user-id", "");
    }
}
