/*
 * Read-only iterator that applies the parent sequence's transform to each source item as it is
 * returned, so mapping runs lazily, once per next call.
 */
package app.util.sequence;

import app.functions.SingleArgFunction;
import app.markers.ReadOnlyMarker;

import java.util.Iterator;

public final class MappedIterator implements Iterator, ReadOnlyMarker {

    public final MappedSequence parent;
    public final Iterator iterator;

    public MappedIterator(MappedSequence parent) {
        this.parent = parent;
        // The parent's source must be an ItemSequence.
        this.iterator = ((ItemSequence) parent.source).iterator();
    }

    @Override
    public boolean hasNext() {
        // Matches the source one to one, since no item is skipped.
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return ((SingleArgFunction) parent.transform).invoke(iterator.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
