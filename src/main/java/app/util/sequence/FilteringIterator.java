/*
 * Read-only iterator that pulls source items only on demand and buffers the next one that passes
 * the parent's filter.
 */
package app.util.sequence;

import app.markers.ReadOnlyMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator, ReadOnlyMarker {

    public final FilteredSequence parent;
    public final Iterator sourceIterator;

    // -1: not yet computed, 0: exhausted, 1: nextValue is ready
    public int state;
    public Object nextValue;

    public FilteringIterator(FilteredSequence parent) {
        this.parent = parent;
        this.sourceIterator = this.parent.source.iterator();
        this.state = -1;
    }

    public void computeNext() {
        while (sourceIterator.hasNext()) {
            Object item = sourceIterator.next();
            // The predicate must return a Boolean. For example, with sendWhen false, an item whose
            // predicate gives true is skipped.
            if (((Boolean) parent.predicate.invoke(item)) == parent.sendWhen) {
                nextValue = item;
                state = 1;
                return;
            }
        }
        // Once the source runs out, state 0 stays, and every later hasNext returns false without
        // touching the source.
        state = 0;
    }

    @Override
    public boolean hasNext() {
        // Repeated hasNext calls reuse the buffered item instead of advancing the source again.
        if (state == -1) {
            computeNext();
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (state == -1) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        Object result = nextValue;
        // Clearing the buffer and resetting to -1 makes the next call look ahead again, and drops
        // the reference to the returned item.
        nextValue = null;
        state = -1;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
