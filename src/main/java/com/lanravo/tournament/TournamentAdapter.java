/*
 * Adapts a fixed list of tournaments to rows, inflating the same item layout for each one. Every
 * row is passed the same listener, which receives the taps.
 */
package com.lanravo.tournament;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Tournament;

import java.util.List;

/**
 * The tournament list of the PLAY tab.
 */
public class TournamentAdapter extends RecyclerView.Adapter<TournamentViewHolder> {

    /**
     * The three actions a row can trigger. TournamentListFragment implements them.
     */
    public interface TournamentListener {
        void launchTournament(Tournament aTournament);

        void showSubscribeDialog(Tournament aTournament);

        void showTicketOffers(Tournament aTournament);
    }

    private final List<Tournament> mTournaments;
    private final TournamentListener mListener;

    public TournamentAdapter(List<Tournament> aTournaments, TournamentListener aListener) {
        // The list is kept as passed and never changed here, so a new list means a new adapter.
        mTournaments = aTournaments;
        mListener = aListener;
    }

    @Override
    public TournamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TournamentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.skz_tournament_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TournamentViewHolder holder, int position) {
        holder.bind(mTournaments.get(position), mListener);
    }

    @Override
    public int getItemCount() {
        return mTournaments.size();
    }
}
