/*
 * Queue task that obtains one ConnectPlan's result and posts it to the owning ParallelConnector.
 */
package app.net.okhttp;

import app.tasks.QueueTask;

public final class PlanTask extends QueueTask {

    public final ConnectPlan plan;
    public final ParallelConnector pool;

    public PlanTask(String name, ConnectPlan plan, ParallelConnector pool) {
        super(name);
        this.plan = plan;
        this.pool = pool;
    }

    @Override
    public long runOnce() {
        try {
            PlanResult result;
            try {
                result = plan.getResult();
            } catch (Throwable failure) {
                // A throwing plan becomes a code-2 failure result, so the pool still receives an
                // outcome.
                result = new PlanResult(plan, failure, 2);
            }
            // A result is dropped if its plan is no longer in the pool's in-flight set.
            if (this.pool.inFlight.contains(plan)) {
                pool.results.put(result);
            }
            return -1L;
        } catch (Throwable thrown) {
            // Anything thrown while posting, checked exceptions included, escapes unchanged
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
