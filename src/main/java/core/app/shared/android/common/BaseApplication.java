/*
 * Application base that builds its factory and session manager at creation and hands out
 * preferences and sync settings over the package-named preferences file. Analytics, controller,
 * factory and sync service come from subclasses.
 */
package core.app.shared.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import core.app.shared.android.common.factory.BaseFactory;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

/**
 * Base of the app's Application: preferences, sync settings, library, session and factory.
 */
public abstract class BaseApplication extends Application {
    private BaseFactory factory;
    private SessionManager sessionManager;
    private ScriptureLibrary library;

    /**
     * The factory comes first, from the subclass hook; until onCreate has run, getSessionManager
     * returns null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.factory = createFactory();
        this.sessionManager = new SessionManager();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A new SyncSettings on each call, reading the preferences live, so changed values show on the
     * next read.
     */
    public SyncSettings getSyncSettings() {
        return new SyncSettings(getPreferences());
    }

    public void setLibrary(ScriptureLibrary library) {
        this.library = library;
    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    protected abstract BaseFactory createFactory();

    public abstract AnalyticsManager getAnalytics();

    public abstract AppController getAppController();

    public abstract SyncService getSyncService();
}
