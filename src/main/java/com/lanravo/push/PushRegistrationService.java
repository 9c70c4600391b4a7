package com.lanravo.push;

import android.content.Context;

import com.lanravo.api.ApiClient;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPrefs;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the device's push token to the server for the signed-in user and stores what comes back.
 */
public class PushRegistrationService {

    public static void register(Context context, String token) {
        final LanravoPrefs prefs = LanravoPrefs.instance(context);
        User user = prefs.getUser();
        if (user == null || token == null) {
            Timber.d("Push token not sent: no user or no token");
            return;
        }
        ApiClient.getInstance(context).user().registerPushToken(user.getId(), new PushToken(token), new Callback<PushToken>() {
            @Override
            public void success(PushToken pushToken, Response response) {
                prefs.savePushToken(pushToken);
                prefs.savePushTokenState(true);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e(error, "Push token registration failed");
            }
        });
    }

    /**
     * Registers the stored token again; without one there is nothing to send.
     */
    public static void register(Context context) {
        PushToken stored = LanravoPrefs.instance(context).getPushToken();
        if (stored != null) {
            register(context, stored.token);
        }
    }
}
