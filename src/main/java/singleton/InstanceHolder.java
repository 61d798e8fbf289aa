package singleton;

/** Holder of the current delegate, which is initially a no-op one. */
public final class InstanceHolder {

    private static final Delegate noOp = new NoOpImplementation(null);

    /**
     * Volatile so that any write to this field is seen by threads calling getInstance.
     */
    private static volatile Delegate instance = noOp;

    /** Returns the current instance. */
    public static Delegate getInstance() {
        return instance;
    }

}
