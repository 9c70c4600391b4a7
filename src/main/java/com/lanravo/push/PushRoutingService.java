/*
 * Registers lifecycle callbacks on the application once. It keeps the currently resumed activity
 * in a static field so other code can find the screen in front.
 */
package com.lanravo.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the resumed activity of the application, so a push can be routed to the screen in front.
 */
public class PushRoutingService {
    private static Application sMonitored;
    private static Activity sResumedActivity;

    public static synchronized void registerLifeCycleMonitor(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Calling again for the same application returns early, so repeated calls never add a
        // second set of callbacks.
        if (application == null || application == sMonitored) {
            return;
        }
        sMonitored = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                sResumedActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                // Cleared only when the pausing activity is the stored one, so a late pause from
                // an older activity cannot wipe a newer resumed one.
                if (sResumedActivity == activity) {
                    sResumedActivity = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Activity getResumedActivity() {
        return sResumedActivity;
    }
}
