/*
 * Binds one tournament row: its name, its subscription text, a row click handled by
 * TournamentClickListener, and an offers button. The button is shown only for live events that
 * need entries and have offers.
 */
package com.lanravo.tournament;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Tournament;

/**
 * One tournament of the list, whether the user is subscribed to it, and for a live event that needs
 * entries the button that offers them.
 */
public class TournamentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set on every bind, so getTournament and isSubscribed describe the row's current tournament
     * for the click listener, which receives this holder.
     */
    private Tournament mTournament;
    private boolean mSubscribed;

    TournamentViewHolder(View itemView) {
        super(itemView);
    }

    Tournament getTournament() {
        return mTournament;
    }

    boolean isSubscribed() {
        return mSubscribed;
    }

    void bind(final Tournament aTournament, final TournamentAdapter.TournamentListener aListener) {
        mTournament = aTournament;
        mSubscribed = aTournament.isSubscribed();
        ((TextView) itemView.findViewById(R.id.skz_tournament_name)).setText(aTournament.getName());
        ((TextView) itemView.findViewById(R.id.skz_tournament_status)).setText(mSubscribed
                ? R.string.skz_tournament_subscribed : R.string.skz_tournament_not_subscribed);
        itemView.setOnClickListener(new TournamentClickListener(this, aListener));
        View offers = itemView.findViewById(R.id.skz_tournament_offers);
        // For example, a live event with two offers and 1 entry required shows the button, while
        // zero entries required, no live event or no offers hide it. The null check comes first,
        // so getTicketOffers is never called on a missing event.
        boolean sellsEntries = aTournament.getLiveEvent() != null && aTournament.getEntries_required() > 0
                && !aTournament.getLiveEvent().getTicketOffers().isEmpty();
        offers.setVisibility(sellsEntries ? View.VISIBLE : View.GONE);
        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aListener.showTicketOffers(aTournament);
            }
        });
    }
}
