/*
 * Handles taps on a tournament row: a subscribed holder launches its tournament, while an
 * unsubscribed one opens the subscribe dialog only when the tournament needs zero entries. A null
 * tournament does nothing.
 */
package com.lanravo.tournament;

import android.view.View;

class TournamentClickListener implements View.OnClickListener {

    final TournamentViewHolder holder;
    final TournamentAdapter.TournamentListener listener;

    TournamentClickListener(TournamentViewHolder holder, TournamentAdapter.TournamentListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    public void onClick(View v) {
        if (holder.getTournament() != null && holder.isSubscribed()) {
            listener.launchTournament(holder.getTournament());
        } else if(!holder.isSubscribed() &&
                holder.getTournament() != null &&
                holder.getTournament().getEntries_required() == 0) {
            // An unsubscribed tap on a tournament that needs any entries falls through and does
            // nothing.
            listener.showSubscribeDialog(holder.getTournament());
        }
    }
}
