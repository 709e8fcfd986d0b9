package org.renvaren.app.android.scripture;

/**
 * The Application that AndroidManifest.xml names.
 */
public class ReaderApp extends ReaderApplication {
}
