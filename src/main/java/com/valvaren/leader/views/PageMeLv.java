/*
 * Draws one row per domain of the logged-in user: the name on the left, a thin divider, then a
 * ZRectView bar scaled against the highest level among all domains. setData calls initLv, which
 * skips the rebuild when nothing changed and the rows are already laid out. The root's mIsChange
 * flag forces a rebuild and is cleared once the rows are added.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.MyDomain;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

public class PageMeLv extends PageBase {

    private LinearLayout mLayout;
    /**
     * Recomputed on every rebuild with a floor of 2, so all bars share one scale: levels 1, 5, 3
     * give 5, and levels all 1 give 2.
     */
    private int mMaxLv = 9;

    public PageMeLv(Context context, ViewMe root) {
	super(context, root);
	inflate(context, R.layout.page_me_lv, this);
	mLayout = (LinearLayout) findViewById(R.id.page_lv_layout);
    }
    
    @Override
    public void setData(int _index, int _tag, Object _ob) {
	initLv();
    }

    private void initLv() {
	// When not logged in, nothing changes and any rows already shown stay.
	if(!Util.mHasLogin) {
	    return;
	}
	// The skip case: no domains, or no change flagged and the row count already matches the domain
	// count.
	if(UserTool.mUser.mDomain == null ||
		UserTool.mUser.mDomain.length == 0 ||
		(!mRoot.mIsChange &&
		UserTool.mUser.mDomain.length == mLayout.getChildCount())) {
	    // The rows count as laid out when the layout is more than 10px taller than its padding and
	    // the first row has a nonzero bottom, or there are no rows; only then does it return
	    // early.
	    if(mLayout.getBottom() > mLayout.getTop() +
		    mLayout.getPaddingTop() + mLayout.getPaddingBottom() + 10 &&
		    (mLayout.getChildCount() <= 0 ||
		    mLayout.getChildAt(0).getBottom() != 0)) {
		return;
	    }
	    // layout not measured yet: force a new measure pass
	    mLayout.requestLayout();
	    // After forcing a measure, control falls through and rebuilds the rows anyway.
	    requestLayout();
	    mRoot.measurePages();
	}
	
	// Rows are always cleared before rebuilding; a null domain array leaves the layout empty.
	mLayout.removeAllViews();
	if(UserTool.mUser.mDomain == null) {
	    return;
	}
	
	mMaxLv = 2;
	for(int i = 0; i < UserTool.mUser.mDomain.length; ++i) {
	    if(UserTool.mUser.mDomain[i].mLv > mMaxLv) {
		mMaxLv = UserTool.mUser.mDomain[i].mLv;
	    }
	}
	
	// Each row is 49dp high and full width.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		getPxFromDp(49));
	for(int i = 0; i < UserTool.mUser.mDomain.length; ++i) {
	    mLayout.addView(createRectView(UserTool.mUser.mDomain[i], i), lp);
	}
	requestLayout();
	// The change flag is cleared only after a full rebuild, so an early return leaves it set.
	mRoot.mIsChange = false;
    }

    /**
     * pose is the row index and picks the bar's colour through setColor.
     */
    private View createRectView(MyDomain data, int pose) {
	LinearLayout layout = new LinearLayout(getContext());
	layout.setOrientation(LinearLayout.HORIZONTAL);
	layout.setGravity(Gravity.CENTER_VERTICAL);
	
	TextView text = new TextView(getContext());
	text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
	text.setTextColor(0xFF838383);
	text.setText(data.mName);
	text.setMaxLines(2);
	text.setGravity(Gravity.RIGHT);
	// The label has a fixed 75dp width and weight 0, right-aligned up to two lines; the bar below
	// takes the remaining width with weight 1.
	LinearLayout.LayoutParams lop = new LinearLayout.LayoutParams(
		getPxFromDp(75),
		LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
	lop.setMargins(0, 0, getPxFromDp(5), 0);
	layout.addView(text, lop);
	
	View line = new View(getContext());
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,
		LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
	line.setBackgroundColor(0xFFCCCCCC);
	layout.addView(line, lp);
	
	lop = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	lop.setMargins(0, getPxFromDp(10), 0, getPxFromDp(10));
	ZRectView rect = new ZRectView(getContext());
	rect.setSize(16, 9, 10);
	rect.setNum(data.mLv, data.mMyLv, mMaxLv);
	rect.setColor(pose);
	layout.addView(rect, lop);
	
	return layout;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 49dp at density 1.5 is 73.5, plus
     * 0.5, giving 74px.
     */
    private int getPxFromDp(int _dp) {
	return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		_dp, getContext().getResources().getDisplayMetrics()) + 0.5f);
    }
}
