/*
 * ConnectPlan for an attempt that has already failed. It is never ready, and connect and getResult
 * both return the single failure result built at construction. getConnection, retry and cancel
 * throw IllegalStateException.
 */
package app.net.okhttp;

import androidx.annotation.NonNull;

public final class FailedPlan implements ConnectPlan {

    public final PlanResult result;

    public FailedPlan(Throwable failure) {
        // Code 2 is the same code PlanTask uses when it wraps a thrown failure.
        result = new PlanResult(this, failure, 2);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public ConnectPlan retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override
    public PlanResult connect() {
        return result;
    }

    @NonNull
    @Override
    public PlanResult getResult() {
        return result;
    }

    @NonNull
    @Override
    public ActivityUtils getConnection() {
        throw new IllegalStateException("unexpected call");
    }

    @Override
    public void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }
}
