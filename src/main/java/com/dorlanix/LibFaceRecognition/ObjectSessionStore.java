/*
 * Holds objects in a static map under random UUID keys so they can be handed between activities as
 * a plain string. popObject returns each one once and removes it. The map is created lazily on the
 * first store.
 */
package com.dorlanix.LibFaceRecognition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 对象存储会话
 */

public class ObjectSessionStore {
    private static Map<String,Object> session;

    public static String insertObject(Object object){
        // A null object is not stored and yields an empty key.
        if (object == null) return "";
        String uuid = UUID.randomUUID().toString();
        setObject(uuid, object);
        return uuid;
    }

    public static Object popObject(String key){
        if(session == null ||key ==null ||!session.containsKey(key)){
            return null;
        }
        Object val = session.get(key);
        session.remove(key);
        return val;
    }


    public static void clearAllObject(){
        if(session == null){
            return;
        }
        session.clear();
    }

    public static void setObject(String key, Object value) {
        if(key == null || value == null){
            return;
        }
        if (session == null) {
            // Created on the first store; until then every lookup returns null.
            session = new HashMap();
        }
        session.put(key, value);
    }

    private static Object getObject(String key) {
        if(session == null || key ==null ||!session.containsKey(key)){
            return null;
        }
        return session.get(key);
    }
}
