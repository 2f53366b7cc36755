/*
 * Wraps one replaceable object reference that can be cleared or closed, and derives keys from this
 * wrapper's own hashCode rather than from the wrapped object's.
 */
package com.android.thread;

import java.io.Closeable;
import java.io.IOException;

public class ZKeyCnt implements Closeable {
	
	public Object mObj = null;

	public ZKeyCnt() {
	}

	public ZKeyCnt(Object obj) {
		this.mObj = obj;
	}

	public Object setObj(Object obj) {
		final Object tmp = this.mObj;
		this.mObj = obj;
		return tmp;
	}
	
	public void clear() {
		mObj = null;
	}

	public Object getObj() {
		return this.mObj;
	}

	@Override
	public void close() throws IOException {
		if (mObj != null) {
			if (!(mObj instanceof Closeable)) {
				mObj = null;
			} else {
				final Closeable c = (Closeable) mObj;
				// The field is cleared before close runs, so the reference is dropped even if
				// close throws.
				mObj = null;
				c.close();
			}
		}
	}
	
	public String makeStringKey() {
		// For example, wrapping a String gives "java.lang.String@" followed by this wrapper's
		// hashCode.
		return mObj != null ? mObj.getClass().getName() + "@" + hashCode() : "null@null";
	}
	
	public int makeIntKey(){
		return hashCode();
	}
	
	@Override
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}

}
