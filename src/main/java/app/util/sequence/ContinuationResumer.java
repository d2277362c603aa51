/*
 * Abstract base for resuming a Resumption with a value through resumeWith.
 */
package app.util.sequence;

import app.coroutines.Resumption;

public abstract class ContinuationResumer {

    public abstract void resumeWith(Object value, Resumption continuation);
}
