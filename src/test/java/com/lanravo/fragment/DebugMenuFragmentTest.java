/*
 * Covers push tokens on two paths. A token from the game reaches the server only once the user is
 * signed in, and is then stored with its server id and a sent state. A debug menu opened in the
 * home screen shows build, environment, user, token and device lines, and its register button
 * resends only a stored token.
 */
package com.lanravo.fragment;

import android.view.View;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestCase;
import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.push.PushToken;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.Host;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugMenuFragmentTest extends LanravoTestCase {

    @Test
    public void theGamesPushTokenReachesTheServerAndIsStored() throws Exception {
        LanravoPrefs prefs = LanravoPrefs.instance(main);
        // This token is given before sign in; the single-entry list at 304 shows it never reached
        // the server.
        Lanravo.registerPushToken(main, "gcm-0");
        signIn();
        Lanravo.registerPushToken(main, "gcm-1");
        // The token is read back from the prefs, so the wait is on its appearing there.
        Host.waitFor(() -> prefs.getPushToken() != null);
        assertEquals(Collections.singletonList("gcm-1"), server.pushTokens);
        assertEquals("gcm-1", prefs.getPushToken().token);
        assertTrue(prefs.getPushToken().id.startsWith("pt"));
        assertTrue(prefs.getPushTokenState());
    }

    @Test
    public void debugTextShowsTheBuildAndRegisterResendsTheStoredToken() throws Exception {
        signIn();
        Host.sdk("LanravoLaunch", 0);
        HomeActivity home = (HomeActivity) Host.follow();
        DebugMenuFragment menu = new DebugMenuFragment();
        home.navigateTo(menu);
        // Idling runs the fragment transaction, so the menu has a view to read.
        shadowOf(getMainLooper()).idle();
        String text = Host.texts(menu.getView());
        for (String line : Arrays.asList("SDK: 2.1.1.86", "App: 1.0", "Environment: Custom", "Game: cubis-for-cash",
                "User: cubis_player (u1)", "Push token: (NONE)", "Device: " + new DeviceUtils(main).getDeviceId())) {
            // The line is the assertion's message, so a failure names the missing line.
            assertTrue(line, text.contains(line));
        }
        View register = menu.getView().findViewById(R.id.debug_menu_register);
        // No token is stored yet, so this click must send nothing; the server later holds only
        // gcm-2.
        register.performClick();

        LanravoPrefs.instance(main).savePushToken(new PushToken("gcm-2"));
        register.performClick();
        assertTrue(Host.texts(menu.getView()).contains("Push token: gcm-2"));
        Host.waitFor(() -> !server.pushTokens.isEmpty());
        assertEquals(Collections.singletonList("gcm-2"), server.pushTokens);
        menu.getView().findViewById(R.id.debug_menu_ok).performClick();
        // Idling runs the removal, after which the fragment is no longer added.
        shadowOf(getMainLooper()).idle();
        assertFalse(menu.isAdded());
    }
}
