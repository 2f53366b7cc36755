/*
 * Checks ZGlobalMgr's static name-to-object calls against the instance installed with setInstance.
 * Setting a name returns its previous value, and unset returns the value it removes. Delete also
 * closes a Closeable value. Closing the manager closes the Closeables it holds and empties it, but
 * the manager stays usable. Without an installed instance, every call returns null and changes
 * nothing.
 */
package com.android.thread;

import org.junit.After;
import org.junit.Test;

import java.io.Closeable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ZGlobalMgrTest {

    /**
     * Records whether close ran, so a test can tell which removals close their value.
     */
    static class Resource implements Closeable {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @After
    public void tearDown() {
        // Clears the static instance after each test, so the next test starts with no manager, as
        // the no-instance test requires.
        ZGlobalMgr.setInstance(null);
    }

    @Test
    public void namedObjectsLiveInTheSetInstance() {
        ZGlobalMgr mgr = new ZGlobalMgr();
        assertNull(ZGlobalMgr.setInstance(mgr));
        assertSame(mgr, ZGlobalMgr.instance());

        assertNull(ZGlobalMgr.setGlobalObj("a", "first"));
        assertEquals("first", ZGlobalMgr.setGlobalObj("a", "second"));
        assertEquals("second", ZGlobalMgr.getGlobalObj("a"));
        assertEquals("second", ZGlobalMgr.unsetGlobalObj("a"));
        assertNull(ZGlobalMgr.getGlobalObj("a"));

        Resource deleted = new Resource();
        ZGlobalMgr.setGlobalObj("r", deleted);
        ZGlobalMgr.deleteGlobalObj("r");
        assertTrue(deleted.closed);
        assertNull(ZGlobalMgr.getGlobalObj("r"));

        Resource held = new Resource();
        ZGlobalMgr.setGlobalObj("held", held);
        ZGlobalMgr.setGlobalObj("plain", "text");
        mgr.close();
        assertTrue(held.closed);
        assertNull(ZGlobalMgr.getGlobalObj("plain"));
        // After close, the same manager still accepts new names, and the first set of a fresh name
        // returns null.
        assertNull(ZGlobalMgr.setGlobalObj("again", "x"));
        assertEquals("x", ZGlobalMgr.getGlobalObj("again"));
    }

    @Test
    public void everyCallReturnsNullWithoutAnInstance() {
        Resource resource = new Resource();
        assertNull(ZGlobalMgr.setGlobalObj("a", resource));
        assertNull(ZGlobalMgr.getGlobalObj("a"));
        assertNull(ZGlobalMgr.unsetGlobalObj("a"));
        ZGlobalMgr.deleteGlobalObj("a");
        assertFalse(resource.closed);
    }
}
