package com.dalterex.app.ui.activity.fragment.abs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.shared.common.base.toast.ToastUtil;
import lib.common.app.ui.widget.dialog.LoadingDialog;

/**
 * Fragment shown as a tab (or embedded as one). loadData refreshes the content once the view
 * exists; the tab host calls it again on every selection.
 */
public abstract class BaseTabFragment extends AbsFragment {
    public String title;
    public String TAG = getClass().getSimpleName();
    public View rootView;
    public View contentView;
    public LoadingDialog loadingDialog;

    public BaseTabFragment attachTab(AbsActionbarActivity activity) {
        attachActivity(activity);
        return this;
    }

    public BaseTabFragment setHostActivity(BaseActivity activity) {
        this.activity = activity;
        this.hostActivity = activity;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        contentView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData() {
        // The tab host may select the tab before its view exists; onViewCreated loads it then.
        if (rootView != null) {
            refreshContent();
        }
    }

    public void refreshContent() {
    }

    public String getTabTitle() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void onTabHidden() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public Resources getRes() {
        return activity != null ? activity.getResources() : getResources();
    }

    public void showErrorTip(int resId) {
        ToastUtil.show(resId);
    }

    public void showSuccessTip(int resId) {
        ToastUtil.show(resId);
    }

    public boolean isFinished() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded();
    }
}
