package com.valvaren.leader.base;

import android.os.Bundle;

import com.valvaren.leader.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's fragments: loaded lazily like BaseFrag2, and registered with EventBus while they live
 * (each has a @Subscribe method).
 */
public abstract class BaseFrag extends BaseFrag2 {

    public BaseActivity getMActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
