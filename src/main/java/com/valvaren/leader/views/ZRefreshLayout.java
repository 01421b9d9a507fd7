/*
 * Wraps a ListView in a vertical layout, with a pull-to-refresh header above it and a loading or
 * empty-state panel below it. The header starts out of sight through a negative top padding.
 * dispatchTouchEvent watches for downward drags while the list is at its top, takes over the
 * gesture and moves the whole layout with scrollTo. On release the mHeaderBack runnable scrolls
 * back step by step, stopping at the refreshing height and calling OnRefreshListener if the pull
 * passed the threshold. Callers end a refresh with refreshOver, or through show and show2, which
 * also set the panel's spinner or empty-state text.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;

import java.util.Date;
import java.util.List;

public class ZRefreshLayout extends LinearLayout {

	private static final int ANI_DELAY = 10;
	/** 无数据提示文字  */
	private static final String NO_DATA_NOTE = "暂无数据";
	public String mNoDataNote;
	private LayoutParams mParams;
	private OnRefreshListener mRefreshListener;
	private View mHeaserProgress, mHeaderArrow;
	private TextView mHeaderText, mHeaderTime;
	private ProgressBar mBar;
	private TextView mText;
	private LinearLayout mLayout;
	private ListView mListView;
	/**
	 * mRefreshH is the hidden header offset and the pull distance that arms a refresh; mOnRefreshH
	 * is the height held while refreshing; mPreDownY is the drag's anchor y and mDownY the latest
	 * y.
	 */
	private int mRefreshH, mOnRefreshH, mDownY, mPreDownY; 
	private long mTime;
	private boolean mCanDrag = true, mIsDrag, mNeedRefresh;

	public ZRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 刷新头部
		mRefreshH = Util.dip2px(context, 100);
		// A negative top padding of mRefreshH shifts the content up so the header starts out of
		// sight, and the negative scroll offsets below bring it back.
		this.setPadding(0, -mRefreshH, 0, 0);
		mOnRefreshH = Util.dip2px(context, 60);
		this.setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		View header = inflate(context, R.layout.header_refresh, this);
		mHeaderArrow = header.findViewById(R.id.header_refresh_arrow);
		mHeaserProgress = header.findViewById(R.id.header_refresh_progress);
		mHeaderText = (TextView) header.findViewById(R.id.header_refresh_text);
		mHeaderTime = (TextView) header.findViewById(R.id.header_refresh_time);
		
		// listview
		int type = 0;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs
					, R.styleable.ZRefreshLayout);
			type = ta.getInt(0, 0);
			ta.recycle();
		}
		
		// An attribute value of 0, or no attributes, gives a plain ListView; any other value gives
		// a ZListView, whose animation and scroll flags the touch code checks.
		if (type == 0) {
			mListView = new ListView(context, attrs,  R.style.PublicListView);
		} else {
			mListView = new ZListView(context, attrs,  R.style.PublicListView);
		}
		mListView.setId(R.id.zrefresh_listview);
		this.addView(mListView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		mListView.setDivider(new ColorDrawable(context.getResources().getColor(
						R.color.base_line_color)));
		mListView.setDividerHeight(1);
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// loading界面
		inflate(context, R.layout.loading_view, this);
		mLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBar = (ProgressBar) findViewById(R.id.loading_bar);
		mText = (TextView) findViewById(com.chad.library.R.id.loading_text);
		mParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mCanDrag) {
			return super.dispatchTouchEvent(ev);
		}
		// While the ZListView's header animation runs, or while it cannot scroll, touches pass
		// through untouched.
		if (mListView instanceof ZListView) {
			if (((ZListView)mListView).mIsAni) {
				// 头部刷新动画状态
				return super.dispatchTouchEvent(ev);
			}
	        if (!((ZListView)mListView).getCanScroll()) {
	            return super.dispatchTouchEvent(ev);
	        }
		}
	 
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mPreDownY = (int) ev.getY();
        	mIsDrag = false;
            break;
        case MotionEvent.ACTION_MOVE: 
        	mDownY = (int) ev.getY();
        	// Once dragging, every move only repositions the header and is consumed, so the list
        	// sees none of these moves before release.
        	if (mIsDrag) {
            	// 顺序：DOWN->DRAG->UP
        		this.setRefreshPos();
                return true;
            }else if (mListView.getFirstVisiblePosition() == 0 
            		&& mDownY > mPreDownY
            		&& (mListView.getChildCount() == 0 
            		|| mListView.getChildAt(0).getTop() >= mListView
            		.getPaddingTop())) {
            	// 列表已在顶部且向下拉
            	int slop = ViewConfiguration.get(getContext())
            			.getScaledTouchSlop();
            	// The anchor resets on every move that stays under the slop, so a drag starts only
            	// when a single move step exceeds the touch slop.
            	if (mDownY - mPreDownY > slop) {
					startDrag();
					// Resetting the anchor makes the header distance count from where the drag
					// started.
					mPreDownY = mDownY;// 刷新位置
					if (mTime != 0) {
						mHeaderTime.setText("上次刷新："
								+ Util.mFormat2.format(new Date(mTime)));
					}
					// Sends a cancel to the focused child or the list so it drops the press it had
					// begun.
					cancelChildTouch();
				} else {
					mPreDownY = mDownY;
				}
            }else {
            	mPreDownY = mDownY;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	if (mIsDrag) {
        		mIsDrag = false;
        		// 记录本次状态
        		if (-getScrollY() > 0) {
        			if (mListView instanceof ZListView) {
        				((ZListView)mListView).mIsAni = true;
        			}
					this.post(mHeaderBack);
        			// A refresh is armed only when a listener exists and the pull reached
        			// mRefreshH; mHeaderBack acts on this flag.
        			if (mRefreshListener != null && -getScrollY() >= mRefreshH) {
        				mNeedRefresh = true;
        			}else {
        				mNeedRefresh = false;
					}
                }
                return true;
        	}
            break;
        }
 
        if (mIsDrag) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
	}
 
    private void startDrag() {
        mIsDrag = true;
        mNeedRefresh = false;
        this.removeCallbacks(mHeaderBack);
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaserProgress.setVisibility(View.GONE);
    }
 
    private void setRefreshPos() {
    	int lenght = mDownY - mPreDownY;
    	// Pull beyond mRefreshH counts at one third and is capped at three times mRefreshH; with
    	// mRefreshH 300, a 600 px finger move shows 400 px.
    	if (lenght > mRefreshH) {
			if (lenght > mRefreshH) {
				lenght = (lenght - mRefreshH) / 3 + mRefreshH;
			}
		}
    	
    	int maxLength = mRefreshH * 3;
    	if (lenght < 0) {
			lenght = 0;
		}else if (lenght >= maxLength) {
			lenght = maxLength;
		}
    	
    	// The arrow and text switch at mRefreshH, the same threshold used on release.
    	if (lenght < mRefreshH) {
			mHeaderArrow.setBackgroundResource(R.drawable.arraw_down);
			mHeaderText.setText("下拉刷新");
		}else {
			mHeaderArrow.setBackgroundResource(R.drawable.arraw_up);
			mHeaderText.setText("松开刷新");
		}
    	if (!Util.mHasNet) {
			mHeaderText.setText("网络不给力");
		}
        scrollTo(0, -lenght);
    }
 
    /**
     * Each run shrinks the visible header by a quarter of mRefreshH and posts itself again every
     * ANI_DELAY ms until the scroll reaches 0.
     */
    private Runnable mHeaderBack = new Runnable() {
        @Override
        public void run() {
        	if (getScrollY() == 0) {
        		// 已回弹完成
        		if (mListView instanceof ZListView) {
    				((ZListView)mListView).mIsAni = false;
    			}
				return;
			}
        	
        	// Example: with mRefreshH 300 and 400 px showing, the next length is 325.
        	int lenght = -getScrollY() - mRefreshH / 4;
        	// When a refresh is armed and the next step would fall below mOnRefreshH, the header
        	// snaps to mOnRefreshH, onRefresh fires once because the flag is cleared, the spinner
        	// shows and posting stops until refreshOver starts it again.
        	if (mNeedRefresh 
        			&& mRefreshListener != null
        			&& Util.mHasNet
        			&& lenght < mOnRefreshH) {
				int len = mOnRefreshH;
				ZRefreshLayout.this.scrollTo(0, -len);
				mNeedRefresh = false;
				mRefreshListener.onRefresh();
				mHeaderArrow.setVisibility(View.GONE);
				mHeaserProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText("正在刷新...");
				return;
			}
        	
        	if (lenght <= 0) {
				lenght = 0;
			}
        	ZRefreshLayout.this.scrollTo(0, -lenght);
        	if (lenght > 0) {
                ZRefreshLayout.this.postDelayed(mHeaderBack, ANI_DELAY);
			}else {
				// At zero one more run is posted, which sees scroll 0 and clears the ZListView
				// animation flag.
				ZRefreshLayout.this.postDelayed(mHeaderBack, ANI_DELAY * 2);
			}
        }
    };
    
    /**
     * 向获得焦点的子视图(或列表)发送取消事件
     */
    private void cancelChildTouch() {
        View child = findFocus();
        if (child == null) {
            child = mListView;
        }
        if (child != null) {
            long time = SystemClock.uptimeMillis();
            MotionEvent c = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            child.dispatchTouchEvent(c);
            c.recycle();
        }
    }
    
    /**
     * 是否正在拖拉刷新
     */
	public boolean isDrag() {
		return mIsDrag;
	}
	
    public boolean mIsLoading() {
    	// True while the header is shown at any offset or the loading panel is visible.
    	return getScrollY() != 0 || mLayout.getVisibility() == VISIBLE;
    }
	
    /**
     * 刷新完成
     */
    public void refreshOver() {
    	if (getScrollY() != 0) {
    		// Restarts the return animation, which scrolls the header back to 0 when no refresh is
    		// armed.
    		this.post(mHeaderBack);
		}
    }
    
    /**
     * 设置下拉刷新监听器
     */
	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}
	
	public void setRefreshTime(long time) {
		this.mTime = time;
	}
	
	public void setCanDrag(boolean can) {
		mCanDrag = can;
	}

	public interface OnRefreshListener {
		/**
		 * 触发了刷新
		 */
		public void onRefresh();
	}
	
	public ListView getListView() {
		return this.mListView;
	}
	
	public void show(boolean isLoading, MyList<?> list) {
		// A null MyList passes null, which show2 treats as no data.
		show2(isLoading, (list == null) ? null : list.mList);
	}
	
	public void show2(boolean isLoading, List<?> list) {
		// A finished load also ends any pull-refresh still on screen.
		if (!isLoading && getScrollY() != 0) {
			refreshOver();// 刷新完成
		}
		mLayout.setVisibility(View.VISIBLE);
		// With data the panel wraps its content under the list; with no data it takes weight 1 and
		// shares space equally with the list.
		if (list != null && list.size() != 0) {
			// 有数据
			mParams.height = LayoutParams.WRAP_CONTENT;
			mParams.weight = 0f;
		}else {
			// 没有数据
			mParams.height = LayoutParams.MATCH_PARENT;
			mParams.weight = 1.0f;
		}
		mLayout.setLayoutParams(mParams);
		if (isLoading) {
			// A load started by pull-refresh (scroll not 0) hides the panel, leaving only the
			// header spinner.
			if (getScrollY() == 0) {
				mBar.setVisibility(View.VISIBLE);
				mText.setText("正在加载...");
			} else {
				// 仅仅刷新不显示加载进度
				mLayout.setVisibility(View.GONE);
			}
		} else {
			if (list != null && list.size() != 0) {
				mLayout.setVisibility(View.GONE);
			} else {
				// 没有数据
				mBar.setVisibility(View.GONE);
				// The empty-state text is chosen in order: the no-network text, then the default
				// note when mNoDataNote is null or empty, then mNoDataNote.
				if (!Util.mHasNet) {
					mText.setText("网络不给力");
				} else if (mNoDataNote == null
						|| mNoDataNote.length() == 0) {
					mText.setText(NO_DATA_NOTE);
				} else {
					mText.setText(this.mNoDataNote);
				}
			}
		}
	}
	
}
