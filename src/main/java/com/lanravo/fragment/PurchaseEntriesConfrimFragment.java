/*
 * Confirmation screen shown after entries are bought. It shows the offer title, entries bought,
 * remaining total and event name, all read from fragment arguments. The OK button goes home when
 * the stored user has an email. Otherwise it opens an email-capture dialog that targets this
 * fragment, and once the account is saved it pops two back-stack entries and switches home to the
 * PLAY tab.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.PurchaseEntriesResponse;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoPrefs;

public class PurchaseEntriesConfrimFragment extends BaseHomeFragment implements BackStackMonitor,
        CaptureEmailFragment.CaptureEmailListener {

    /**
     * Bundle keys for the three parcelables passed in through newInstance.
     */
    private static final String ARG_TICKETOFFER = ".liveevent";
    private static final String ARG_TOURNAMENT = ".tournament";
    private static final String ARG_PURCHASE_RESPONSE = ".purchaseResponse";
    /**
     * These three are restored from the arguments in onCreate and must be non-null before
     * onCreateView uses them.
     */
    private Tournament.LiveEvent.TicketOffer ticketOffer;
    private PurchaseEntriesResponse purchaseResponse;
    private Tournament tournament;
    private LanravoPrefs mPref;

    public static PurchaseEntriesConfrimFragment newInstance(Tournament.LiveEvent.TicketOffer aTicketOffer,
                                                             Tournament aTournament,
                                                             PurchaseEntriesResponse aPurchaseResponse) {
        PurchaseEntriesConfrimFragment fragment = new PurchaseEntriesConfrimFragment();
        Bundle args = new Bundle();
        // The bundle is attached before it is filled; this works because the fragment keeps a
        // reference to the same Bundle object.
        fragment.setArguments(args);
        args.putParcelable(ARG_TICKETOFFER, aTicketOffer);
        args.putParcelable(ARG_TOURNAMENT, aTournament);
        args.putParcelable(ARG_PURCHASE_RESPONSE, aPurchaseResponse);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ticketOffer = args.getParcelable(ARG_TICKETOFFER);
        purchaseResponse = args.getParcelable(ARG_PURCHASE_RESPONSE);
        tournament = args.getParcelable(ARG_TOURNAMENT);
        // The prefs are cached so the OK click can read the current user later.
        mPref = LanravoPrefs.instance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_purchase_success, container, false);
        TextView tierName = byId(view, R.id.tier_name);
        tierName.setText(ticketOffer.getTitle());
        TextView purchaseAmount = byId(view, R.id.purchase_amount);
        TextView purchasedEntries = byId(view, R.id.purchased_entries);
        TextView totalEntries = byId(view, R.id.total_entries);
        TextView liveEventName = byId(view, R.id.live_event_name);

        liveEventName.setText(tournament.getLiveEvent().getName());
        // The amount and purchased-entry fields both show the offer's entry count.
        purchaseAmount.setText(String.valueOf(ticketOffer.getEntries()));
        purchasedEntries.setText(String.valueOf(ticketOffer.getEntries()));
        // The total comes from the purchase response's remaining entries, not from the offer.
        totalEntries.setText(String.valueOf(purchaseResponse.getEntriesRemaining()));
        Button button = byId(view, R.id.confirm_button);
        button.setOnClickListener(mOkayListener);
        return view;
    }
    @Override
    public String getTitle() {
        return "Purchase Succeed";
    }
    /**
     * Initialised when the fragment is constructed, so it already exists when onCreateView
     * attaches it.
     */
    private View.OnClickListener mOkayListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The user is read again at click time and is assumed to be non-null.
            User user = mPref.getUser();
            // Only a null email opens the capture dialog; an empty string counts as present.
            if (user.getEmail() != null) {
                // When the host is not a HomeActivity, an OK click with an email does nothing.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).navigateHome();
                }
            } else {
                CaptureEmailFragment saveAccount = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.DEPOSITOR);
                // Setting this fragment as target lets the dialog call back onAccountSaved.
                saveAccount.setTargetFragment(PurchaseEntriesConfrimFragment.this, 0);
                showDialog(saveAccount);
            }
        }
    };



    @Override
    public boolean onBackPressed() {
        // Back always pops one entry and reports the press as handled by returning true.
        getFragmentManager().popBackStack();
        return true;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Actually put some data in the bundle
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAccountSaved() {
        // Unlike the OK path, this casts the host to HomeActivity without checking its type first.
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();
        ((HomeActivity) getActivity()).navigateHomeToTab(HomeFragment.Tab.PLAY);
    }
}
