/*
 * A static, process-wide map from string keys to objects, used to pass objects such as callbacks
 * to an activity as a plain string extra. insertObject stores under a random UUID and returns that
 * key, popObject returns and removes an entry, and setObject stores again under a known key. The
 * map is created on the first store, and no access is synchronized.
 */
package com.dorlanix.libidcardrecognition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ObjectSessionStore {
    private static Map<String, Object> session;

    public static String insertObject(Object object) {
        if (object == null) {
            // A null object stores nothing and returns an empty key.
            return "";
        }
        String key = UUID.randomUUID().toString();
        setObject(key, object);
        return key;
    }

    public static Object popObject(String key) {
        if (session != null && key != null && session.containsKey(key)) {
            Object value = session.get(key);
            session.remove(key);
            return value;
        }
        // A missing map, a null key or an absent key all give null.
        return null;
    }

    public static void clearAllObject() {
        if (session == null) {
            return;
        }
        session.clear();
    }

    public static void setObject(String key, Object value) {
        // Null keys and null values are ignored, so no entry ever holds null.
        if (key == null || value == null) {
            return;
        }
        if (session == null) {
            session = new HashMap<>();
        }
        session.put(key, value);
    }

    private static Object getObject(String key) {
        if (session == null || key == null || !session.containsKey(key)) {
            return null;
        }
        return session.get(key);
    }
}
