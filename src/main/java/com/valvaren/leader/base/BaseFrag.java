package com.valvaren.leader.base;

import android.os.Bundle;
import android.view.View;

import com.valvaren.leader.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's fragments: loaded lazily like BaseFrag2, once their view exists (the Kotlin pages
 * reach their views through it), and registered with EventBus while they live (each has a
 * @Subscribe method).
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (getView() != null) super.lazyLoad();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
