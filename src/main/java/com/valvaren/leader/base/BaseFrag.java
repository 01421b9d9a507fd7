/*
 * Defers each fragment's initView until its view exists and the fragment is visible, then runs it
 * once per created view. onCreateView inflates getLayoutId and marks the fragment prepared.
 * lazyLoad is tried from onViewCreated, from setUserVisibleHint and from onHiddenChanged(false).
 * The fragment stays registered with EventBus from onCreate to onDestroy.
 */
package com.valvaren.leader.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基,完成懒加载; registers itself with EventBus while it lives.
 */
public abstract class BaseFrag extends Fragment {
    private boolean isFirstLoad = true;

    private boolean isPrepared;
    private Bundle mSavedInstanceState;
    private View root;
    protected Activity mActivity;

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    public Activity getMActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so the fragment must be attached to an activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that each new view gets its own initView call, even after an earlier view was
        // already initialised.
        isFirstLoad = true;
        root = inflater.inflate(getLayoutId(), container, false);
        isPrepared = true;
        mSavedInstanceState = savedInstanceState;
        return root;
    }

    /** The first lazyLoad waits for the view to be set, as the Kotlin subclasses find their views through it. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint set before the view exists reaches lazyLoad while isPrepared is false, so nothing
        // runs until onViewCreated tries again.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    /** Runs initView once per view, after the view exists and while the fragment is visible. */
    protected void lazyLoad() {
        // Outside a pager the visible hint stays at its default of true, so the first
        // onViewCreated runs initView at once.
        if (isPrepared && getUserVisibleHint() && isFirstLoad) {
            isFirstLoad = false;
            initView(root, mSavedInstanceState);
        }
    }

    protected void onInvisible() {
    }
}
