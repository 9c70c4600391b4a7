package com.lanravo.api;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.SkillzError;
import retrofit.client.Response;

/**
 * Hands a call's result on as success(T) or failure(SkillzError). After the subclass's failure the
 * error is shown in a GeneralAlertDialog whose retry is the listener registered with
 * GeneralAlertDialog.setListener, if any.
 */
public abstract class LanravoCallback<T> implements Callback<T> {
    private final Activity mActivity;

    public LanravoCallback(Activity aActivity) {
        mActivity = aActivity;
    }

    public abstract void success(T t);

    public abstract void failure(SkillzError error);

    @Override
    public final void success(T t, Response response) {
        success(t);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        failure(new SkillzError(retrofitError));
        if (mActivity instanceof FragmentActivity && !mActivity.isFinishing()) {
            GeneralAlertDialog.newInstance(retrofitError, GeneralAlertDialogType.GENERAL_ERROR, null)
                    .show(((FragmentActivity) mActivity).getSupportFragmentManager());
        }
    }
}
