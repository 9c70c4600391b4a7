/*
 * Detail view for a Ticketz prize whose confirm button runs a gated claim. makeTicketzPurchase
 * checks, in order, that a birth date is set, that an email exists, that it is verified and that
 * the balance covers the cost. Each unmet step opens a dialog targeting this fragment, and its
 * callback (ageIsOver18, onAccountSaved, onEmailVerified) calls makeTicketzPurchase again, so
 * every step is checked again until all pass. A successful claim is reported to a target fragment
 * that implements TicketzDetailListener.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiTransactions;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.TicketzPrize;
import com.lanravo.model.Transaction;
import com.lanravo.model.User;
import com.lanravo.ticketz.TicketzViewHolder;
import com.lanravo.util.LanravoPrefs;

import java.util.UUID;

import retrofit.SkillzError;

public class TicketzDetailsFragment extends BaseLanravoFragment implements
        CaptureAgeFragment.AgeListener,
        CaptureEmailFragment.CaptureEmailListener, VerifyEmailDialog.VerifyEmailListener {

    private static final String ARG_PRIZE = ".prize";

    private TicketzPrize mPrize;
    private User mUser;
    private LanravoPrefs mPrefs;
    /**
     * Stays null unless the target fragment implements the interface, so a successful claim can go
     * unreported.
     */
    private TicketzDetailListener mListener;

    public interface TicketzDetailListener {
        void onTicketzPrizeClaimed(TicketzPrize aPrize);
    }

    public static TicketzDetailsFragment newInstance(TicketzPrize aPrize) {
        TicketzDetailsFragment frag = new TicketzDetailsFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putParcelable(ARG_PRIZE, aPrize);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrize = getArguments().getParcelable(ARG_PRIZE);
        mPrefs = LanravoPrefs.instance(getActivity());
        // This cached user drives the email display; makeTicketzPurchase reads the user again
        // before each check.
        mUser = mPrefs.getUser();

        if (getTargetFragment() instanceof TicketzDetailListener) {
            mListener = (TicketzDetailListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_ticketz_prize_item_details, container, false);

        TicketzViewHolder.CardHolder
                holder = new TicketzViewHolder.CardHolder(view);

        TicketzViewHolder.bind(holder, mPrize);

        // The email is shown only when it is verified; otherwise its whole group is hidden.
        if (mUser.isEmailVerified()) {
            TextView email = byId(view, R.id.skz_ticketz_details_email);
            email.setText(mUser.getEmail());
        } else {
            byId(view, R.id.skz_ticketz_details_email_group).setVisibility(View.GONE);
        }

        TextView header = byId(view, R.id.skz_ticketz_detail_copy_header);
        header.setText(mPrize.getSubtitle());

        TextView descr = byId(view, R.id.skz_ticketz_detail_copy_description);
        descr.setText(mPrize.getDescription());
        // The scrolling movement method lets a long description scroll inside its text view.
        descr.setMovementMethod(new ScrollingMovementMethod());

        byIdWithClick(view, R.id.skz_ticketz_details_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        byIdWithClick(view, R.id.skz_ticketz_confirm_btn, mConfirmClickListener);

        return view;
    }

    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            makeTicketzPurchase();
        }
    };


    /**
     * Package-private so that TicketzPurchaseRetryListener can start the whole flow again.
     */
    final void makeTicketzPurchase() {
        // Read again because the dialogs may have stored a birth date, an email or a verification
        // since the last check.
        mUser = mPrefs.getUser();
        // The order matters: a later check runs only once every earlier one passes.
        if (!mPrefs.hasSetBirthDate()) {
            CaptureAgeFragment captureAge = CaptureAgeFragment.newInstance();
            captureAge.setTargetFragment(this, 0);
            showDialog(captureAge);
        } else if (TextUtils.isEmpty(mUser.getEmail())) {
            CaptureEmailFragment saveAccount = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.ACCOUNT);
            saveAccount.setTargetFragment(this, 0);
            showDialog(saveAccount);
        } else if (!mUser.isEmailVerified()) {
            VerifyEmailDialog verifyEmail = new VerifyEmailDialog();
            verifyEmail.setTargetFragment(this, 0);
            showDialog(verifyEmail);
        } else if (mPrize.getTicketzCost() > mUser.getTicketzInfo().getBalance()) {
            GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    // A positive click runs all checks again, so with an unchanged balance the
                    // same alert comes back.
                    makeTicketzPurchase();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {
                }
            };
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_integration_not_enough_ticketz, true, true, listener);
            dialog.show(getFragmentManager());
        } else {

            // The progress modal is hidden in both the success and failure callbacks.
            showProgressModal();

            Transaction claim = Transaction.createClaimTicketzPrize(mPrize);

            // A new random UUID is generated on each attempt, including retries.
            ApiTransactions.getInstance(getActivity()).payment().createNewTransaction(mUser.getId(), UUID.randomUUID().toString(), claim, new LanravoCallback<Transaction[]>(getActivity()) {
                @Override
                public void success(Transaction[] t) {
                    hideProgressModal();
                    if (mListener != null) {
                        mListener.onTicketzPrizeClaimed(mPrize);
                    }
                }

                @Override
                public void failure(SkillzError e) {
                    GeneralAlertDialog.NoticeDialogListener listener = new TicketzPurchaseRetryListener(TicketzDetailsFragment.this);
                    // Gives GeneralAlertDialog a listener whose positive action runs
                    // makeTicketzPurchase again.
                    GeneralAlertDialog.setListener(listener);
                    hideProgressModal();
                }
            });

        }
    }

    @Override
    public void ageIsOver18() {
        makeTicketzPurchase();
    }

    @Override
    public void onAccountSaved() {
        makeTicketzPurchase();
    }

    @Override
    public void onEmailVerified() {
        makeTicketzPurchase();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the target fragment reference when the view goes; mListener, captured in
        // onCreate, is kept.
        setTargetFragment(null, 0);
    }
}
