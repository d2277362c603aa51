/*
 * Lazy sequence that keeps source items whose predicate result equals sendWhen, so true keeps
 * matches and false keeps non-matches. Each iterator call starts a fresh FilteringIterator over a
 * new source iterator.
 */
package app.util.sequence;

import androidx.annotation.NonNull;

import app.functions.SingleArgFunction;

import java.util.Iterator;

public final class FilteredSequence implements ItemSequence {

    public final ItemSequence source;
    public final boolean sendWhen;
    public final SingleArgFunction predicate;

    public FilteredSequence(@NonNull ItemSequence source, boolean sendWhen, @NonNull SingleArgFunction predicate) {
        this.source = source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @NonNull
    @Override
    public Iterator iterator() {
        return new FilteringIterator(this);
    }
}
