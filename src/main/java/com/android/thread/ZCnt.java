/*
 * Keeps a map from string keys to arbitrary objects. The map is created on the first write, so
 * finds and removals before then return null without creating it, and _log writes error-level
 * messages tagged with the runtime class name.
 */
package com.android.thread;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ZCnt {

    protected Map<String, Object> mObjs = null;

    public void _log(String txt){
        Log.e(this.getClass().getName(), txt);
    }

    public Map<String, Object> getObjs() {
        // create the map lazily so previously stored objects are kept
        if (mObjs == null) {
            mObjs = new HashMap<String, Object>();
        }
        return mObjs;
    }

    public Object addObj(String sKey, Object obj) {
        return getObjs().put(sKey, obj);
    }

    public Object findObj(String sKey) {
        return mObjs == null ? null : mObjs.get(sKey);
    }

    public Object removeObj(String sKey) {
        return mObjs == null ? null : mObjs.remove(sKey);
    }

}
