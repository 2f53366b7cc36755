/*
 * Checks ZKeyCnt as a holder of one object. setObj returns the object it replaces, and the keys
 * come from the held value's class name and the holder's hashCode. clear and close both empty the
 * holder, and close also closes a held Closeable.
 */
package com.android.thread;

import org.junit.Test;

import java.io.Closeable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ZKeyCntTest {

    @Test
    public void holdsOneObjectAndClosesIt() throws Exception {
        ZKeyCnt holder = new ZKeyCnt("first");
        assertEquals("first", holder.setObj("second"));
        assertEquals("second", holder.getObj());
        // For a held String the expected key is its class name, an at sign, then the holder's own
        // hashCode, which is also the int key.
        assertEquals("java.lang.String@" + holder.hashCode(), holder.makeStringKey());
        assertEquals(holder.hashCode(), holder.makeIntKey());
        holder.clear();
        assertNull(holder.getObj());

        // A one-element array lets the anonymous Closeable record the call, because a local it
        // captures must be effectively final.
        final boolean[] closed = {false};
        holder.setObj(new Closeable() {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        holder.close();
        assertTrue(closed[0]);
        assertNull(holder.getObj());

        holder.setObj("plain");
        holder.close();
        assertNull(holder.getObj());
    }

    @Test
    public void emptyHolderKeyIsNullAtNull() {
        assertEquals("null@null", new ZKeyCnt().makeStringKey());
    }
}
