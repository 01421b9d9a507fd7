/*
 * Adds HomeFragment2 to its container on a fresh start and exposes the inherited status-bar helper
 * through getBar.
 */
package com.valvaren.leader.activity;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.valvaren.leader.fragment.HomeFragment2;
import com.valvaren.leader.qking.R;

/** The circles home of the newer look: hosts HomeFragment2. */
public class MainActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Only on a fresh start: after recreation the system restores the fragment itself, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, HomeFragment2.Companion.newInstance()).commitNow();
        }
    }

    public ImmersionBar getBar() {
        return mImmersionBar;
    }

    @Override
    public void changeSkin() {
    }
}
