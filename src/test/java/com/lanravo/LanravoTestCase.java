/*
 * Base class for the Robolectric tests. Before each test it nulls the static singletons and the
 * static current match and tournament, clears the alert listener and the recorded SDK calls, then
 * starts the game through Host and keeps its test server. After each test the server is stopped.
 * Helpers sign a user in directly through the preferences, launch the SDK from the game and follow
 * the activity it starts, and find list rows by their text by scrolling a RecyclerView and laying
 * it out at a fixed size.
 */
package com.lanravo;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.api.OAuthApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.User;
import com.lanravo.stub.LanravoServer;
import com.lanravo.util.LanravoPrefs;
import com.ralvolor.Host;
import com.ralvolor.ShadowLanravoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the game and the server stand-in afresh, with the SDK's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LanravoTestCase {
    protected LanravoServer server;
    protected Activity main;

    @Before
    public void startGame() throws Exception {
        // Static fields survive between tests in the same class loader, so each one is set to null
        // before the game starts; this keeps state from an earlier test out of this one.
        reset(LanravoPrefs.class, "sInstance");
        reset(LanravoDBHelper.class, "sInstance");
        reset(LanravoContext.class, "sMatch");
        reset(LanravoContext.class, "sTournament");
        reset(Lanravo.class, "heartbeatPreferences");
        GeneralAlertDialog.setListener(null);
        ShadowLanravoSDK.CALLS.clear();
        main = Host.startGame();
        server = Host.server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sets a private static field to null by reflection. A wrong field name throws
     * NoSuchFieldException and fails the setup.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stores a grant and the server's user, as the anonymous sign-in does. */
    protected User signIn() {
        LanravoPrefs prefs = LanravoPrefs.instance(main);
        OAuthApi.Grant grant = new OAuthApi.Grant();
        grant.accessToken = "tok-test";
        grant.expiresIn = 3600;
        // The grant's expiresIn of 3600 is stored together with the current time.
        prefs.updateGrant(grant, System.currentTimeMillis());
        // The user is parsed from the test server's own user JSON, so the stored user starts out
        // equal to what the server returns.
        User user = Lanravo.GSON.fromJson(server.user(), User.class);
        prefs.updateUser(user);
        prefs.setFirstLaunch(false);
        return user;
    }

    /** Drops activities asked for earlier, lets the game open Lanravo and starts what it asked for. */
    protected static Activity launch() throws Exception {
        // Drains the queue of activities already started, so that follow() afterwards sees only
        // what this launch asks for.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        Host.sdk("LanravoLaunch", 0);
        return Host.follow();
    }

    /** Opens home, taps the tournament and starts the game activity that the join asks for. */
    protected static Activity play(String name) throws Exception {
        Activity home = launch();
        tap(home, name);
        // The join answers asynchronously; an activity returned by follow() shows that the game
        // activity was started.
        Host.waitFor(() -> Host.follow() != null);
        return home;
    }

    protected static void tap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Rows come from asynchronous loads, so the helper waits for the row to appear before
        // clicking it.
        Host.waitFor(() -> row(root, name) != null);
        row(root, name).performClick();
    }

    protected static String texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    protected static String lastCall() {
        return ShadowLanravoSDK.CALLS.get(ShadowLanravoSDK.CALLS.size() - 1);
    }

    /** The texts of the dialog that shows now, or "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is still the latest one, so isShowing is checked and "" is returned
        // for it.
        return dialog == null || !dialog.isShowing() ? "" : Host.texts(dialog.getWindow().getDecorView());
    }

    /** The row of the screen's list that shows the text, laid out as the list scrolls to it. */
    protected static View row(View root, String text) {
        RecyclerView list = list(root);
        // Each position is scrolled to, then measured and laid out at 480 by 800, so the layout
        // manager holds a view for that row before findViewByPosition asks for it.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.getLayoutManager().findViewByPosition(i);
            // Adding "\n" makes the name end one of the row's text lines, so "Cash Cup" does not
            // match "Cash Cup Finals".
            if (row != null && Host.texts(row).contains(text + "\n")) {
                return row;
            }
        }
        return null;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The search is depth-first and returns the first RecyclerView it finds, so on a screen
        // with two lists only the earlier one is searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
