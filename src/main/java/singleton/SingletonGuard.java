package singleton;

import java.io.Closeable;

/**
 * Closeable with a single shared instance, returned by getInstance(). Closing it does nothing.
 */
public final class SingletonGuard implements Closeable {

    //--------------------------------------------------------------------------
    // Attributes
    //--------------------------------------------------------------------------

    private static final SingletonGuard instance = new SingletonGuard(false, null);

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------

    /** Creates the shared instance. */
    private SingletonGuard(boolean enabled, GuardState state) {
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Returns the shared instance; the arguments are ignored.
     * @param enabled Ignored
     * @param marker Ignored
     * @return The shared instance
     */
    public static SingletonGuard getInstance(boolean enabled, GuardMarker marker) {
        // Every call returns this same object whatever the arguments, so closing a returned guard,
        // as in try-with-resources, has no effect on later callers.
        return instance;
    }

    /** Does nothing. */
    @Override
    public final void close() {
    }

}
