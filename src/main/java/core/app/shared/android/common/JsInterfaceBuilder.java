/*
 * Abstract hook: a subclass turns a context and a reader screen's ReaderCallbacks into the object
 * handed to page scripts.
 */
package core.app.shared.android.common;

import android.content.Context;

import org.renvaren.app.android.scripture.reader.ReaderCallbacks;

/**
 * Supplies the object that a WebView exposes to page JavaScript.
 */
public abstract class JsInterfaceBuilder {
    public abstract Object createJsInterface(Context context, ReaderCallbacks callbacks);
}
