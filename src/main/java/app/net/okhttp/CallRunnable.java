/*
 * Runs one HttpCall on a worker thread and reports the outcome to a callback. While it runs, it
 * renames the thread after the redacted request URL and enters the call's timeout. It then fetches
 * the response and passes it to onResponse, or passes the failure to onFailure. On every path it
 * tells the dispatcher the call has finished and restores the thread's name.
 */
package app.net.okhttp;

import app.billing.BillingFlowParamsBuilder;
import app.net.http.HttpResult;
import app.net.http.RequestUrl;
import app.platform.RuntimePlatform;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallRunnable implements Runnable {

    public final HttpCall call;
    public final BillingFlowParamsBuilder callback;

    public volatile AtomicInteger executionCount;

    public CallRunnable(HttpCall call, BillingFlowParamsBuilder callback) {
        this.call = call;
        this.callback = callback;

        executionCount = new AtomicInteger(0);
    }

    @Override
    public void run() {
        String name = "OkHttp " + ((RequestUrl) call.request.url).redacted();
        HttpCall currentCall = call;

        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);

        try {
            currentCall.timeout.enter();
            // Set just after fetchResponse returns and before onResponse runs, so the catch blocks
            // never report a callback exception as a call failure.
            boolean success = false;

            try {
                HttpResult response = currentCall.fetchResponse();
                success = true;

                callback.onResponse(response);

            } catch (IOException ioException) {
                // once the callback was reached, its own failure is only logged
                if (success) {
                    RuntimePlatform.current.log(4, "Callback failure for " + HttpCall.describe(currentCall), ioException);
                } else {
                    callback.onFailure(ioException);
                }
            } catch (Throwable failure) {
                // Any other throwable cancels the call. If no response was delivered, the callback
                // gets an IOException naming the cause; the throwable is then rethrown.
                currentCall.cancel();
                if (!success) {
                    IOException error = new IOException("canceled due to " + failure);
                    com.bumptech.glide.f.a(error, failure);
                    callback.onFailure(error);
                }
                throw failure;
            } finally {
                // Runs on success, on failure and on rethrow alike, so the dispatcher always
                // learns this runnable is done.
                currentCall.client.dispatcher.finished(this);
            }
        } finally {
            thread.setName(oldName);
        }
    }
}
