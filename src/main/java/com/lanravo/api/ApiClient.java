/*
 * Keeps one client per application context, around a RestAdapter built on the server URL in the
 * preferences. An interceptor reads the grant, game id, device id, fingerprint and accept language
 * for each request, so changes to these preferences apply without a rebuild; only a new server URL
 * needs refreshServerUrl. user, api and oauth create a service on the current adapter at each
 * call.
 */
package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

import com.lanravo.Lanravo;
import com.lanravo.api.OAuthApi.Grant;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.Fingerprint;
import com.lanravo.util.LanravoPrefs;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The Lanravo server's API on the server URL in the preferences, with the SDK's headers on every
 * request.
 */
public class ApiClient {
    private static ApiClient sInstance;

    private final Context mContext;
    private RestAdapter mAdapter;

    private ApiClient(Context aContext) {
        mContext = aContext;
        refreshServerUrl(null);
    }

    public static synchronized ApiClient getInstance(Context aContext) {
        // The contexts are compared by identity, so a different application context replaces the
        // instance.
        if (sInstance == null || sInstance.mContext != aContext.getApplicationContext()) {
            sInstance = new ApiClient(aContext.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Rebuilds the API on the server URL that the preferences hold now.
     */
    public void refreshServerUrl(Activity aActivity) {
        // Services created earlier keep the old adapter; only services created after this call use
        // the new URL.
        mAdapter = buildAdapter(mContext, LanravoPrefs.instance(mContext).getServerUrl());
    }

    /**
     * Package-private so ApiTransactions builds its adapter the same way and its requests carry
     * the same headers.
     */
    static RestAdapter buildAdapter(final Context aContext, String aUrl) {
        LanravoInterceptor interceptor = new LanravoInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                LanravoPrefs prefs = LanravoPrefs.instance(aContext);
                Grant grant = prefs.getGrant();
                // Before any grant is stored, as during anonymous sign-in, null goes in as the
                // auth header.
                setAuthHeader(grant == null ? null : "Bearer " + grant.accessToken);
                setGameId(prefs.getGameId());
                setDeviceId(new DeviceUtils(aContext).getDeviceId());
                setFingerPrint(Fingerprint.fingerprint(aContext));
                setAcceptLanguage(prefs.getAcceptLanguage());
                super.intercept(request);
            }
        };
        return new RestAdapter.Builder()
                .setEndpoint(aUrl)
                .setConverter(new GsonConverter(Lanravo.GSON))
                .setRequestInterceptor(interceptor)
                .build();
    }

    public UserApi user() {
        return mAdapter.create(UserApi.class);
    }

    public TournamentApi api() {
        return mAdapter.create(TournamentApi.class);
    }

    public OAuthApi oauth() {
        return mAdapter.create(OAuthApi.class);
    }
}
