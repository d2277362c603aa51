/*
 * Plays one of several roles through shared untyped fields. Built with a DiskCache and a
 * CacheEntry, it edits a cache entry: getFile hands out the entry's first file and marks it as
 * written, and commit finishes the edit through DiskCache. Built empty, its public fields instead
 * hold a StreamCodec and an HttpCall for an exchange (complete, getConnection, newSink, fail), or
 * a NetworkStateCallback and a ValueSupplier of ConnectivityManager (register, unregister). Each
 * method casts the fields to the role it expects, so a call from another role fails with
 * ClassCastException.
 */
package app.net.okhttp;

import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;

import app.connectivity.NetworkMonitor;
import app.connectivity.NetworkStateCallback;
import app.diskcache.CacheEntry;
import app.diskcache.DiskCache;
import app.net.codec.CodecCarrier;
import app.net.codec.StreamCodec;
import app.net.http.ResultBuilder;
import app.supply.ValueSupplier;

import java.io.File;
import java.io.IOException;

public final class CacheEditor implements NetworkMonitor {

    // the fields hold different types depending on which role this instance plays
    public Object client;
    public Object entry;
    public boolean hasErrors;
    public Object writtenFlags;

    public CacheEditor(DiskCache cache, CacheEntry entry) {
        this.client = cache;
        this.entry = entry;
        // A readable entry needs no flags; otherwise there is one flag per cache value, recording
        // what this edit wrote.
        this.writtenFlags = entry.readable ? null : new boolean[cache.valueCount];
    }

    public CacheEditor() {
    }

    public static IOException complete(CacheEditor editor, IOException e, int flags) {
        // A clear bit means true. Flags 0 give both arguments true, flags 2 give only isRequest
        // true, and flags 6 give both false.
        boolean closeActivityUtils = (flags & 2) == 0;
        boolean isRequest = (flags & 4) == 0;
        HttpCall call = (HttpCall) editor.entry;
        // A failure is recorded on this editor before the call is told the message is done; the
        // exception the call returns is what the caller receives.
        if (e != null) {
            editor.fail(e);
        }
        return call.onMessageDone(editor, isRequest, closeActivityUtils, e);
    }

    public void commit() throws IOException {
        DiskCache.completeEdit((DiskCache) client, this, true);
    }

    public final ActivityUtils getConnection() {
        CodecCarrier held = ((StreamCodec) client).getCarrier();
        // Only an ActivityUtils carrier counts as a connection; any other carrier, or null, raises
        // IllegalStateException.
        ActivityUtils connection = held instanceof ActivityUtils ? (ActivityUtils) held : null;
        if (connection != null) {
            return connection;
        }
        throw new IllegalStateException("no connection for CONNECT tunnels");
    }

    @NonNull
    public final File getFile() {
        // Locks the cache so that the editor check and the flag update happen together with
        // respect to other code synchronized on it.
        synchronized ((DiskCache) client) {
            CacheEntry entry = (CacheEntry) this.entry;
            // Any editor other than the entry's current one is rejected.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }

            // An entry that is not yet readable gets value 0 flagged as written by this edit.
            if (!entry.readable) {
                ((boolean[]) writtenFlags)[0] = true;
            }

            File file = entry.files[0];
            ((DiskCache) client).directory.mkdirs();
            return file;
        }
    }

    public final ResultBuilder newSink(boolean isFirstNonCompress) throws IOException {
        try {
            // A null result passes through unchanged; a non-null one gets this editor as its
            // owner.
            ResultBuilder sink = ((StreamCodec) client).readResultHeaders(isFirstNonCompress);
            if (sink != null) {
                sink.owner = this;
            }
            return sink;
        } catch (IOException e) {
            // The failure is recorded on this editor and its carrier before being rethrown to the
            // caller.
            fail(e);
            throw e;
        }
    }

    public void fail(IOException failure) {
        hasErrors = true;
        ((StreamCodec) client).getCarrier().trackFailure((HttpCall) entry, failure);
    }

    @Override
    public boolean register() {
        ValueSupplier supplier = (ValueSupplier) writtenFlags;
        // In the monitoring role, hasErrors holds whether a network was active when registration
        // ran.
        hasErrors = ((ConnectivityManager) supplier.get()).getActiveNetwork() != null;
        try {
            com.google.common.collect.r_2.n((ConnectivityManager) supplier.get(), (NetworkStateCallback) client);
            return true;
        } catch (RuntimeException failure) {
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", failure);
            }
            return false;
        }
    }

    @Override
    public void unregister() {
        ((ConnectivityManager) ((ValueSupplier) this.writtenFlags).get()).unregisterNetworkCallback((NetworkStateCallback) client);
    }
}
