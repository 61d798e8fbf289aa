/*
 * Delegate with no behaviour; its constructor ignores the marker.
 */
package singleton;

final class NoOpImplementation implements Delegate {

    NoOpImplementation(DelegateMarker marker) {

    }

}
