/*
 * Gives fragments shared helpers for view look-ups and for showing dialogs through the fragment
 * manager. It also keeps at most one progress modal, which the fragment hides itself.
 */
package com.lanravo.fragment.base;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.util.ViewUtils;

/**
 * The base of the SDK's fragments: view look-ups, dialogs and the progress modal.
 */
public class BaseLanravoFragment extends Fragment {
    /**
     * Showing the modal hides any earlier one first. Hiding twice does nothing because the field
     * is cleared.
     */
    private ProgressDialog mProgressModal;

    protected <T extends View> T byId(View aView, int aId) {
        return ViewUtils.byId(aView, aId);
    }

    protected View byIdWithClick(View aView, int aId, View.OnClickListener aListener) {
        View view = byId(aView, aId);
        view.setOnClickListener(aListener);
        return view;
    }

    protected void showDialog(DialogFragment aDialog) {
        // The tag is the dialog class's simple name, so each dialog class gets its own tag.
        aDialog.show(getFragmentManager(), aDialog.getClass().getSimpleName());
    }

    protected void showProgressModal() {
        hideProgressModal();
        mProgressModal = ProgressDialog.show(getActivity(), null, "…", true);
    }

    protected void hideProgressModal() {
        if (mProgressModal != null) {
            mProgressModal.dismiss();
            mProgressModal = null;
        }
    }
}
