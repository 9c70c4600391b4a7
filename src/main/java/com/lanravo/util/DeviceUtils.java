package com.lanravo.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    private final Context context;

    public DeviceUtils(Context aContext) {
        context = aContext;
    }

    /**
     * The platform's id of the device, or the SDK's own device UUID where the platform has none.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : LanravoPrefs.instance(context).getDeviceUUID();
    }
}
