/*
 * Tests launching from the game. The first launch shows the welcome screen, the anonymous sign-in
 * posts the stored device UUID and generated password, and home then loads the tournaments and
 * settings; a second launch goes straight home and refreshes the user. The second test removes
 * required manifest meta-data to see the integration errors, then changes the stored version code
 * and server URL to see which stored data a launch clears.
 */
package com.lanravo;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.model.Match;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.Host;
import com.ralvolor.ShadowLanravoSDK;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends LanravoTestCase {

    @Test
    public void launchSignsInAnonymouslyThenGoesHome() throws Exception {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // a new task would hand the game a cancelled result at once
        assertEquals(0, welcome.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // So far only one SDK callback has reached the game: the launch notice.
        assertEquals("[native_lanravoDidLaunch]", ShadowLanravoSDK.CALLS.toString());
        welcome.findViewById(R.id.skz_welcome_sign_in).performClick();
        Activity[] home = new Activity[1];
        // Home opens only after the token request answers, so follow() is polled; the array lets
        // the lambda keep the activity it found.
        Host.waitFor(() -> (home[0] = Host.follow()) != null);
        LanravoPrefs prefs = LanravoPrefs.instance(main);
        String form = server.last("POST", "/oauth/token").body;
        // Both credentials must appear in the form, so the sign-in uses the values the preferences
        // generated.
        assertTrue(form, form.contains("username=" + prefs.getDeviceUUID())
                && form.contains("password=" + prefs.getGeneratedPassword()));
        assertTrue(home[0] instanceof HomeActivity && welcome.isFinishing());
        assertTrue(prefs.isLoggedIn() && !prefs.isFirstLaunch());
        assertEquals("u1", prefs.getUser().getId());
        // Tournaments and settings load separately, so the test waits for both a tournament name
        // and a non-empty settings map.
        Host.waitFor(() -> texts(home[0]).contains("Winter Live") && !prefs.getSettings().isEmpty());
        assertTrue(texts(home[0]).contains("Cash Cup") && texts(home[0]).contains("Free Play"));
        // The settings map holds the server's values under their keys.
        assertEquals("30", prefs.getSettings().get("HEARTBEAT_SECONDS"));
        assertTrue(prefs.hasSeenTab(HomeFragment.Tab.PLAY));
        // a second launch goes straight home, which refreshes the user
        server.user().addProperty("username", "renamed");
        assertTrue(launch() instanceof HomeActivity);
        // The new name shows only once the refresh answers, so the test waits instead of asserting
        // at once.
        Host.waitFor(() -> "renamed".equals(prefs.getUser().getUsername()));
    }

    @Test
    public void launchChecksTheManifestAndResets() throws Exception {
        // Robolectric's mutable package info lets the test edit the manifest meta-data that the
        // launch reads.
        Bundle meta = shadowOf(main.getPackageManager())
                .getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.metaData;
        // Without lanravo_game_id, the launch shows the integration error text instead of the
        // welcome screen.
        meta.remove("lanravo_game_id");
        String errors = texts(launch());
        assertTrue(errors, errors.contains(main.getString(R.string.skz_integration_game_id)));
        assertFalse(errors.contains(main.getString(R.string.skz_welcome_sign_in)));
        // With lanravo_disable_checks set to "true", the check is skipped and the welcome screen
        // shows even though the id is missing.
        meta.putString("lanravo_disable_checks", "true");
        assertTrue(texts(launch()).contains(main.getString(R.string.skz_welcome_sign_in)));
        meta.remove("lanravo_disable_checks");
        // The id is restored so that later launches in this test pass the check.
        meta.putString("lanravo_game_id", "cubis-for-cash");

        // the welcome screen opened lanravo.db; the current match is kept there
        LanravoPrefs prefs = LanravoPrefs.instance(main);
        signIn();
        LanravoContext.setCurrentMatch(null, Lanravo.GSON.fromJson("{\"id\":\"m1\"}", Match.class));
        // Nulling the in-memory field makes getCurrentMatch read the match back from the database.
        Field memory = LanravoContext.class.getDeclaredField("sMatch");
        memory.setAccessible(true);
        memory.set(null, null);
        assertEquals("m1", LanravoContext.getCurrentMatch().getId());
        // another code version clears lanravo.db only
        prefs.setLastKnownVersionCode("2.0");
        server.user().addProperty("username", "refreshed");
        assertTrue(launch() instanceof HomeActivity);
        // matchRows counts the rows of the Match table, so 0 means the stored match was cleared.
        assertEquals(0, matchRows());
        // home's user refresh lands first, so a late answer cannot restore the user after the reset
        Host.waitFor(() -> "refreshed".equals(prefs.getUser().getUsername()));
        // another server URL clears the preferences and lanravo.db
        LanravoContext.setCurrentMatch(null, LanravoContext.getCurrentMatch());
        prefs.setLastKnownServerUrl("http://old.example");
        // The preferences are cleared and no user is signed in, so the launch lands on the welcome
        // screen.
        assertTrue(launch() instanceof WelcomeActivity);
        assertNull(prefs.getUser());
        assertNull(prefs.getGrant());
        assertEquals(0, matchRows());
    }

    private long matchRows() {
        return DatabaseUtils.queryNumEntries(LanravoDBHelper.getInstance(main).getReadableDatabase(), "Match");
    }
}
