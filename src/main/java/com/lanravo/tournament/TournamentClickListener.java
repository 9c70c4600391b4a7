package com.lanravo.tournament;

import android.view.View;

class TournamentClickListener implements View.OnClickListener {

    final TournamentViewHolder holder;
    final TournamentAdapter.TournamentListener listener;

    TournamentClickListener(TournamentViewHolder holder, TournamentAdapter.TournamentListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    /**
     * Subscribed tournaments launch on tap. Unsubscribed ones open the subscribe dialog only when
     * they need zero entries. A null tournament makes the tap do nothing.
     */
    public void onClick(View v) {
        if (TournamentViewHolder.getTournament(holder) != null && TournamentViewHolder.isSubscribed(holder)) {
            listener.launchTournament(TournamentViewHolder.getTournament(holder));
        } else if(!TournamentViewHolder.isSubscribed(holder) &&
                TournamentViewHolder.getTournament(holder) != null &&
                TournamentViewHolder.getTournament(holder).getEntries_required() == 0) {
            listener.showSubscribeDialog(TournamentViewHolder.getTournament(holder));
        }
    }
}
