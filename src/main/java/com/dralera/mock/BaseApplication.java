/*
 * Keeps a static handle to the running Application, assigned in onCreate, so code that has no
 * Context of its own can still reach one.
 */
package com.dralera.mock;

import android.app.Application;

public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    /**
     * The running application, set in onCreate.
     */
    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
