/*
 * Timeout watchdog bound to one HttpCall; it cancels that call when the watchdog reports a
 * timeout.
 */
package app.net.okhttp;

import app.io.TimeoutWatchdog;

public final class CancelOnTimeout extends TimeoutWatchdog {

    public final HttpCall call;

    public CancelOnTimeout(HttpCall call) {
        this.call = call;
    }

    @Override
    public void timedOut() {
        call.cancel();
    }
}
