/*
 * Interface to a call's connection state: cancellation, releasing a connection, address
 * eligibility, the current address and the connect plan.
 */
package app.net.okhttp;

import app.collections.ItemDeque;
import app.net.http.HostAddress;
import app.net.http.RequestUrl;

public interface CallState {
    boolean isCanceled();
    boolean releaseConnection(ActivityUtils activityUtils);

    ItemDeque getEventListener();

    boolean isEligible(RequestUrl address);
    HostAddress getAddress();
    ConnectPlan getPlan();
}
