package com.dralera.mock;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;

public class SharedPreferenceUtil {
    /**
     * commit writes synchronously, so the new type is stored before this returns.
     */
    public static void setCurrentMapType(Context context, int type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("MapType", type).commit();
    }

    public static int getCurrentMapType(Context context) {
        // Falls back to MAP_TYPE_NORMAL when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("MapType", GoogleMap.MAP_TYPE_NORMAL);
    }
}
