package core.app.shared.android.common.factory;

/**
 * Base of the factory that BaseApplication creates through createFactory().
 */
public abstract class BaseFactory {
}
