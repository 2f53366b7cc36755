/*
 * Holds one process-wide keyed object store, reached through static helpers that forward to
 * whatever instance setInstance installed and return null while none is installed. deleteGlobalObj
 * removes one entry and closes it when it is Closeable. close closes every Closeable entry and
 * then drops the map, so the next write starts an empty one.
 */
package com.android.thread;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public class ZGlobalMgr extends ZCnt implements Closeable {

	//单例类的静态变量
	private static ZGlobalMgr s_instance;

	public static ZGlobalMgr instance() {
		return s_instance;
	}

	public static ZGlobalMgr setInstance(ZGlobalMgr obj) {
		ZGlobalMgr tmp = s_instance;
		s_instance = obj;
		// Returns the previously installed instance, which may be null, so the caller can close or
		// restore it.
		return tmp;
	}

	public static Object setGlobalObj(String sKey, Object newObj) {
		return (s_instance != null) ? s_instance.addObj(sKey, newObj) : null;
	}

	public static Object getGlobalObj(String sKey) {
		return (s_instance != null) ? s_instance.findObj(sKey) : null;
	}

	public static Object unsetGlobalObj(String sKey) {
		return (s_instance != null) ? s_instance.removeObj(sKey) : null;
	}

	public static void deleteGlobalObj(String sKey) {
		final Object obj = unsetGlobalObj(sKey);
		if (obj != null && obj instanceof Closeable) {
			final Closeable c = (Closeable) obj;
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void close() {
		if(mObjs != null) {
			for (Map.Entry<String, Object> i : mObjs.entrySet()) {
				if(i.getValue() instanceof Closeable){
					Closeable c = (Closeable) i.getValue();
					try {
						c.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mObjs.clear();
			mObjs = null;
		}
	}

}
