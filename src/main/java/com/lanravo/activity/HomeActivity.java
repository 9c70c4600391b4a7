/*
 * Hosts HomeFragment in the content view under a tag and pushes other screens over it on the back
 * stack. navigateHome pops every pushed screen, and navigateHomeToTab then finds the home fragment
 * by its tag to pick a tab. Each onStart refreshes the stored user and fetches the settings into
 * the preferences. Back presses go first to the top fragment when it implements BackStackMonitor.
 */
package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.api.ApiClient;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.SettingCell;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoPrefs;
import com.lanravo.util.Timber;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The SDK's home: HomeFragment with its tabs, and the screens pushed on top of it.
 */
public class HomeActivity extends LanravoActivity {
    /**
     * Only the first HomeFragment gets this tag, and navigateHomeToTab relies on it to find that
     * fragment again after popping.
     */
    private static final String HOME_TAG = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores HomeFragment by itself, so adding one
        // here too would stack a second home.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment(), HOME_TAG)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final LanravoPrefs prefs = LanravoPrefs.instance(this);
        prefs.updateUser(this);
        // A plain Retrofit Callback rather than LanravoCallback, so a failed settings load is only
        // logged and no dialog is shown.
        ApiClient.getInstance(this).user().getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settings, Response response) {
                prefs.updateSettings(settings);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e(error, "Could not load the game settings");
            }
        });
    }

    /**
     * Each screen is added to the back stack, so Back brings the previous one back. Only a
     * BaseHomeFragment changes the title; other fragments leave the current title in place.
     */
    public void navigateTo(Fragment aFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, aFragment)
                .addToBackStack(null)
                .commit();
        if (aFragment instanceof BaseHomeFragment) {
            // A title may need the fragment's resources, so it is read once the fragment is attached.
            getSupportFragmentManager().executePendingTransactions();
            setTitle(((BaseHomeFragment) aFragment).getTitle());
        }
    }

    public void navigateHome() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. HomeFragment was added
        // without the back stack, so it stays. The pop is immediate, so a lookup right after it
        // finds the home fragment.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Expects the fragment added in onCreate under HOME_TAG to exist once the pop has finished.
     */
    public void navigateHomeToTab(HomeFragment.Tab aTab) {
        navigateHome();
        ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_TAG)).showTab(aTab);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A true return means the fragment has handled Back; otherwise the default pops the back
        // stack or finishes the activity.
        if (top instanceof BackStackMonitor && ((BackStackMonitor) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
