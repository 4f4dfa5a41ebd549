package com.dorlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectSessionStoreTest {
    @Test
    public void faceStore_popsOnce() {
        Object callback = new Object();
        String key = com.dorlanix.LibFaceRecognition.ObjectSessionStore.insertObject(callback);
        String other = com.dorlanix.LibFaceRecognition.ObjectSessionStore.insertObject(new Object());
        assertSame(callback, com.dorlanix.LibFaceRecognition.ObjectSessionStore.popObject(key));
        assertNull(com.dorlanix.LibFaceRecognition.ObjectSessionStore.popObject(key));
        assertEquals("", com.dorlanix.LibFaceRecognition.ObjectSessionStore.insertObject(null));
        assertNull(com.dorlanix.LibFaceRecognition.ObjectSessionStore.popObject(""));
        com.dorlanix.LibFaceRecognition.ObjectSessionStore.clearAllObject();
        assertNull(com.dorlanix.LibFaceRecognition.ObjectSessionStore.popObject(other));
    }

    @Test
    public void idCardStore_popsOnce() {
        Object callback = new Object();
        String key = com.dorlanix.libidcardrecognition.ObjectSessionStore.insertObject(callback);
        String other = com.dorlanix.libidcardrecognition.ObjectSessionStore.insertObject(new Object());
        assertSame(callback, com.dorlanix.libidcardrecognition.ObjectSessionStore.popObject(key));
        assertNull(com.dorlanix.libidcardrecognition.ObjectSessionStore.popObject(key));
        assertEquals("", com.dorlanix.libidcardrecognition.ObjectSessionStore.insertObject(null));
        assertNull(com.dorlanix.libidcardrecognition.ObjectSessionStore.popObject(""));
        com.dorlanix.libidcardrecognition.ObjectSessionStore.clearAllObject();
        assertNull(com.dorlanix.libidcardrecognition.ObjectSessionStore.popObject(other));
    }
}
