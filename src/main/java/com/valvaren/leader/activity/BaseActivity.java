/*
 * Gives each screen that extends it a status-bar helper, made in onCreate and released in
 * onDestroy, and keeps the inflated root view. It also holds one progress dialog, made on first
 * use, which showLoading opens and hideLoading or onDestroy closes. Subclasses must implement
 * changeSkin.
 */
package com.valvaren.leader.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

/** Base of the app's screens: status bar, skin, a handler and a loading dialog. */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Left null here; a subclass that posts to it makes it itself, as MainActivity does in
     * onCreate.
     */
    public Handler mHandler;
    protected ImmersionBar mImmersionBar;
    protected View mRootLayout;
    protected ProgressDialog mDialog;

    /** Applies the current skin's colours to the screen. */
    public abstract void changeSkin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionBar = ImmersionBar.with(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and kept in mRootLayout, so subclasses can reach the root of
        // their layout.
        mRootLayout = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(mRootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) mImmersionBar.destroy();
        hideLoading();
    }

    public void showLoading() {
        // Made once and then reused; it can't be cancelled, so only hideLoading or onDestroy
        // closes it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
            mDialog.setMessage("加载中...");
        }
        mDialog.show();
    }

    public void hideLoading() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }
}
