/*
 * Wraps a synchronized pool so that acquire falls back to the factory when the pool is empty, and
 * release resets an object before storing it. Objects implementing Poolable carry a released flag,
 * which acquire clears and release sets.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class LoggingPool implements Pools.Pool{
    public final Pools.SynchronizedPool pool;

    public final ObjectFactory factory;
    public final Resetter resetter;

    public LoggingPool(Pools.SynchronizedPool pool, ObjectFactory factory, Resetter resetter) {
        this.pool = pool;
        this.factory = factory;
        this.resetter = resetter;
    }

    @Override
    public final Object acquire() {
        Object result = pool.acquire();
        if (result == null) {
            result = factory.create();
            if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                Log.v("FactoryPools", "Created new " + result.getClass());
            }
        }
        if (result instanceof Poolable) {
            ((Poolable) result).getPoolState().released = false;
        }
        return result;
    }
    @Override
    public final boolean release(Object instance) {
        if (instance instanceof Poolable) {
            ((Poolable) instance).getPoolState().released = true;
        }
        // The reset runs before the pool decides whether to keep the object, so an object is
        // cleared even when a full pool refuses it and release returns false.
        resetter.reset(instance);
        return pool.release(instance);
    }
}
