/*
 * Inflates the home layout and fills its tab container with child fragments. showTab records the
 * tab, puts a new TournamentListFragment in the container at once and marks the tab as seen in the
 * preferences. The first tab is shown only on a fresh creation; after recreation the child
 * fragment manager restores the content.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.util.LanravoPrefs;

/**
 * Home: shows the content of the selected tab.
 */
public class HomeFragment extends BaseLanravoFragment {

    public enum Tab {
        PLAY
    }

    /**
     * PLAY is the only Tab, so this is also the only value mTab can hold.
     */
    private Tab mTab = Tab.PLAY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.skz_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            showTab(mTab);
        }
    }

    public void showTab(Tab aTab) {
        mTab = aTab;
        // Every tab gets a TournamentListFragment. commitNow puts the content in place before
        // showTab returns, including when HomeActivity.navigateHomeToTab calls it right after
        // popping the back stack.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.skz_home_tab_content, new TournamentListFragment())
                .commitNow();
        LanravoPrefs.instance(getActivity()).setSeenTab(aTab);
    }
}
