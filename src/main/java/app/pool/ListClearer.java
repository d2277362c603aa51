package app.pool;

import java.util.List;

/** Clears {@link List} objects for reuse. */
public final class ListClearer implements Resetter {
    /**
     * The argument must be a List; any other type throws ClassCastException.
     */
    @Override
    public final void reset(Object list) {
        ((List<?>) list).clear();
    }
}
