/*
 * Shows the rules layout under a title bar whose clicks close the screen, and recolors that title
 * from the current skin when changeSkin is called.
 */
package com.valvaren.leader.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

public class RuleActivity extends BaseActivity {

    private ZBaseTitle mTitle;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rule);
        mTitle = (ZBaseTitle) findViewById(R.id.act_rule_title);
        mContent = (TextView) findViewById(R.id.act_rule_txt);

        mTitle.setOnClickListener(mClickListener);
    }

    @Override
    public void changeSkin() {
        // Zero is both the default passed in and the "no value" signal, so a zero result keeps the
        // layout's own color. A null back drawable likewise keeps the existing button.
        int titleBgColor = Util.getSkinColor("title", "background", 0);
        if (titleBgColor != 0) {
            mTitle.setBackgroundColor(titleBgColor);
        }
        int titleFgColor = Util.getSkinColor("title", "txt_title", 0);
        if (titleFgColor != 0) {
            mTitle.setTextColor(titleFgColor);
        }
        Drawable left = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (left != null) {
            mTitle.setBtnLeftBg(left);
        }
    }

    /**
     * Any click the title delivers finishes the activity without setting a result.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
