/*
 * Weak reference to an HttpCall that also keeps a strong reference to an allocationFrame object
 * alongside it.
 */
package app.net.okhttp;

import java.lang.ref.WeakReference;

public final class CallReference extends WeakReference {

    public final Object allocationFrame;

    public CallReference(HttpCall referent, Object allocationFrame) {
        super(referent);
        this.allocationFrame = allocationFrame;
    }
}
