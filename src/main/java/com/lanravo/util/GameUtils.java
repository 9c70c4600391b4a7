package com.lanravo.util;

import android.app.Activity;
import android.content.Intent;

public class GameUtils {

    /**
     * Starts the game activity named by the lanravo_game_activity meta-data and closes the SDK
     * screen, so the game comes back to the front.
     */
    public static void startGame(Activity activity) {
        LanravoPrefs prefs = LanravoPrefs.instance(activity);
        Intent intent = new Intent();
        intent.setClassName(activity, modifyPackage(prefs.getGameActivityPackageName(), prefs.getGameActivityClassName()));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A class name that starts with "." is completed with the package; a full name is kept.
     */
    public static String modifyPackage(String aPackage, String aClassName) {
        if (aClassName != null && aClassName.startsWith(".")) {
            return aPackage + aClassName;
        }
        return aClassName;
    }
}
