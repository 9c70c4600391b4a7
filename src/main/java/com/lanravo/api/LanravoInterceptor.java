/*
 * Adds authorization, device, game, SDK and locale headers to every outgoing Retrofit request. The
 * values come from mutable fields that callers fill through the setters. intercept reads the
 * current field values on each request, so a setter call applies to the next request made.
 * Location is the only conditional header; the others are added whatever their field holds.
 */
package com.lanravo.api;

import android.os.Build;

import com.lanravo.BuildConfig;

import retrofit.RequestInterceptor;

public class LanravoInterceptor implements RequestInterceptor {
    
    private String mAuth;
    private String gameId;
    private String location;
    private String deviceId;
    private String fingerPrint;
    private String MACAddress;
    private String acceptLanguage;

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", mAuth);
        // A null or empty location leaves out the location header completely, rather than sending
        // it with an empty value.
        if (location != null && !"".equals(location)) {
            request.addHeader("X-Lanravo-Location", location);
        }
        request.addHeader("X-Lanravo-Fingerprint", fingerPrint);
        // The SDK version, OS release and device model come from build constants and have no
        // setter.
        request.addHeader("X-Lanravo-Sdk-Version", BuildConfig.VERSION_NAME);
        request.addHeader("X-Lanravo-Device-Id", deviceId);
        request.addHeader("X-Lanravo-Platform", "Android");
        request.addHeader("X-Lanravo-OS-Version", Build.VERSION.RELEASE);
        request.addHeader("X-Lanravo-Device", Build.MODEL);
        request.addHeader("X-Lanravo-Game", gameId);
        request.addHeader("X-Lanravo-MACAddress", MACAddress);

        request.addHeader("Accept-Language", acceptLanguage);
    }

    /**
     * The argument is stored as given and becomes the whole Authorization header value.
     */
    public void setAuthHeader(String aAuth) {
        mAuth = aAuth;
    }

    public String getAuthHeader() {
        return mAuth;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
