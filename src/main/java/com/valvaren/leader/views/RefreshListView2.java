/*
 * A ListView that keeps a footer row collapsed until scrolling stops or flings with the last row
 * in view. It then reveals the footer, scrolls to it and calls onLoadMore. isLoadingMore blocks
 * further calls until onRefreshComplete collapses the footer again. It also wraps item click
 * listeners so reported positions skip header rows.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvaren.leader.qking.R;

/**
 * 
 * 自定义ListView，支持加载更多
 * 
 */
public class RefreshListView2 extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private int dx;
	private View mFooterView;
	private int mFooterViewHeight;
	private boolean isLoadingMore;
	AdapterView.OnItemClickListener mItemClickListener;
	OnRefreshListener mListener;
	public RefreshListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooterView();
	}

	public RefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooterView();
	}

	public RefreshListView2(Context context) {
		super(context);
		initFooterView();
	}
	/**
	 * 初始化底部刷新
	 */
	private void initFooterView() {
		mFooterView = View.inflate(getContext(), R.layout.refreshlistview_layout_footer, null); 
		addFooterView(mFooterView);
		// Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the footer's natural height;
		// the negative padding below needs that height.
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		// A top padding of minus its own height collapses the footer so it takes no visible space.
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);// 开始时隐藏
		setOnScrollListener(this);
	}

/****************************************加载更多**********************************/
	public interface OnRefreshListener {
		/**
		 * 加载更多被调用
		 */
		public void onLoadMore();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete(boolean success) {
		// Only acts while a load is in progress, so a repeated call does nothing.
		if (isLoadingMore) {
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so a last visible position of getCount() - 1 means the
		// footer row is on screen; the isLoadingMore check stops a second onLoadMore before the
		// first completes.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {
			mFooterView.setPadding(0, 0, 0, 0);
			// Scrolls to the footer so the newly revealed row is actually shown.
			setSelection(getCount() - 1);
			isLoadingMore = true;
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The list registers itself as the real listener and keeps the caller's, so every click
		// passes through onItemClick.
		super.setOnItemClickListener(this);
		mItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted past header rows: with one header, tapping the first data row
		// (position 1) reports 0.
		if (mItemClickListener != null)
			mItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

}
