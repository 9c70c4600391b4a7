/*
 * Shows the PLAY tab as a bare RecyclerView and fetches the tournaments from the server. It hands
 * them to a TournamentAdapter with this fragment as listener, so row taps come back here. A tap
 * can join a match and start the game, ask before subscribing and then reload the list, or list a
 * live event's offers and request the store for the chosen one. The user calls read the user id
 * from the stored preferences on every call.
 */
package com.lanravo.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.tournament.TournamentAdapter;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import retrofit.SkillzError;

/**
 * The PLAY tab: the server's tournaments. A tap plays or subscribes; a live event offers its
 * entries for sale.
 */
public class TournamentListFragment extends BaseHomeFragment implements TournamentAdapter.TournamentListener {
    /**
     * Set to the tournament of the ticket offer last picked, just before the store is requested.
     * It has package visibility, and this fragment is handed to the StoreCallback.
     */
    Tournament mSelectedTournament;
    private RecyclerView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view and no layout is inflated. The adapter arrives only once the
        // tournaments have loaded, so the list starts empty.
        mList = new RecyclerView(inflater.getContext());
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Runs on every view creation, so coming back to the tab fetches the list again.
        loadTournaments();
        return mList;
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_tab_play);
    }

    private void loadTournaments() {
        ApiClient.getInstance(getActivity()).api().getTournaments(new LanravoCallback<Tournament[]>(getActivity()) {
            @Override
            public void success(Tournament[] tournaments) {
                // Each successful load replaces the adapter with a new one. Arrays.asList wraps
                // the returned array as a fixed-size list.
                mList.setAdapter(new TournamentAdapter(Arrays.asList(tournaments), TournamentListFragment.this));
            }

            @Override
            public void failure(SkillzError error) {
            }
        });
    }

    private UserApi userApi() {
        return ApiClient.getInstance(getActivity()).user();
    }

    /**
     * Precondition: a user is stored, since its id is read without a check.
     */
    private String userId() {
        return LanravoPrefs.instance(getActivity()).getUser().getId();
    }

    @Override
    public void launchTournament(final Tournament aTournament) {
        // Each join request carries a fresh random UUID, so two taps send two distinct requests.
        // On success the match is set as current, together with its tournament, before the game
        // starts.
        userApi().joinMatch(userId(), UUID.randomUUID().toString(), new UserApi.JoinMatch(getActivity(), aTournament),
                new LanravoCallback<Match>(getActivity()) {
                    @Override
                    public void success(Match match) {
                        LanravoContext.setCurrentMatch(aTournament, match);
                        GameUtils.startGame(getActivity());
                    }

                    @Override
                    public void failure(SkillzError error) {
                    }
                });
    }

    @Override
    public void showSubscribeDialog(final Tournament aTournament) {
        // The dialog shows both buttons, but only the positive one acts. It subscribes with the
        // same JoinMatch body as a launch, and on success reloads the whole list so the rows are
        // rebuilt from the server's data.
        GeneralAlertDialog.newInstance(R.string.skz_subscribe_question, true, true, new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                userApi().subscribe(userId(), new UserApi.JoinMatch(getActivity(), aTournament), new LanravoCallback<Tournament>(getActivity()) {
                    @Override
                    public void success(Tournament tournament) {
                        loadTournaments();
                    }

                    @Override
                    public void failure(SkillzError error) {
                    }
                });
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
            }
        }).show(getFragmentManager());
    }

    @Override
    public void showTicketOffers(final Tournament aTournament) {
        // The offers button is only visible when the live event exists and has offers, so they are
        // read here without checks.
        final List<Tournament.LiveEvent.TicketOffer> offers = aTournament.getLiveEvent().getTicketOffers();
        String[] labels = new String[offers.size()];
        for (int i = 0; i < labels.length; i++) {
            // For example, a title Gold with 5 entries and price 2.00 gives the label "Gold (5)
            // 2.00".
            labels[i] = offers.get(i).getTitle() + " (" + offers.get(i).getEntries() + ") " + offers.get(i).getPrice();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(aTournament.getLiveEvent().getName())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is recorded before the store call. `which` indexes the
                        // same list the labels were built from, so it picks the matching offer.
                        mSelectedTournament = aTournament;
                        ApiClient.getInstance(getActivity()).api().getStore(
                                new StoreCallback(TournamentListFragment.this, getActivity(), offers.get(which), getFragmentManager()));
                    }
                })
                .show();
    }

    public void navigateTo(Fragment aFragment) {
        ((HomeActivity) getActivity()).navigateTo(aFragment);
    }
}
