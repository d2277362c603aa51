/*
 * Interface for one connection attempt that can be checked, retried, connected, queried or
 * canceled.
 */
package app.net.okhttp;

import androidx.annotation.NonNull;

public interface ConnectPlan {

    boolean isReady();

    @NonNull
    ConnectPlan retry();

    PlanResult connect();

    @NonNull
    PlanResult getResult();

    @NonNull
    ActivityUtils getConnection();

    void cancel();
}
