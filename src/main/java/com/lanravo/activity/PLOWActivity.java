/*
 * Reads "plow_type" from the intent. For a replay it lists the parcelled players side by side,
 * each with name and score. Any other type reports the intent's score string for the signed-in
 * user's player in the parcelled match, flagged as aborted only for TYPE_ABORT. It then fetches
 * that match's tournament: a live event hands the returned match to CustomLeaderboardActivity and
 * closes this screen, and otherwise the players are listed in sorted order with position, name and
 * score.
 */
package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.LanravoPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.SkillzError;

/**
 * The end of a match: sends the score (123) or the abort (321) of the user's player and shows the
 * result, which for a live event is its leaderboard; or shows the two players of a replay (322).
 */
public class PLOWActivity extends LanravoActivity {
    public static final int TYPE_SCORE = 123;
    public static final int TYPE_ABORT = 321;
    public static final int TYPE_REPLAY = 322;

    private LinearLayout mPlayers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skz_activity_plow);
        mPlayers = findViewById(R.id.skz_plow_players);
        // A missing extra gives 0, which takes the else branch and reports a non-aborted score, as
        // TYPE_SCORE does.
        int type = getIntent().getIntExtra("plow_type", 0);
        if (type == TYPE_REPLAY) {
            ArrayList<Player> players = getIntent().getParcelableArrayListExtra("plow_players");
            // Only replays switch the list to horizontal; the result path keeps the orientation
            // set in the layout.
            mPlayers.setOrientation(LinearLayout.HORIZONTAL);
            for (Player player : players) {
                addLine(player.getName() + "\n" + player.getScore());
            }
        } else {
            Match match = getIntent().getParcelableExtra("plow_match");
            sendResult(match, getIntent().getStringExtra("score"), type == TYPE_ABORT);
        }
    }

    private void sendResult(Match aMatch, String aScore, boolean aAborted) {
        User user = LanravoPrefs.instance(this).getUser();
        final ApiClient apiClient = ApiClient.getInstance(this);
        // The report is addressed by three ids: the stored user, the match, and the match's player
        // that belongs to that user.
        apiClient.user().reportScore(user.getId(), aMatch.getId(), aMatch.getPlayerByUser(user).getId(),
                new UserApi.ScoreReport(aScore, aAborted), new LanravoCallback<Match>(this) {
                    @Override
                    public void success(final Match match) {
                        // The tournament is looked up by the id in the match the server returned,
                        // because only the tournament tells whether a live event's leaderboard
                        // takes over.
                        apiClient.api().getTournament(match.getTournamentId(), new LanravoCallback<Tournament>(PLOWActivity.this) {
                            @Override
                            public void success(Tournament tournament) {
                                showResult(tournament, match);
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
                    }

                    @Override
                    public void failure(SkillzError error) {
                    }
                });
    }

    private void showResult(Tournament aTournament, Match aMatch) {
        if (aTournament.getLiveEvent() != null) {
            Intent intent = new Intent(this, CustomLeaderboardActivity.class);
            intent.putExtra(CustomLeaderboardActivity.MATCH, aMatch);
            startActivity(intent);
            // Finishing here keeps Back from the leaderboard from returning to this empty result
            // screen.
            finish();
            return;
        }
        // The sort works on a copy, so the match's own player list keeps its order; the order
        // comes from Player's compareTo.
        List<Player> players = new ArrayList<>(aMatch.getPlayers());
        Collections.sort(players);
        for (Player player : players) {
            addLine(player.getPosition() + ". " + player.getName() + "  " + player.getScore());
        }
    }

    private void addLine(String aText) {
        TextView line = new TextView(this);
        line.setText(aText);
        // setPadding takes pixels, not dp.
        line.setPadding(16, 8, 16, 8);
        mPlayers.addView(line);
    }
}
