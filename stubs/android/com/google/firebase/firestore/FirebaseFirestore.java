// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves
// here. It is the server and the client at once: documents are stored for real, in memory, for the
// whole process. Only the members the app calls: collection, document, get, set, update,
// whereEqualTo, addSnapshotListener. Results are play-services-tasks Tasks, whose listeners run
// on the main thread; snapshot listeners are called on the main thread too.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** collection path -> (document id -> stored fields), documents kept in id order. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    /** document path -> snapshot listeners attached to it. */
    private final Map<String, List<SnapshotRegistration>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        // One instance serves the whole process here, not one per FirebaseApp as in the real
        // library.
        return INSTANCE;
    }

    /** Test hook (nothing in the app calls it): drops every stored document and listener. */
    public static void clearForTests() {
        synchronized (INSTANCE) {
            INSTANCE.collections.clear();
            for (List<SnapshotRegistration> list : INSTANCE.listeners.values()) {
                for (SnapshotRegistration registration : list) {
                    registration.removed = true;
                }
            }
            INSTANCE.listeners.clear();
        }
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        // Only emptiness is checked here; the real method also rejects a path with an even number
        // of segments, such as a/b.
        if (collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be empty.");
        }
        return new CollectionReference(this, collectionPath);
    }

    // ---- the store, used by the references ----

    @Nullable
    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        Map<String, Object> data = documents == null ? null : documents.get(id);
        return data == null ? null : copyMap(data);
    }

    synchronized List<QueryDocumentSnapshot> readWhereEqual(String collectionPath, List<String> fields,
                                                            List<Object> values) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) return result;
        for (Map<String, Object> data : documents.values()) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                // A dotted field name is looked up here as one top-level key, while the real query
                // reads a.b as the nested field b of a.
                matches = data.containsKey(fields.get(i))
                        && equalValues(data.get(fields.get(i)), normalize(values.get(i)));
            }
            if (matches) result.add(new QueryDocumentSnapshot(copyMap(data)));
        }
        return result;
    }

    synchronized void write(String collectionPath, String id, Map<String, Object> data) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        documents.put(id, data);
        notifyListeners(collectionPath + "/" + id, data);
    }

    /** Returns false when the document does not exist (nothing is written then). */
    synchronized boolean merge(String collectionPath, String id, Map<String, Object> fields) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        Map<String, Object> data = documents == null ? null : documents.get(id);
        if (data == null) return false;
        Map<String, Object> updated = new HashMap<>(data);
        updated.putAll(fields);
        documents.put(id, updated);
        notifyListeners(collectionPath + "/" + id, updated);
        return true;
    }

    synchronized ListenerRegistration listen(String collectionPath, String id,
                                             EventListener<DocumentSnapshot> listener) {
        String path = collectionPath + "/" + id;
        final SnapshotRegistration registration = new SnapshotRegistration(listener);
        List<SnapshotRegistration> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(registration);
        // The first event carries the document as it is now (or a missing-document snapshot).
        deliver(registration, new DocumentSnapshot(read(collectionPath, id)));
        return () -> {
            synchronized (FirebaseFirestore.this) {
                registration.removed = true;
                List<SnapshotRegistration> current = listeners.get(path);
                if (current != null) current.remove(registration);
            }
        };
    }

    private void notifyListeners(String path, Map<String, Object> data) {
        List<SnapshotRegistration> list = listeners.get(path);
        if (list == null) return;
        for (SnapshotRegistration registration : list) {
            deliver(registration, new DocumentSnapshot(copyMap(data)));
        }
    }

    private void deliver(final SnapshotRegistration registration, final DocumentSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The error argument is always null here, so no listener ever receives a failure,
            // which the real client can deliver.
            if (!registration.removed) registration.listener.onEvent(snapshot, null);
        });
    }

    private static final class SnapshotRegistration {
        final EventListener<DocumentSnapshot> listener;
        volatile boolean removed;

        SnapshotRegistration(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }
    }

    // ---- values as Firestore keeps them: whole numbers as Long, decimals as Double ----

    static Map<String, Object> toStoredMap(Object data) {
        if (data == null) throw new IllegalArgumentException("Provided data must not be null.");
        Map<String, Object> result = new HashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                result.put((String) entry.getKey(), normalize(entry.getValue()));
            }
            return result;
        }
        // A plain object is stored through its public getters, as the real client maps POJOs.
        for (Method method : data.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) continue;
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) property = name.substring(2);
            else continue;
            property = property.substring(0, 1).toLowerCase(Locale.ROOT) + property.substring(1);
            try {
                result.put(property, normalize(method.invoke(data)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read property " + property, e);
            }
        }
        return result;
    }

    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A nested map's non-string keys are turned into strings here, whereas the real
                // client rejects such a map.
                copy.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) copy.add(normalize(item));
            return copy;
        }
        // Any other value, a nested POJO included, is stored as it is; the real client maps a
        // nested POJO to a map of its properties.
        return value;
    }

    private static boolean equalValues(Object stored, Object wanted) {
        if (stored == null || wanted == null) return stored == wanted;
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored.equals(wanted);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> data) {
        return (Map<String, Object>) normalize(data);
    }
}
