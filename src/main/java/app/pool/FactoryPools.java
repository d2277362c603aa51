/*
 * Builds LoggingPool instances over a synchronized pool of the given size; every pool built here
 * shares the single sharedPool object as its resetter.
 */
package app.pool;

import androidx.core.util.Pools;

public abstract class FactoryPools {
    public static final app.common.OptionDefaults sharedPool = new app.common.OptionDefaults(5);

    public static LoggingPool createPool(int size, ObjectFactory factory) {
        return new LoggingPool(new Pools.SynchronizedPool<>(size), factory, sharedPool);
    }

}
