/*
 * ConnectPlan for a connection that already exists. It is always ready and returns the connection
 * it was given, while retry, connect, getResult and cancel each throw IllegalStateException, since
 * no further step applies.
 */
package app.net.okhttp;

import androidx.annotation.NonNull;

public final class ConnectedPlan implements ConnectPlan {

    /**
     * Returned as is by getConnection.
     */
    public final ActivityUtils connection;

    public ConnectedPlan(ActivityUtils connection) {
        this.connection = connection;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ConnectPlan retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override
    public PlanResult connect() {
        throw new IllegalStateException("already connected");
    }

    @NonNull
    @Override
    public PlanResult getResult() {
        throw new IllegalStateException("already connected");
    }

    @NonNull
    @Override
    public ActivityUtils getConnection() {
        return connection;
    }

    @Override
    public void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }
}
