/*
 * newInstance packs the offer, stored card, tournament and PayPal credentials into the arguments
 * so they survive recreation. The view shows the offer's title, entries and price, and the card,
 * or else the PayPal credentials, as text. Buy posts the purchase to the payment server for the
 * stored user. On success the host HomeActivity pushes the confirmation screen with the offer,
 * tournament and response, so Back returns here. getTitle supplies the title that navigateTo sets.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.util.LanravoPrefs;

import retrofit.SkillzError;

/**
 * Shows a ticket offer and how it will be paid, and buys it.
 */
public class PurchaseEntriesFragment extends BaseHomeFragment {
    /**
     * Argument keys, written by newInstance and read in onCreateView.
     */
    private static final String ARG_OFFER = ".offer";
    private static final String ARG_CARD = ".card";
    private static final String ARG_TOURNAMENT = ".tournament";
    private static final String ARG_PAYPAL = ".paypal";

    public static PurchaseEntriesFragment newInstance(Tournament.LiveEvent.TicketOffer aOffer, Store.StoredCard aStoredCard,
                                                      Tournament aTournament, Store.PayPalCredentials aPayPalCredentials) {
        PurchaseEntriesFragment fragment = new PurchaseEntriesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OFFER, aOffer);
        // Either payment source may be null; a Bundle accepts a null parcelable.
        args.putParcelable(ARG_CARD, aStoredCard);
        args.putParcelable(ARG_TOURNAMENT, aTournament);
        args.putParcelable(ARG_PAYPAL, aPayPalCredentials);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_purchase_entries, container, false);
        final Tournament.LiveEvent.TicketOffer offer = getArguments().getParcelable(ARG_OFFER);
        final Tournament tournament = getArguments().getParcelable(ARG_TOURNAMENT);
        // Kept as Object because only its text is shown. With neither a card nor PayPal
        // credentials, String.valueOf makes the method line read "null".
        Object card = getArguments().getParcelable(ARG_CARD);
        ((TextView) byId(view, R.id.tier_name)).setText(offer.getTitle());
        ((TextView) byId(view, R.id.purchase_amount)).setText(String.valueOf(offer.getEntries()));
        ((TextView) byId(view, R.id.skz_purchase_price)).setText(offer.getPrice());
        ((TextView) byId(view, R.id.skz_purchase_method)).setText(String.valueOf(card != null ? card : getArguments().getParcelable(ARG_PAYPAL)));
        byIdWithClick(view, R.id.skz_purchase_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read from the preferences at the click. The purchase Transaction
                // is built from the tournament and offer captured when the view was created.
                ApiTransactions.getInstance(getActivity()).payment().purchaseEntries(LanravoPrefs.instance(getActivity()).getUser().getId(),
                        Transaction.createPurchaseEntries(tournament, offer), new LanravoCallback<PurchaseEntriesResponse>(getActivity()) {
                            // Expects the host to be HomeActivity. Its navigateTo puts the
                            // confirmation on the back stack and sets its title.
                            @Override
                            public void success(PurchaseEntriesResponse response) {
                                ((HomeActivity) getActivity()).navigateTo(PurchaseEntriesConfrimFragment.newInstance(offer, tournament, response));
                            }

                            @Override
                            public void failure(SkillzError error) {
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public String getTitle() {
        // getString needs the fragment to be attached, which is why HomeActivity.navigateTo runs
        // the pending transactions before it reads the title.
        return getString(R.string.skz_purchase_title);
    }
}
