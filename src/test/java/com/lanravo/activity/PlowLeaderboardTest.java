/*
 * Each test signs in, enters a tournament, then calls the SDK bridge through Host.sdk as the
 * engine's native code would, and checks three things: the callbacks the game receives, the
 * requests the server records, and the texts on the screens that open. Host.follow starts the next
 * activity the app asked for, so calls must follow the app's own order of screens. Host.waitFor
 * runs the main looper until a condition holds. The report helper covers the hop from the score
 * screen to the live-event leaderboard, and badge reads which drawable resource a row's rank badge
 * was built from.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoTestCase;
import com.lanravo.R;
import com.lanravo.util.ReplayUtil;
import com.ralvolor.Host;
import com.ralvolor.ShadowLanravoSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlowLeaderboardTest extends LanravoTestCase {
    /**
     * Prefix of the path that match results are PUT to; the play-again tests count POSTs to the
     * same path without the trailing slash.
     */
    private static final String MATCHES = "/api/v1/users/u1/matches/";

    @Test
    public void reportAndAbortThroughSdk() throws Exception {
        signIn();
        play("Cash Cup");
        // The match is started from the Main activity before any score is reported, as the game
        // does after a tournament starts.
        Lanravo.startMatch(main);
        Host.sdk("LanravoReportScore", 500L);
        // The game must get the completion callback as its latest call, and only then is the
        // tournament no longer in progress.
        assertEquals("native_reportScoreHasCompleted", lastCall());
        assertFalse((Boolean) Host.sdk("LanravoTournamentIsInProgress"));
        assertFalse(ReplayUtil.isRecording());
        // Host.follow starts the score screen that the report asked for; its texts are polled
        // because the ranking arrives after a request.
        View plow = Host.follow().getWindow().getDecorView();
        // Each entry reads rank, name, two spaces and score, so the reported 500 ranks first
        // against 0.
        Host.waitFor(() -> Host.texts(plow).equals("1. cubis_player  500\n2. rival_rita  0\n"));

        // A second entry is aborted instead of scored, which must give the abort callback rather
        // than the score one.
        play("Cash Cup");
        Host.sdk("LanravoNotifyPlayerAborted");
        assertEquals("native_notifyAbortHasCompleted", lastCall());
        assertFalse((Boolean) Host.sdk("LanravoTournamentIsInProgress"));
        Host.follow();
        // Two PUTs are expected, one for the reported match and one for the aborted match, and the
        // latest carries the aborted flag.
        Host.waitFor(() -> server.count("PUT", MATCHES) == 2);
        assertTrue(server.last("PUT", MATCHES).body.contains("\"aborted\":true"));
    }

    @Test
    public void liveEventLeaderboardAndModal() throws Exception {
        signIn();
        play("Winter Live");
        // 8000 places the user second, between 9000 and 7000, in a five-row board.
        Activity board = report(8000);
        View root = board.getWindow().getDecorView();
        // Only the first two ranks carry a prize, so from rank 3 each row shows "No prize"; the
        // rank-1 and rank-2 rows show no prize label.
        assertEquals("Winter Live\nEnds: 2099-12-31 23:00:00\nGold Trophy\nSee more\nSpectate\n"
                + "1\nfrost_anna\n9000 Z\n2\ncubis_player\n8000 Z\n3\nsnow_ben\n7000 Z\nNo prize\n"
                + "4\nice_cleo\n5000 Z\nNo prize\n5\nsleet_dan\n3000 Z\nNo prize\nShare\nNext\nPlay again\n",
                Host.texts(root));
        String[] names = {"frost_anna", "cubis_player", "snow_ben", "ice_cleo"};
        int[] badges = {R.drawable.skz_leader_first, R.drawable.skz_leader_second, R.drawable.skz_leader_third,
                R.drawable.skz_leader_blue};
        // Ranks 1 to 3 get their own badges and rank 4 a plain one; only the user's row (i == 1)
        // has a background.
        for (int i = 0; i < 4; i++) {
            assertEquals(badges[i], badge(row(root, names[i])));
            assertEquals(i == 1, row(root, names[i]).getBackground() != null);
        }
        ImageView avatar = row(root, "ice_cleo").findViewById(R.id.skz_leader_avatar);
        // The avatar image loads asynchronously, so it is polled rather than checked at once.
        Host.waitFor(() -> avatar.getDrawable() != null);

        root.findViewById(R.id.see_more_button).performClick();
        Host.waitFor(() -> dialogText().contains("Best score before the end wins."));
        root.findViewById(R.id.share_button).performClick();
        // Share goes through a chooser, whose EXTRA_INTENT extra holds the actual share intent
        // with the text.
        Intent share = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in Winter Live!", share.getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.spectate_button).performClick();
        // Spectate opens the event's stream URL as the started intent's data.
        assertEquals("https://stream.example.com/winter", shadowOf(board).getNextStartedActivity().getDataString());

        // The arrow on another player's row opens a dialog with that player's score; its replay
        // button opens a screen comparing the user with that player side by side.
        row(root, "snow_ben").findViewById(R.id.arrow_image_button).performClick();
        Host.waitFor(() -> dialogText().startsWith("snow_ben\n7000 Z\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.replayButton).performClick();
        Activity replay = Host.follow();
        assertEquals("cubis_player\n8000\nsnow_ben\n7000\n", Host.texts(replay.getWindow().getDecorView()));
        assertEquals(LinearLayout.HORIZONTAL, replay.<LinearLayout>findViewById(R.id.skz_plow_players).getOrientation());

        // Play again joins a new match: a second POST to matches, and the game receives the match
        // rules as JSON.
        board.findViewById(R.id.play_again_button).performClick();
        Host.waitFor(() -> Host.follow() != null);
        assertEquals("native_tournamentWillStartCallback:{\"time\":\"120\"}", lastCall());
        assertEquals(2, server.count("POST", "/api/v1/users/u1/matches"));

        // Moving the end into the past and rebuilding the screen from the same intent must drop
        // both Spectate and Play again.
        server.tournament("t3").getAsJsonObject("live_event").addProperty("end", "2000-01-01 00:00:00");
        View ended = Robolectric.buildActivity(CustomLeaderboardActivity.class, board.getIntent()).setup().get()
                .getWindow().getDecorView();
        // Waiting for the last row makes sure the list has loaded, so the absence checks cannot
        // pass on an empty screen.
        Host.waitFor(() -> row(ended, "sleet_dan") != null);
        assertFalse(Host.texts(ended).contains("Spectate") || Host.texts(ended).contains("Play again"));

        // Without a live event there is no Spectate button; the share click only has to complete
        // without throwing.
        server.tournament("t3").remove("live_event");
        View plain = Robolectric.buildActivity(CustomLeaderboardActivity.class, board.getIntent()).setup().get()
                .getWindow().getDecorView();
        Host.waitFor(() -> row(plain, "sleet_dan") != null);
        assertFalse(Host.texts(plain).contains("Spectate"));
        plain.findViewById(R.id.share_button).performClick();
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPlayer() throws Exception {
        signIn();
        play("Winter Live");
        // A score of 100 ranks the user last, at adapter position 4.
        RecyclerView list = report(100).findViewById(R.id.custom_items_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        View row = holder.itemView;
        TextView rank = row.findViewById(R.id.skz_leader_rank_text);
        // The colour is read before any bind, as the default that ordinary rows must return to.
        int rankColor = rank.getCurrentTextColor();
        adapter.bindViewHolder(holder, 4); // cubis_player, last: the user's highlighted row
        assertEquals(R.drawable.skz_leader_white, badge(row));
        // The user's row recolours the rank text, and rebinding a plain row at 120 must restore
        // it.
        assertNotEquals(rankColor, rank.getCurrentTextColor());
        adapter.bindViewHolder(holder, 1); // snow_ben: a prize place, and playing
        assertEquals("2\nsnow_ben\n7000 Z\n", Host.texts(row));
        assertNull(row.getBackground());
        assertEquals(rankColor, rank.getCurrentTextColor());
        // The prize icon and the green light show for a prize place that is playing, and both must
        // be hidden again once the holder is rebound to ice_cleo.
        assertEquals(View.VISIBLE, row.findViewById(R.id.skz_leader_z_win_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.green_light).getVisibility());
        adapter.bindViewHolder(holder, 2); // ice_cleo: no prize, no state
        assertEquals("3\nice_cleo\n5000 Z\nNo prize\n", Host.texts(row));
        assertEquals(View.GONE, row.findViewById(R.id.skz_leader_z_win_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.green_light).getVisibility());
    }

    @Test
    public void playAgainRetriesThePlainJoin() throws Exception {
        signIn();
        play("Winter Live");
        Activity board = report(8000);
        retry(board);
        retry(board);
        // Three joins are counted: the first from play, plus one per retry once the server is
        // back; joins tried while it was stopped are never recorded.
        assertEquals(0, server.count("POST", "/api/v1/users/u1/rematches"));
        assertEquals(3, server.count("POST", "/api/v1/users/u1/matches"));
        // the two retries repeat the screen's join, with its one transaction id
        assertEquals(2, server.requests.stream().filter(r -> r.path.equals("/api/v1/users/u1/matches"))
                .map(r -> r.headers.get("x-lanravo-transaction-id")).distinct().count());
    }

    /** Play again with the stand-in stopped, then the retry dialog's retry with it back. */
    private void retry(Activity board) throws Exception {
        // The callback count is taken first, so the last assertion proves exactly one callback
        // reached the game for the failed click and the retry together.
        int calls = ShadowLanravoSDK.CALLS.size();
        // With the server stopped the join fails, and the app offers a dialog to try again.
        server.stop();
        board.findViewById(R.id.play_again_button).performClick();
        Host.waitFor(() -> dialogText().startsWith("Could not join the match"));
        server.restart();
        // android.R.id.button1 is the dialog's positive button, pressed after the server is back.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Host.waitFor(() -> Host.follow() != null);
        assertEquals(calls + 1, ShadowLanravoSDK.CALLS.size());
    }

    /** Reports the score from the game and returns the live-event leaderboard that PLOW opens. */
    private Activity report(long score) throws Exception {
        Host.sdk("LanravoReportScore", score);
        // The score screen opens first and finishes itself; the leaderboard is the activity it
        // asks for next.
        Activity plow = Host.follow();
        Host.waitFor(plow::isFinishing);
        Activity board = Host.follow();
        // sleet_dan is the fifth and last row, so once it is found the whole list has loaded.
        Host.waitFor(() -> row(board.getWindow().getDecorView(), "sleet_dan") != null);
        return board;
    }

    private static int badge(View row) {
        // Robolectric's shadow records the resource id a drawable was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.skz_leader_rank_badge)).getDrawable()).getCreatedFromResId();
    }
}
