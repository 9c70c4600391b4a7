/*
 * Follows ApiClient's pattern of one instance per application context, but builds its adapter on
 * the payment server URL from the preferences. The adapter comes from ApiClient.buildAdapter, so
 * payment requests carry the same headers; after the URL changes, refreshServerUrl has to run
 * again.
 */
package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

import com.lanravo.util.LanravoPrefs;

import retrofit.RestAdapter;

/**
 * The payment server's API, on the payment URL derived from the server URL.
 */
public class ApiTransactions {
    private static ApiTransactions sInstance;

    private final Context mContext;
    private RestAdapter mAdapter;

    private ApiTransactions(Context aContext) {
        mContext = aContext;
        refreshServerUrl(null);
    }

    public static synchronized ApiTransactions getInstance(Context aContext) {
        if (sInstance == null || sInstance.mContext != aContext.getApplicationContext()) {
            sInstance = new ApiTransactions(aContext.getApplicationContext());
        }
        return sInstance;
    }

    public void refreshServerUrl(Activity aActivity) {
        mAdapter = ApiClient.buildAdapter(mContext, LanravoPrefs.instance(mContext).getPaymentServerUrl());
    }

    public PaymentApi payment() {
        // A new service on the current adapter is created at each call.
        return mAdapter.create(PaymentApi.class);
    }
}
