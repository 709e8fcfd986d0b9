package core.app.shared.android.common;

/**
 * The app's session; no member of it is called yet.
 */
public class SessionManager {
}
