/*
 * Writes analytics calls to the Android log at info level, one line per session start, session end
 * or screen view; the constructor keeps nothing from the context.
 */
package core.app.shared.android.common;

import android.content.Context;
import android.util.Log;

import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;

/**
 * Stand-in for the analytics service, which is not part of this code: each call is written to
 * the Android log under the tag "Analytics".
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics";

    public AnalyticsManager(Context context) {
    }

    public void startSession() {
        Log.i(TAG, "session start");
    }

    public void endSession() {
        Log.i(TAG, "session end");
    }

    /**
     * The attribute map prints in its own toString form, so a view named Reader with book JHN logs
     * as "screen view Reader {book=JHN}".
     */
    public void trackScreenView(AnalyticsEventScreenView event) {
        Log.i(TAG, "screen view " + event.getScreenName() + " " + event.getAttributes());
    }
}
