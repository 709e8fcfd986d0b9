/*
 * Base screen that keeps a library handed to it through attachLibrary, leaves storage and
 * preferences to subclasses, and shows simple alert dialogs.
 */
package core.app.shared.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import core.app.shared.lib.scripture.books.ScriptureLibrary;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends Activity {
    private ScriptureLibrary library;

    protected abstract StorageHelper getStorage();

    protected abstract SharedPreferences getAppPreferences();

    protected void attachLibrary(ScriptureLibrary library) {
        this.library = library;
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    protected void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
