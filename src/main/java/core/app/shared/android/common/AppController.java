package core.app.shared.android.common;

/**
 * The object that controls the app, handed out by BaseApplication.getAppController().
 */
public interface AppController {
}
