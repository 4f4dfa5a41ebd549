/*
 * Checks that each of the two object stores gives a key for each inserted object, returns that
 * object once and then null for the same key, maps a null object to an empty key with nothing
 * stored under it, and forgets every object on clear.
 */
package com.dorlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.function.Function;

public class ObjectSessionStoreTest {
    /** The same checks for each of the two stores. */
    private static void popsOnce(Function<Object, String> insert, Function<String, Object> pop, Runnable clear) {
        Object callback = new Object();
        String key = insert.apply(callback), other = insert.apply(new Object());
        assertSame(callback, pop.apply(key));
        // A second pop of the same key finds nothing, so each key works only once.
        assertNull(pop.apply(key));
        assertEquals("", insert.apply(null));
        assertNull(pop.apply(""));
        clear.run();
        assertNull(pop.apply(other));
    }

    @Test
    public void bothStores_popOnce() {
        popsOnce(com.dorlanix.LibFaceRecognition.ObjectSessionStore::insertObject,
                com.dorlanix.LibFaceRecognition.ObjectSessionStore::popObject,
                com.dorlanix.LibFaceRecognition.ObjectSessionStore::clearAllObject);
        popsOnce(com.dorlanix.libidcardrecognition.ObjectSessionStore::insertObject,
                com.dorlanix.libidcardrecognition.ObjectSessionStore::popObject,
                com.dorlanix.libidcardrecognition.ObjectSessionStore::clearAllObject);
    }
}
