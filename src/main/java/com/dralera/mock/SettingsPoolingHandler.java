package com.dralera.mock;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Checks every 500 ms whether the test provider can be added. Once it can, it starts the target
 * activity.
 */
public class SettingsPoolingHandler extends LeakGuardHandlerWrapper<Context> {
    private static final int MSG_POLLING_MOCK_SETTINGS = 0;
    private static final long MOCK_SETTINGS_POLLING_INTERVAL = 500L;
    private Class mTargetClass;

    public SettingsPoolingHandler(Context ownerInstance, Class targetClass) {
        super(ownerInstance);
        mTargetClass = targetClass;
    }

    @Override
    public void handleMessage(Message msg) {
        final Context context = getOwnerInstance();
        // The owner is gone, so no polling and no relaunch happen.
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case MSG_POLLING_MOCK_SETTINGS:
                if (FakeLocationManager.getInstance().mHasAddTestProvider) {
                    cancelPollingSettings();
                    startTargetActivity(context);
                } else {
                    try {
                        // A SecurityException here means the provider cannot be added yet, so
                        // polling goes on.
                        FakeLocationManager.getInstance().addTestProvider();
                    } catch (SecurityException e) {
                    }
                    startPollingMockSettings();
                }
                break;
        }
    }

    /**
     * Each call queues one tick. cancelPollingSettings removes every pending one.
     */
    public void startPollingMockSettings() {
        sendMessageDelayed(obtainMessage(MSG_POLLING_MOCK_SETTINGS), MOCK_SETTINGS_POLLING_INTERVAL);
    }

    public void cancelPollingSettings() {
        removeMessages(MSG_POLLING_MOCK_SETTINGS);
    }

    /**
     * Starts the target class from the owner that handleMessage has just found alive.
     */
    void startTargetActivity(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, mTargetClass);
        context.startActivity(intent);
    }
}
