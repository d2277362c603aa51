/*
 * Shared sequence with no elements. Iterating it yields nothing, and dropping any count returns
 * the same EMPTY instance.
 */
package app.util.sequence;

import androidx.annotation.NonNull;

import app.collections.NoElementsIterator;

import java.util.Iterator;

public final class EmptySequence implements ItemSequence, SkippableSequence {

    public static final EmptySequence EMPTY = new EmptySequence();

    @NonNull
    @Override
    public Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }

    @NonNull
    @Override
    public ItemSequence drop(int n) {
        return EMPTY;
    }
}
