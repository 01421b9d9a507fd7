/*
 * Title bar of the welcome pager, with a back icon and login and register tabs. Each click is
 * turned into one of three int codes and handed to a single registered listener, and setPos
 * highlights the tab of the current page.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.qking.R;

public class PageWelTitle extends ZPagerTitle implements View.OnClickListener {
    private final ImageView mBackBtn;
    private final TextView mLoginBtn, mRegBtn;
    public static final int BACK_CLICK = 0x11;
    public static final int LOGIN_CLICK = 0x12;
    public static final int REG_CLICK = 0x13;

    private Context context;

    public interface ILoginTitleBarClickListener {
        void titleClick(int clickType);
    }

    /**
     * Receives the click codes; while it is null, clicks are ignored.
     */
    public ILoginTitleBarClickListener mListener;

    public PageWelTitle(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.page_wel_title, this);

        mBackBtn = (ImageView) findViewById(R.id.login_back);
        mLoginBtn = (TextView) findViewById(R.id.login_login_btn);
        mRegBtn = (TextView) findViewById(R.id.login_reg_btn);

        initClick();
    }

    private void initClick() {
        mBackBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mRegBtn.setOnClickListener(this);
    }

    /**
     * Page 0 shows login in opaque white and register in white at alpha 0x88, and page 1 the
     * reverse; any other value leaves both colors as they were.
     */
    public void setPos(int pos) {
        if (pos == 0) {
            mLoginBtn.setTextColor(Color.parseColor("#ffffffff"));
            mRegBtn.setTextColor(Color.parseColor("#88ffffff"));
        } else if (pos == 1) {
            mRegBtn.setTextColor(Color.parseColor("#ffffffff"));
            mLoginBtn.setTextColor(Color.parseColor("#88ffffff"));
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Dispatches on resource id; an id not listed here produces no callback.
            switch (v.getId()) {
                case R.id.login_back:
                    mListener.titleClick(BACK_CLICK);
                    break;
                case R.id.login_login_btn:
                    mListener.titleClick(LOGIN_CLICK);
                    break;
                case R.id.login_reg_btn:
                    mListener.titleClick(REG_CLICK);
                    break;
            }
        }

    }

    public void setLoginTitleClick(ILoginTitleBarClickListener listener) {
        mListener = listener;
    }


}
