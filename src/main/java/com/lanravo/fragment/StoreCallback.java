/*
 * Handles the result of a store request started from TournamentListFragment for a chosen ticket
 * offer. On success it builds a PurchaseEntriesFragment from the offer, the stored card, the list
 * fragment's selected tournament and the PayPal credentials. It then pops the top back-stack entry
 * and navigates to the new screen. Failure does nothing here.
 */
package com.lanravo.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;

import retrofit.SkillzError;

class StoreCallback extends LanravoCallback<Store> {
    final TournamentListFragment fragment;
    final Tournament.LiveEvent.TicketOffer offer;
    final FragmentManager fragmentManager;
    StoreCallback(TournamentListFragment fragment, FragmentActivity aActivity, Tournament.LiveEvent.TicketOffer ticketOffer, FragmentManager aFragmentManager) {
        super(aActivity);
        this.fragment = fragment;
        offer = ticketOffer;
        fragmentManager = aFragmentManager;
    }

    @Override
    public void success(Store store) {
        // The selected tournament is read from the list fragment when the response arrives, not
        // when the callback is built.
        PurchaseEntriesFragment selectTicketFragment = PurchaseEntriesFragment.newInstance(offer,
        store.getStoredCard(),
                fragment.mSelectedTournament, store.getPayPalCredentials());

        // The pop comes before navigation, so the top entry is removed before the purchase screen
        // is pushed.
        fragmentManager.popBackStack();

        fragment.navigateTo(selectTicketFragment);
    }

    @Override
    public void failure(SkillzError error) {
    }
}
