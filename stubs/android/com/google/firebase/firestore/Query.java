// Stand-in for com.google.firebase.firestore.Query (see FirebaseFirestore.java): the documents of
// a collection whose fields equal the given values, in document-id order.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    /** Field names and wanted values, every pair must match. */
    final List<String> fields;
    final List<Object> values;

    Query(FirebaseFirestore firestore, String path, List<String> fields, List<Object> values) {
        this.firestore = firestore;
        this.path = path;
        this.fields = fields;
        this.values = values;
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<Object> newValues = new ArrayList<>(values);
        newFields.add(field);
        newValues.add(value);
        return new Query(firestore, path, newFields, newValues);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.readWhereEqual(path, fields, values)));
    }
}
