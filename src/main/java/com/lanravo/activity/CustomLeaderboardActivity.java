/*
 * Shows the end-of-match leaderboard for a tournament with custom or regular prizes. onCreate
 * reads the finished match from the intent and requests its tournament; once that request
 * succeeds, createList fills the header, prize line and player list and wires the buttons. Play
 * again joins a new match. On success joinMatchCallback makes the returned match current and
 * starts the game; on a network failure it offers a retry through joinMatch. mMatch, mTournament
 * and mUser are shared by these callbacks, and mTournament is set only after the tournament
 * request succeeds, so every button handler relies on createList having run.
 */
package com.lanravo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.LiveEventRuleDialog;
import com.lanravo.leaderboard.CustomItemAdapter;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPrefs;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomLeaderboardActivity extends FragmentActivity {
    /**
     * The key matches the "plow_match" extra that Lanravo uses to pass the current match to its
     * PLOW screen.
     */
    public final static String MATCH = "plow_match";
    /**
     * Generated once per activity instance, so every play-again tap and every network retry from
     * this screen sends the same id.
     */
    private String requestTransactionId = UUID.randomUUID().toString();

    private UserApi userAPI;
    private Match mMatch;
    private Tournament mTournament;
    private User mUser;
    /**
     * userPlayer and winnerPlayer are chosen from the match's players in createList;
     * spectatePlayers holds the winner first and then the user.
     */
    private Player userPlayer;
    private Player winnerPlayer;
    private ArrayList<Player> spectatePlayers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_leaderboard);

        Intent intent = getIntent();
        // The intent must carry a match under MATCH, because its tournament id is read on the next
        // lines with no null check.
        mMatch = intent.getParcelableExtra(MATCH);
        mUser = LanravoPrefs.instance(this).getUser();
        userAPI = ApiClient.getInstance(this).user();
        // The screen stays unfilled until this request returns; a failed request is only logged,
        // so the views and buttons are never set up.
        ApiClient.getInstance(this).api().getTournament(mMatch.getTournamentId(), tournamentCallback());
    }

    private Callback<Tournament> tournamentCallback() {
        return new Callback<Tournament>() {
            @Override
            public void success(Tournament tournament, Response response) {
                createList(tournament, mMatch, mUser);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Timber.e("ERROR GOT TOURNAMENT");
            }
        };
    }

    private void createList(Tournament tour, Match match, User user) {
        TextView league = findViewById(R.id.skz_leaderboard_league);
        TextView endsText = findViewById(R.id.skz_leaderboard_ends);
        // The end text is blank unless the tournament has a live event with an end value;
        // otherwise it is the localized prefix followed by the raw end string.
        if(tour==null||tour.getLiveEvent()==null||tour.getLiveEvent().getEnd()==null){
            endsText.setText("");
        }else {
            endsText.setText(getString(R.string.skz_leaderboard_ends_little) + tour.getLiveEvent().getEnd());
        }
        AutoResizeTextView prizeText = findViewById(R.id.leader_header_guaranteed);

        mTournament = tour;
        mUser = user;
        spectatePlayers = new ArrayList<>();
        String mainPrize = "";

        // User ids are compared ignoring case. If several players hold position 1, the last one in
        // the list becomes the winner, and a field with no match keeps its previous value, which
        // is null on the first pass.
        for (Player player: match.getPlayers())
        {
            if(player.getUserId().equalsIgnoreCase(mUser.getId()))
            {
                userPlayer = player;
            }
            if(player.getPosition() == 1)
            {
                winnerPlayer = player;
            }
        }

        // Either entry may be null when no player matched the user or position 1.
        spectatePlayers.add(winnerPlayer);
        spectatePlayers.add(userPlayer);

        // Custom prizes take precedence. If any exist but none is at position 1, mainPrize stays
        // empty and the regular prizes are not checked. Otherwise a total cash prize of 0 shows
        // the Z label plus the Z total, for example the label followed by 500, and any other total
        // shows the formatted cash amount.
        if (tour.getCustomPrizes().size() != 0) {
            for (Tournament.CustomPrize currentCustomPrize : tour.getCustomPrizes()) {
                if (currentCustomPrize.getPosition() == 1) {
                    mainPrize = currentCustomPrize.getName();
                    break;
                }
            }
        } else if (tour.getPrizes().size() != 0) {
            if (tour.getTotalCashPrize() == 0) {
                mainPrize = getString(R.string.user_balance_spinner_z) + tour.getTotalZPrize();
            } else {
                mainPrize = getString(R.string.skz_leader_winnings_cash_fmt, tour.getTotalCashPrize());
            }
        }
        prizeText.setText(mainPrize);
        league.setText(match.getName());

        Button seeMoreButton = findViewById(R.id.see_more_button);
        Button spectateButton = findViewById(R.id.spectate_button);

        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                LiveEventRuleDialog liveEventRuleDialog = LiveEventRuleDialog.newInstance();
                liveEventRuleDialog.setTournament(mTournament);
                liveEventRuleDialog.show(fm, "rules");
            }
        });

        // Without a live event or its stream there is nothing to spectate.
        if (tour.getLiveEvent() == null || tour.getLiveEvent().getStream_url() == null) {
            spectateButton.setVisibility(View.GONE);
        } else {
            spectateButton.setVisibility(View.VISIBLE);
            spectateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stream URL is read again on each tap rather than captured when the
                    // button is set up.
                    Uri address = Uri.parse(tour.getLiveEvent().getStream_url());
                    Intent openLink = new Intent(Intent.ACTION_VIEW, address);
                    startActivity(openLink);
                }
            });
        }

        //Recycler view stuff
        RecyclerView customItemRecyclerView = findViewById(R.id.custom_items_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customItemRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets every player in the match, not only spectatePlayers, along with both
        // prize lists.
        CustomItemAdapter customItemAdapter = new CustomItemAdapter(match.getPlayers(), tour.getCustomPrizes(), tour.getPrizes(), mUser, true, this);
        customItemRecyclerView.setAdapter(customItemAdapter);

        Button shareButton = findViewById(R.id.share_button);
        Button nextButton = findViewById(R.id.next_button);
        Button playAgainButton = findViewById(R.id.play_again_button);

        //Button stuff
        if(tour.getLiveEvent()!=null&&tour.getLiveEvent().getEnd()!=null&&tour.getLiveEvent().getEnd().length()>0){
            // This check runs only when the end string is non-empty. If the end time is strictly
            // before now, it hides spectate and play again, overriding the visibility chosen
            // above.
            Date endDate = DateUtils.getServerDate(mTournament.getLiveEvent().getEnd());
            Date currentDate = DateUtils.getUtcDatetimeAsDate();
            if(endDate.before(currentDate)&&!endDate.equals(currentDate)){
                spectateButton.setVisibility(View.GONE);
                playAgainButton.setVisibility(View.GONE);
            }
        }


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no live event the shared text is null, but the chooser still opens.
                String sharingText = mTournament.getLiveEvent() == null ? null : mTournament.getLiveEvent().getShare_message();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                try {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
                } catch (ActivityNotFoundException e) {
                    // Only a missing share target is caught; the error is logged and nothing is
                    // shown to the user.
                    Timber.e("Sharing error", e);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next simply behaves like the back button.
                onBackPressed();
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserApi.JoinMatch join = new UserApi.JoinMatch(CustomLeaderboardActivity.this, mTournament);
                // Play again always makes a plain join with the screen's fixed transaction id,
                // whatever mMatch currently holds.
                userAPI.joinMatch(mUser.getId(), requestTransactionId, join, joinMatchCallback());
            }
        });
    }

    private Callback<Match> joinMatchCallback() {
        return new Callback<Match>() {
            @Override
            public void success(Match match, Response response) {
                // The match is stored and made current before the game starts, so Lanravo's static
                // calls such as getRandom and isMatchInProgress see it.
                mMatch = match;
                LanravoContext.setCurrentMatch(mTournament, match);
                try {
                    GameUtils.startGame(CustomLeaderboardActivity.this);
                } catch (Exception e) {
                    Timber.e(e, "Could not start game!");
                    // Any exception from starting the game is shown as a join failure; the new
                    // match still stays set as current.
                    ViewUtils.placeholderToast(CustomLeaderboardActivity.this, getString(R.string.failed_to_join_match));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only network failures get a retry dialog; every other kind of failure is dropped
                // without notice.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            // The retry goes through joinMatch() with no match, so it repeats the
                            // plain join with the screen's transaction id.
                            mMatch = null;
                            joinMatch();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                        }
                    };

                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.TIMEOUT_ON_JOIN_MATCH, listener);
                    dialog.show(getSupportFragmentManager());
                }
            }
        };
    }

    /**
     * With a match: a rematch whose category is "COMPLETED" creates a new rematch, a rematch in
     * any other state is accepted by its id, and a non-rematch match creates a rematch. With no
     * match it falls back to a plain join. The only caller in this class clears mMatch first, so
     * from here only the plain join runs.
     */
    private void joinMatch() {
        if (mMatch != null) {
            if (mMatch.isRematch()) {
                if (mMatch.getCategory().equals("COMPLETED")) {
                    UserApi.Rematch rematch = new UserApi.Rematch(this, mTournament, mMatch);
                    userAPI.createRematch(mUser.getId(), rematch, joinMatchCallback());
                } else {
                    UserApi.AcceptRematch accept = new UserApi.AcceptRematch(this);
                    userAPI.acceptMatch(mUser.getId(), mMatch.getId(), accept, joinMatchCallback());
                }
            } else {
                UserApi.Rematch rematch = new UserApi.Rematch(this, mTournament, mMatch);
                userAPI.createRematch(mUser.getId(), rematch, joinMatchCallback());
            }
        } else {
            UserApi.JoinMatch join = new UserApi.JoinMatch(this, mTournament);
            userAPI.joinMatch(mUser.getId(), requestTransactionId, join, joinMatchCallback());
        }
    }
}
