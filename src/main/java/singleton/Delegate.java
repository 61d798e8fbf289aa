package singleton;

/** Marker type; it has no methods. */
public interface Delegate {
}
