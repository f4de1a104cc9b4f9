/*
 * Builds the fragment view by trying three creation hooks in turn and keeping the first non-null
 * view. Once the view exists, the lifecycle calls the setup hooks in a fixed order. A fragment
 * gets its activity from one of the binder methods or, failing that, from onAttach. findView
 * searches the created view even before getView returns it.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.shared.common.base.toast.ToastUtil;

/**
 * Base of the app's fragments. The view comes from whichever of createView, onCreateView(2 args)
 * or createContentView the subclass overrides; once it exists the base calls initView, initEvents,
 * bindData, initData and loadData, in that order.
 */
public abstract class AbsFragment extends Fragment {
    /**
     * Set by every binder method; hostActivity is set only by bindActivity or by onAttach.
     */
    public BaseActivity activity;
    public BaseActivity hostActivity;
    public String tag = getClass().getSimpleName();
    private View createdView;

    public AbsFragment attachActivity(BaseActivity activity) {
        this.activity = activity;
        return this;
    }

    public AbsFragment bindActivity(BaseActivity activity) {
        this.activity = activity;
        this.hostActivity = activity;
        return this;
    }

    public AbsFragment attach(BaseActivity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A fragment restored by the system gets no binder call.
        if (context instanceof BaseActivity) {
            // Activities set by a binder method are kept; onAttach only fills in the ones still
            // null.
            if (activity == null) {
                activity = (BaseActivity) context;
            }
            if (hostActivity == null) {
                hostActivity = (BaseActivity) context;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first non-null view wins: createView, then the two-argument onCreateView, then
        // createContentView; if all three return null the fragment has no view.
        View view = createView(inflater, container);
        if (view == null) {
            view = onCreateView(inflater, container);
        }
        if (view == null) {
            view = createContentView(inflater, container);
        }
        // Kept so findView also works while getView is still null.
        createdView = view;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so each hook already has the view available through
        // findView.
        initView();
        initEvents();
        bindData();
        initData();
        loadData();
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Hooks: no-ops unless the subclass overrides them. */
    public void initView() {
    }

    public void initEvents() {
    }

    public void bindData() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void refreshItems() {
    }

    /** true when the fragment consumed Back. */
    public boolean onBackPressed() {
        return false;
    }

    public View findView(int id) {
        // Prefers the attached view and falls back to the one created here; with neither it
        // returns null.
        View root = getView() != null ? getView() : createdView;
        return root == null ? null : root.findViewById(id);
    }

    public void showToast(int resId) {
        ToastUtil.show(resId);
    }

    public String getResString(int resId) {
        // Uses the bound activity's resources when there is one; otherwise it uses the fragment's
        // own getString, which needs the fragment to be attached.
        return activity != null ? activity.getString(resId) : getString(resId);
    }
}
