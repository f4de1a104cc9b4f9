/*
 * Holds one bottom tab's title and icon resource ids and the fragment it shows. The night icon ids
 * are not final and no constructor sets them, so they stay 0 until setIconDarkResId is called.
 */
package com.dalterex.app.core.modules.base.model;

import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * One bottom tab: title, day icons (normal selector / selected) and optional night icons, and its
 * fragment.
 */
public class FragmentCommonTab {
    public final int titleRes;
    public final int iconSelectorRes;
    public final int iconPressedRes;
    public int iconDarkRes;
    public int iconPressedDarkRes;
    public final AbsFragment fragment;

    public FragmentCommonTab(int titleRes, int iconSelectorRes, int iconPressedRes, AbsFragment fragment) {
        this.titleRes = titleRes;
        this.iconSelectorRes = iconSelectorRes;
        this.iconPressedRes = iconPressedRes;
        this.fragment = fragment;
    }

    /**
     * Sets both night icons in one call. A tab that never calls it keeps 0 for both ids.
     */
    public void setIconDarkResId(int iconDarkRes, int iconPressedDarkRes) {
        this.iconDarkRes = iconDarkRes;
        this.iconPressedDarkRes = iconPressedDarkRes;
    }

    public AbsFragment getFragment() {
        return fragment;
    }
}
