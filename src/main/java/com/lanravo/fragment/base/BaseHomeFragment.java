package com.lanravo.fragment.base;

/**
 * A screen shown in HomeActivity, which puts its title in the bar.
 */
public abstract class BaseHomeFragment extends BaseLanravoFragment {

    public abstract String getTitle();
}
