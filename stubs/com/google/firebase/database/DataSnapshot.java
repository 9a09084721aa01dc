// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable view of one node of the
// in-memory tree of the FirebaseDatabase stand-in, taken when the listener was scheduled.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // null, a leaf, or a Map<String,Object> never changed after publish
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    /** null when empty; a leaf as String, Long, Double or Boolean; a node as a Map copy. */
    public Object getValue() {
        return plainCopy(value);
    }

    /** Children in the query's order (by key unless the snapshot came from orderByChild). */
    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            entries.add(new java.util.AbstractMap.SimpleImmutableEntry<>((String) e.getKey(), e.getValue()));
        }
        Collections.sort(entries, orderBy == null ? BY_KEY : byChild(orderBy));
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        }
        return children;
    }

    /**
     * Fills a bean (no-argument constructor) from this node's children through its setXxx(..)
     * methods; unknown children are ignored. Also reads a leaf as String, Long, Double or Boolean.
     * null when the node is empty.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T result = (T) convert(value, type);
        return result;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    // ---- ordering ----

    private static final Comparator<Map.Entry<String, Object>> BY_KEY = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
            // Plain text order. The library instead puts keys that parse as 32-bit integers first,
            // in numeric order, so there "9" comes before "10", while here "10" comes before "9".
            return a.getKey().compareTo(b.getKey());
        }
    };

    private static Comparator<Map.Entry<String, Object>> byChild(final String childPath) {
        final String[] parts = childPath.split("/");
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(childValue(a.getValue(), parts), childValue(b.getValue(), parts));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        };
    }

    private static Object childValue(Object node, String[] parts) {
        for (String p : parts) {
            if (p.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(p) : null;
        }
        return node;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return ((Long) a).compareTo((Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    // ---- reading ----

    private static Object plainCopy(Object v) {
        if (!(v instanceof Map)) {
            return v;
        }
        List<String> keys = new ArrayList<>();
        for (Object k : ((Map<?, ?>) v).keySet()) {
            keys.add((String) k);
        }
        Collections.sort(keys);
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String k : keys) {
            copy.put(k, plainCopy(((Map<?, ?>) v).get(k)));
        }
        return copy;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            if (type.isPrimitive()) {
                throw new IllegalStateException("Cannot put null into a " + type.getName());
            }
            return null;
        }
        if (type == String.class && !(v instanceof Map)) {
            // Any leaf becomes text here, whereas the library's class mapping throws when a number
            // or boolean is read as a String.
            return String.valueOf(v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            // Only long and double targets are filled. The library also converts to int, float and
            // their boxed types, but here a setter taking an int ends in the exception below.
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
        }
        if (v instanceof Boolean && (type == Boolean.class || type == boolean.class)) {
            return v;
        }
        if (v instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return fillBean((Map<?, ?>) v, type);
        }
        // Conversion failures here throw IllegalStateException, where the library throws
        // DatabaseException.
        throw new IllegalStateException("Database stand-in cannot convert "
                + v.getClass().getSimpleName() + " to " + type.getName());
    }

    private static Object fillBean(Map<?, ?> node, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String name = (String) e.getKey();
            try {
                // Only one-argument setXxx methods are used, whereas the library's class mapping
                // also fills public fields.
                Method setter = findSetter(type, name);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                }
            } catch (IllegalStateException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot set " + name + " on " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        if (name.isEmpty()) {
            return null;
        }
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(setterName) && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    return m;
                }
            }
        }
        return null;
    }

}
