package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanravo.db.LanravoDBHelper;
import com.lanravo.util.LanravoPrefs;

/**
 * The base of the SDK's screens: the configured orientation, the SDK's database and the stored
 * user refreshed from the server.
 */
public class LanravoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanravoPrefs prefs = LanravoPrefs.instance(this);
        prefs.applyOrientation(this);
        prefs.initLanravoPref();
        LanravoDBHelper.getInstance(this);
    }
}
