/*
 * Builds the reader's factory around the application and library passed in, holding both as final
 * fields for its lifetime.
 */
package org.renvaren.app.android.scripture.factory;

import core.app.shared.android.common.factory.BaseFactory;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import org.renvaren.app.android.scripture.ReaderApplication;

/**
 * The reader's factory; no member of it is called yet.
 */
public class ReaderFactory extends BaseFactory {
    private final ReaderApplication app;
    private final ScriptureLibrary library;

    public ReaderFactory(ReaderApplication app, ScriptureLibrary library) {
        this.app = app;
        this.library = library;
    }
}
