// Stand-in for Firebase Realtime Database's reference: a path in the in-memory tree of
// FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCount;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child under a new key: the time in milliseconds, then a count within that millisecond,
     * so keys are unique and sort in the order they were made.
     */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            key = String.format(Locale.US, "%013d%04d", now, pushCount);
        }
        return child(key);
    }

    /**
     * Stores the value at this path, an object's public fields becoming its children, then calls
     * the listener on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value, CompletionListener listener) {
        Gson gson = new Gson();
        Object tree = gson.fromJson(gson.toJsonTree(value), Object.class);
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            for (String key : path.subList(0, path.size() - 1)) {
                node = (Map<String, Object>) node.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
            }
            node.put(path.get(path.size() - 1), tree);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    /**
     * The value stored at this path, or null.
     */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        synchronized (database.root) {
            Object node = database.root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
            return node;
        }
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
