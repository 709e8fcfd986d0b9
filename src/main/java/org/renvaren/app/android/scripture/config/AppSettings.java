package org.renvaren.app.android.scripture.config;

/**
 * The app's settings; no member of it is called yet.
 */
public class AppSettings {
}
