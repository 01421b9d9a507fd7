/*
 * Defers a fragment's initView until its view exists and it is visible, running it once per
 * created view. onCreateView inflates getLayoutId, resets the first-load flag and tries lazyLoad.
 * Visibility changes from setUserVisibleHint or onHiddenChanged call onVisible, which tries
 * lazyLoad again.
 */
package com.valvaren.leader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valvaren.leader.activity.BaseActivity;

/**
 * Fragment基,完成懒加载
 */

public abstract class BaseFrag2 extends Fragment {
    /**
     * Reset in onCreateView so a recreated view runs initView again.
     */
    private boolean isFirstLoad = true;

    /**
     * Set once root exists and never cleared.
     */
    private boolean isPrepared;
    private Bundle mSavedInstanceState;
    private View root;
    protected BaseActivity mActivity;


    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected BaseActivity getHoldingActivity(){
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirstLoad = true;
        root = inflater.inflate(getLayoutId(), container, false);
        isPrepared = true;
        // Kept so that a lazyLoad running later, on becoming visible, can still hand the state to
        // initView.
        mSavedInstanceState = savedInstanceState;
        lazyLoad();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may arrive before onCreateView; lazyLoad then does nothing because isPrepared is
        // false, and the call in onCreateView picks it up.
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
        }else {
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        if (isPrepared && getUserVisibleHint() && isFirstLoad) {
            isFirstLoad = false;
            initView(root, mSavedInstanceState);
        }
    }

    protected void onInvisible() {
    }
}
