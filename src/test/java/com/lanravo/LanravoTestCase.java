package com.lanravo;

import android.app.Activity;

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

import java.lang.reflect.Field;

/**
 * Each test starts the game and the server stand-in afresh, with the SDK's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LanravoTestCase {
    protected LanravoServer server;
    protected Activity main;

    @Before
    public void startGame() throws Exception {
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
        prefs.updateGrant(grant, System.currentTimeMillis());
        User user = Lanravo.GSON.fromJson(server.user(), User.class);
        prefs.updateUser(user);
        prefs.setFirstLaunch(false);
        return user;
    }
}
