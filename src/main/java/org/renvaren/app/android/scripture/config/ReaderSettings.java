package org.renvaren.app.android.scripture.config;

/**
 * The reader's settings; no member of it is called yet.
 */
public class ReaderSettings {
}
