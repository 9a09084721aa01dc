// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON-like tree shared by
// the whole process (nothing is persisted, no network). Holds the tree and the value listeners;
// every write notifies the listeners at, above or below the written path, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // null (nothing), a leaf (String, Long, Double, Boolean) or an unmodified-after-publish
    // TreeMap<String,Object> of non-empty children. Writes copy the maps along the written path,
    // so a snapshot can keep the old tree without a deep copy.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** No effect: the stand-in keeps everything in memory only. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(Collections.<String>emptyList(), path));
    }

    static List<String> parsePath(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    out.add(part);
                }
            }
        }
        return Collections.unmodifiableList(out);
    }

    // ---- tree ----

    synchronized void write(List<String> path, Object value) {
        Object stored = toStored(value);
        root = put(root, path, 0, stored);
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.single && (startsWith(path, r.path) || startsWith(r.path, path))) {
                deliver(r, snapshotAt(r.path, r.orderBy));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map;
        if (node instanceof TreeMap) {
            map = new TreeMap<>((TreeMap<String, Object>) node);
        } else {
            if (value == null) {
                return node; // removing below a leaf or below nothing changes nothing
            }
            map = new TreeMap<>(); // a leaf written below is replaced by a node
        }
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Converts what the app passes to setValue into the stored form; empty nodes become null. */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof Long || value instanceof Integer || value instanceof Short
                    || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Database stand-in cannot store a value of type "
                + value.getClass().getName());
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    synchronized DataSnapshot snapshotAt(List<String> path, String orderBy) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node, orderBy);
    }

    // ---- listeners ----

    private static final class Registration {
        final List<String> path;
        final String orderBy;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, String orderBy, ValueEventListener listener, boolean single) {
            this.path = path;
            this.orderBy = orderBy;
            this.listener = listener;
            this.single = single;
        }
    }

    synchronized void addListener(List<String> path, String orderBy, ValueEventListener listener,
                                  boolean single) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        Registration r = new Registration(path, orderBy, listener, single);
        registrations.add(r);
        deliver(r, snapshotAt(path, orderBy));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Posts the snapshot to the main thread; skipped if the listener was removed meanwhile. */
    private void deliver(final Registration r, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!r.active) {
                        return;
                    }
                    if (r.single) {
                        r.active = false;
                        registrations.remove(r);
                    }
                }
                r.listener.onDataChange(snapshot);
            }
        });
    }
}
