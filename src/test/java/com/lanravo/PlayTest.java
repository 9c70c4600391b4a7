/*
 * Tests playing tournaments. Tapping a subscribed tournament joins a match and passes the game its
 * rules, an unsubscribed one asks to subscribe first, and a failed join shows the server's error.
 * Other tests check that score heartbeats follow the server's heartbeat settings, and that the
 * SDK's random numbers repeat for the same match id and differ between ids. Most checks read the
 * last SDK call recorded by the shadow or count the requests the test server received.
 */
package com.lanravo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonArray;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.util.ReplayUtil;
import com.ralvolor.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;

public class PlayTest extends LanravoTestCase {
    private static final String MATCHES = "/api/v1/users/u1/matches";

    private static JSONObject startedRules() throws Exception {
        String call = lastCall();
        // The game's start call is recorded with the rules JSON after "Callback:", and 9 is that
        // marker's length, so the substring starts at the JSON object.
        return new JSONObject(call.substring(call.indexOf("Callback:") + 9));
    }

    /** The dialog that shows now, and its texts. */
    private static Dialog dialog() throws Exception {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingASubscribedTournamentStartsTheGame() throws Exception {
        signIn();
        assertTrue(play("Cash Cup").isFinishing());
        JSONObject rules = startedRules();
        // Exactly two rules, time and level, reach the game for Cash Cup.
        assertEquals(2, rules.length());
        assertEquals("60", rules.getString("time"));
        assertEquals("3", rules.getString("level"));
        // The Cash Cup join posts tournament t1 to the matches endpoint.
        assertTrue(server.last("POST", MATCHES).body.contains("\"tournament_id\":\"t1\""));
        assertEquals(true, Host.sdk("LanravoTournamentIsInProgress"));
        Lanravo.startMatch(main);
        // After startMatch, the replay state holds the match.
        assertTrue(ReplayUtil.isRecording());
    }

    @Test
    public void tapSubscribesDoesNothingOrShowsTheJoinError() throws Exception {
        signIn();
        server.tournament("t3").addProperty("subscribed", false);
        Activity home = launch();
        tap(home, "Winter Live");
        // Changing t1's id on the server makes the Cash Cup join fail, and the dialog shows the
        // server's message.
        server.tournament("t1").addProperty("id", "gone");
        tap(home, "Cash Cup");
        assertTrue(Host.texts(dialog().getWindow().getDecorView()).contains("Tournament not found"));
        // The failed join's transaction id header is kept, so the test can later show that a new
        // join sends a new id.
        String failedId = server.last("POST", MATCHES).headers.get("x-lanravo-transaction-id");
        dialog().dismiss();
        tap(home, "Free Play");
        AlertDialog subscribe = (AlertDialog) dialog();
        assertTrue(Host.texts(subscribe.getWindow().getDecorView()).contains(main.getString(R.string.skz_subscribe_question)));
        subscribe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.texts puts each text on its own line, so the row shows the name followed by the
        // subscribed label.
        String subscribed = "Free Play\n" + main.getString(R.string.skz_tournament_subscribed);
        Host.waitFor(() -> texts(home).contains(subscribed));
        // Free Play is tournament t2, which appears in the subscription body.
        assertTrue(server.last("POST", "/api/v1/users/u1/subscriptions").body.contains("\"t2\""));
        tap(home, "Free Play");
        Host.waitFor(() -> Host.follow() != null);
        assertEquals("90", startedRules().getString("time"));
        // There are two joins in all: the failed Cash Cup join and this one.
        assertEquals(2, server.count("POST", MATCHES));
        assertNotEquals(failedId, server.last("POST", MATCHES).headers.get("x-lanravo-transaction-id"));
    }

    private static void score(long score) throws Exception {
        Host.sdk("LanravoUpdatePlayersCurrentScore", score);
    }

    private int beats(String matchId) {
        // Counts the heartbeat posts under the match's players path.
        return server.count("POST", MATCHES + "/" + matchId + "/players/");
    }

    @Test
    public void heartbeatsFollowTheServerSettings() throws Exception {
        signIn();
        JsonArray settings = server.settings();
        // The second server setting is set to 1. Scores 100 and 200 come within one second and 300
        // comes after a one-second sleep, so two beats go out and the last one carries 300.
        settings.get(1).getAsJsonObject().addProperty("value", "1");
        play("Cash Cup");
        String on = LanravoContext.getCurrentMatch().getId();
        score(100);
        score(200);
        Thread.sleep(1000);
        score(300);
        Host.waitFor(() -> beats(on) == 2);
        String body = server.last("POST", MATCHES + "/" + on + "/").body;
        // The body must be exactly the score plus reported_at in the millisecond UTC pattern
        // ending in Z.
        assertTrue(body, body.matches("\\{\"score\":300,\"reported_at\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z\"}"));
        Host.sdk("LanravoNotifyPlayerAborted");
        // With the first setting OFF, the next match sends no beats.
        settings.get(0).getAsJsonObject().addProperty("value", "OFF");
        play("Cash Cup");
        String off = LanravoContext.getCurrentMatch().getId();
        score(100);
        Host.sdk("LanravoNotifyPlayerAborted");
        // With the value CASH, Winter Live sends no beat while the next Cash Cup match sends one.
        settings.get(0).getAsJsonObject().addProperty("value", "CASH");
        play("Winter Live");
        String notCash = LanravoContext.getCurrentMatch().getId();
        score(100);
        Host.sdk("LanravoNotifyPlayerAborted");
        play("Cash Cup");
        String cash = LanravoContext.getCurrentMatch().getId();
        score(100);
        Host.waitFor(() -> beats(cash) == 1);
        // The first match's count stays at 2, so no later beat went to an ended match.
        assertEquals(2, beats(on));
        assertEquals(0, beats(off) + beats(notCash));
    }

    private static Object[] draws(String matchId) throws Exception {
        // A Match with only an id is made current, since the random seed comes from the id alone.
        LanravoContext.setCurrentMatch(null, Lanravo.GSON.fromJson("{\"id\":\"" + matchId + "\"}", Match.class));
        Object[] numbers = new Object[3];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Host.sdk("LanravoGetRandomNumber");
        }
        return numbers;
    }

    @Test
    public void randomNumbersAreSeededFromTheMatch() throws Exception {
        Object[] first = draws("m1");
        Object[] other = draws("m2");
        // Drawing m1 again after m2 restarts its sequence, because the cached holder is replaced
        // each time the id changes.
        assertArrayEquals(first, draws("m1"));
        assertFalse(Arrays.equals(first, other));
        // Two draws from one sequence differ, so the values are not a constant.
        assertNotEquals(first[0], first[1]);
        Set<Object> seen = new TreeSet<>();
        for (int i = 0; i < 100; i++) {
            seen.add(Host.sdk("LanravoGetRandomNumberInRange", 3, 10));
        }
        // A hundred draws in the range 3 to 10 yield exactly 3 through 9, so the upper bound is
        // excluded. The TreeSet sorts the values so the string is stable.
        assertEquals("[3, 4, 5, 6, 7, 8, 9]", seen.toString());
    }
}
