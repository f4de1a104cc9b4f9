/*
 * Hosts the home screen: a camera tab fragment in a container, plus two shortcuts. initView finds
 * the album and more containers and attaches their clicks. loadData adds a CameraTabFragment
 * through the child fragment manager after passing it this fragment's host activity. Each shortcut
 * starts CommonFragmentActivity with an empty bundle and a different page code: 1 for the album
 * and 2 for more.
 */
package com.dalterex.app.ui.activity.fragment.v1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.CommonFragmentActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

public class HomeV1Fragment extends AbsFragment {
    public ViewGroup albumView;
    public ViewGroup moreView;

    @Override
    public void initView() {
        albumView = (ViewGroup) findView(R.id.ll_album);
        moreView = (ViewGroup) findView(R.id.ll_more);
        bindClickListeners();
    }

    @Override
    public void loadData() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        BaseTabFragment fragment = new CameraTabFragment();
        // The host activity is given to the child before the transaction adds it.
        fragment.setHostActivity(hostActivity);
        fragmentTransaction.add(R.id.fl_home_contain, fragment);
        // This commit is allowed even after state has been saved, at the cost that the added
        // fragment may be lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_v1, container, false);
    }

    public final void bindClickListeners() {
        albumView.setOnClickListener(view -> CommonFragmentActivity.start(getContext(),new Bundle(),1));
        moreView.setOnClickListener(view -> CommonFragmentActivity.start(getContext(),new Bundle(),2));
    }

}
