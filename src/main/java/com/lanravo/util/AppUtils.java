/*
 * Runs startup checks against the stored preferences. checkEnvironment clears the preferences and
 * the database when the server URL or game id differs from the last recorded one.
 * checkAppCodeVersion clears only the database when the built version name changes. checkVariables
 * collects a localized message for each missing or invalid integration setting. Every method reads
 * the LanravoPrefs instance for the given activity, and the database is cleared only when its file
 * already exists.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanravo.BuildConfig;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiTransactions;
import com.lanravo.db.LanravoDBHelper;

import java.util.ArrayList;

public class AppUtils {


    public static void checkEnvironment(Activity activity) {
        LanravoPrefs pref = LanravoPrefs.instance(activity);

        // compare current server url and game id to the last known ones to know if we should reset our db
        String lastKnownServerUrl = pref.getLastKnownServerUrl();
        String lastKnownGameId = pref.getLastKnownGameId();

        // Both API clients are refreshed whether or not a reset follows; the comparison below uses
        // the values read before this refresh.
        ApiTransactions.getInstance(activity).refreshServerUrl(activity);
        ApiClient.getInstance(activity).refreshServerUrl(activity);

        // A null last-known value skips its half of the test, so nothing is reset when no value
        // has been recorded yet. Comparisons ignore case, so a URL that differs only in case keeps
        // the data.
        if ((lastKnownServerUrl != null && !lastKnownServerUrl.equalsIgnoreCase(pref.getServerUrl())) ||
            (lastKnownGameId != null && !lastKnownGameId.equalsIgnoreCase(pref.getGameId()))) {
            // clear preferences
            pref.clearPrefs();

            // clear db
            if (activity.getDatabasePath( "lanravo.db" ).exists())
                LanravoDBHelper.getInstance(activity).clearDB();
        }

    }

    /**
     * Returns an empty list when checks are disabled or every setting passes; each failure adds
     * one localized message and leaves presentation to the caller.
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        LanravoPrefs pref = LanravoPrefs.instance(activity);
        ArrayList<String> errorMessages = new ArrayList<String>();

        if (!pref.checksDisabled()) {
            // check if gameId is set
            checkBlank(pref.getManifestGameId(), activity, R.string.skz_integration_game_id, errorMessages);
            // check if orientation is set
            checkBlank(pref.getOrientation(), activity, R.string.skz_integration_orientation, errorMessages);
            // check if gcm sender id is set
            checkBlank(pref.getSenderId(), activity, R.string.skz_integration_gcm_sender_id, errorMessages);
            if (!pref.isUnity()) {
                // check if game activity is set
                checkBlank(pref.getGameActivityClassName(), activity, R.string.skz_integration_game_activity, errorMessages);
            }
            // check if isProduction is set
            if (pref.getProductionValue() == null) {
                errorMessages.add(activity.getString(R.string.skz_integration_production));
            }
            // check if isExitAllowed is set
            if (pref.isExitAllowed() == null) {
                errorMessages.add(activity.getString(R.string.skz_integration_allow_exit));
            }

            // If the package lookup fails, versionCode stays 0, so the SDK mismatch message below
            // is added as well, giving two messages for one failure.
            int versionCode = 0;
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                versionCode = pInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e1) {
                errorMessages.add(activity.getString(R.string.skz_integration_sdk_not_found));
            }
            // Only a target SDK of exactly 22 passes; the actual value is appended, so a target of
            // 23 yields the message followed by 23.
            if (versionCode != Build.VERSION_CODES.LOLLIPOP_MR1) {
                errorMessages.add(activity.getString(R.string.skz_integration_sdk_not_22) + versionCode);
            }
            if (!pref.isUnity()) {
                // check if game activity exists
                String className = GameUtils.modifyPackage(pref.getGameActivityPackageName(), pref.getGameActivityClassName());
                try {
                    Class.forName(className);
                } catch (ClassNotFoundException e) {
                    errorMessages.add(	activity.getString(R.string.skz_integration_game_activity_not_found) + " " + className);
                }
            }
            // make sure exit activity class exists if defined
            if (pref.getExitActivityClassName() != null && !"".equals(pref.getExitActivityClassName())) {
                try {
                    Class.forName(GameUtils.modifyPackage(pref.getGameActivityPackageName(), pref.getExitActivityClassName()));
                } catch (ClassNotFoundException e) {
                    errorMessages.add(	activity.getString(R.string.skz_integration_exit_activity_not_found));
                }
            }

        }

        return errorMessages;
    }

    private static void checkBlank(String value, Activity activity, int messageId, ArrayList<String> errorMessages) {
        // Null and empty both count as blank, while a string of spaces passes.
        if ("".equals(value) || value == null) {
            errorMessages.add(	activity.getString(messageId));
        }
    }

    private static void createDialog(Activity activity, ArrayList<String> messages) {
    }

    public static void checkAppCodeVersion(Activity activity) {
        LanravoPrefs pref = LanravoPrefs.instance(activity);

        // compare current code version to the last known code version (if pref is empty, nothing happens)
        String currentCodeVersion = BuildConfig.VERSION_NAME;
        String lastKnownCodeVersion = pref.getLastKnownCodeVersion();
        // A null stored version skips the check. Otherwise a difference between the stored and
        // built version names, ignoring case, clears the database but keeps the preferences.
        if (lastKnownCodeVersion != null && !currentCodeVersion.equalsIgnoreCase(lastKnownCodeVersion)) {
            // code version changed, clear db
            if (activity.getDatabasePath( "lanravo.db" ).exists())
                LanravoDBHelper.getInstance(activity).clearDB();
        }

    }

}
