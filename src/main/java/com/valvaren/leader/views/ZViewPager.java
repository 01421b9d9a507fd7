/*
 * A horizontal pager container that shows one adapter-supplied page at a time, with an optional
 * title strip and two optional panels that slide in from the top and from the right. Both
 * onInterceptTouchEvent and onTouchEvent feed onTouch: a horizontal drag scrolls the container and
 * adds neighbour pages as needed, and on release getFlyPos picks a direction and startFling
 * animates the turn with the Scroller, which computeScroll drives frame by frame. Touches in the
 * panels' handle zones move a panel instead, while Handler messages fade a dark shade in or out
 * behind it. mState is shared by the touch, animation and programmatic navigation paths, and the
 * adapter hears of drag start, progress in percent, drag end and primary-item changes.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.qking.R;

public class ZViewPager extends ViewGroup implements Handler.Callback {

	private Scroller mScroller;
	/**
	 * Values of mState: NONE when idle, DRAG while the finger moves pages, and FLING while the
	 * Scroller animates either a page turn or a panel slide.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_DRAG = 1;
	public static final int STATE_FLING = 2;
	public ZPagerAdapter mAdapter;
	private ZPagerTitle mTitle;
	private ViewBase mSlidTop,mSlidRight;

	/**
	 * The current page and its neighbours. mLeftView and mRightView stay null until a drag or
	 * goPage creates them, and they are placed one width plus 15 pixels to either side of
	 * mCurView.
	 */
	private int mCurIndex;
	private View mCurView;
	private View mLeftView;
	private View mRightView;

	private int mState;

	private VelocityTracker mVelocityTracker;

	private float mDownX,mDownY;
	/**
	 * Scroll position at ACTION_DOWN. During a page drag the scroll becomes this base plus the
	 * finger's offset.
	 */
	private int mBaseX;

	private boolean mCanDrag;
	private Rect mShadeRect = new Rect();
	private Paint mShadePaint = new Paint();
	
	private Drawable mShade1,mShade2;
	private ViewConfiguration mConfig;

	/**
	 * Shade strength, stepped by 15 between 0 and 120 and used as the alpha byte of a black paint
	 * in dispatchDraw.
	 */
	private int mShadeAlpha;
	private boolean mIsFirstLayout = true;
	/**
	 * mIsSlidTop and mIsSlidRight mean a panel is moving, by finger or by animation. mIsExpandTop
	 * and mIsExpandRight mean it has settled open. mCanDragTop and mCanDragRight mean the
	 * touch-down fell in that panel's handle zone.
	 */
	private boolean mIsSlidTop, mCanDragTop, mIsExpandTop;
	private boolean mCanDragRight, mIsSlidRight, mIsExpandRight;
	private int mHandleSizeTop , mHandleSizeRight;
	private boolean mDragable = true;
	/**
	 * Duration in milliseconds passed to every Scroller.startScroll call, for page turns and panel
	 * slides alike.
	 */
	private int mFlyTime = 200;
	public ZViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// Scroller.setFriction exists only from API level 11, so older platforms keep the default
		// friction.
		if (Build.VERSION.SDK_INT >= 11) {
			mScroller.setFriction(0);
		}
		mConfig = ViewConfiguration.get(context);
		mShade1 = context.getResources().getDrawable(R.drawable.shade1);
		mShade2 = context.getResources().getDrawable(R.drawable.shade2);
		// Pages, panels and the shade are drawn in dispatchDraw, which still runs for a container
		// that skips its own onDraw.
		setWillNotDraw(true);
	}

	private Handler mHandler = new Handler(this);

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Fade-in step: adds 15 and reposts itself with no delay until the alpha reaches 120, so
		// it takes eight messages from 0. If neither panel is sliding, the shade drops to 0 and
		// the chain stops.
		case 10000:{
			if(!mIsSlidTop && !mIsSlidRight){
				mShadeAlpha = 0;
			}else {
				mShadeAlpha += 15;
				if(mShadeAlpha < 120)
					mHandler.sendEmptyMessageDelayed(10000, 0);
			}
			invalidate();
		}break;
		// Fade-out step: subtracts 15 per message, so 120 reaches 0 after eight messages. It also
		// stops at once when no panel is sliding.
		case 10001:{
			if(!mIsSlidTop && !mIsSlidRight){
				mShadeAlpha = 0;
			}else {
				mShadeAlpha -= 15;
				if(mShadeAlpha > 0)
					mHandler.sendEmptyMessageDelayed(10001, 0);
			}
			invalidate();
		}break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size the parent offers and then forces every page and panel child to
		// exactly that size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// The title is skipped here and measured last with an AT_MOST height, so it can be
			// shorter than the pager.
			if (child == mTitle) {
				continue;
			}
			// forceLayout makes measure run again even when the child's spec has not changed.
			child.forceLayout();
			child.measure(widthMeasureSpec, heightMeasureSpec);
			
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.AT_MOST);
		if (mTitle != null)
			mTitle.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = getWidth();
		int height = getHeight();
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
		// On the first pass only the current page is placed, at the origin. Neighbours and panels
		// get their positions from addChild and the slide code.
		if(mIsFirstLayout){
			mIsFirstLayout = false;
			if(mCurView!=null){
				mCurView.layout(0, 0, mCurView.getMeasuredWidth(), mCurView.getMeasuredHeight());
			}
			return;
		}
		
		// Later passes keep each child's left edge as set by the drag and slide code, and only
		// re-measure children that requested layout. The title goes to the top, panels keep their
		// whole current bounds, and pages get top 0.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != null && ((ViewGroup) child).isLayoutRequested()) {
				if (child == mTitle) {
					int titleHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
					mTitle.measure(widthMeasureSpec, titleHeightSpec);
					child.layout(child.getLeft(),0, child.getLeft() + child.getMeasuredWidth(), child.getTop() + child.getMeasuredHeight());
				} else {
					if (child == mSlidTop || child == mSlidRight) {
						child.measure(widthMeasureSpec, heightMeasureSpec);
						child.layout(child.getLeft(), child.getTop(),
								child.getRight(), child.getBottom());
					} else {
						child.measure(widthMeasureSpec, heightMeasureSpec);
						child.layout(child.getLeft(), 0, child.getLeft()
								+ child.getMeasuredWidth(), child.getMeasuredHeight());
					}
				}
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Once idle, if the current page is not aligned with the scroll position, it is snapped
		// into the visible window and another frame is requested.
		if (mState == STATE_NONE && mCurView != null && mCurView.getLeft() != getScrollX()) {
			mCurView.layout(getScrollX(), 0,getScrollX() + getWidth(), getHeight());
			postInvalidate();
		}

		// Edge shadows sized by the drawables' intrinsic dimensions: one below the top panel and
		// one to the left of the right panel.
		if(mIsSlidTop){
			mShade1.setBounds(mSlidTop.getLeft(), mSlidTop.getBottom(),
					 mSlidTop.getRight(), mSlidTop.getBottom() + mShade1.getIntrinsicHeight());
			mShade1.draw(canvas);
		}
		if(mIsSlidRight){
			mShade2.setBounds(mSlidRight.getLeft() - mShade2.getIntrinsicWidth(), mSlidRight.getTop(),
					 mSlidRight.getLeft(), mSlidRight.getBottom());
			mShade2.draw(canvas);
		}
		
		if(mShadeAlpha <= 0)
			return;
		// Shifting the alpha into the top byte gives black with that transparency; for example,
		// 120 << 24 is 0x78000000.
		mShadePaint.setColor(mShadeAlpha << 24);
		// The dim rectangle covers what the sliding panel leaves visible: from the top panel's
		// bottom edge down to the pager's bottom, or one full width to the left of the right
		// panel.
		if(mIsSlidTop){
			mShadeRect.set(mSlidTop.getLeft(), mSlidTop.getBottom(), mSlidTop.getRight(), getHeight());
		}
		if(mIsSlidRight){
			mShadeRect.set(mSlidRight.getLeft()-getWidth(), mSlidRight.getTop(), mSlidRight.getLeft(), mSlidRight.getBottom());
		}
		canvas.drawRect(mShadeRect, mShadePaint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouch(event, false);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In intercept mode onTouch is true only once a drag, fling or panel slide is under way.
		// From then on the parent is asked not to take the gesture away.
		boolean result = onTouch(ev, true);
		if(result){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return result;
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		if (mTitle != null) {
			addView(mTitle);
		}
		if (mSlidTop != null) {
			addView(mSlidTop);
		}

		if (mSlidRight != null) {
			addView(mSlidRight);
		}
	}

	public void removeAllChild() {
		super.removeAllViews();
		mRightView = null;
		mLeftView = null;
		mCurView = null;
		mSlidRight = null;
		mSlidTop = null;
		mTitle = null;
	}

	private boolean onTouch(MotionEvent event, boolean intercept) {
		// Ignores events when there are no pages, when dragging is switched off, or when more than
		// one pointer is down.
		if (mAdapter == null || mAdapter.getCount() == 0 || !mDragable || event.getPointerCount() >1)
			return false;
		// During a fling, a panel animation swallows every event. A page fling is cut short by a
		// new touch-down: the scroll jumps to where the animation had got to, the adapter gets the
		// final progress and onDragOver, and the state returns to NONE so the down event is
		// handled normally below.
		if (mState == STATE_FLING) {
			if(mIsSlidTop || mIsSlidRight){
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mScroller.abortAnimation();
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				mAdapter.onMoveDrag(mCurIndex, ((mScroller.getCurrX() - mCurView.getLeft()) * 100) / getWidth());
				checkTitle();
				mState = STATE_NONE;
				mAdapter.onDragOver(mCurView);
			} else {
				return true;
			}

		}

		// One tracker serves both the intercept and the touch path. It collects every event until
		// endDrag recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(mState == STATE_DRAG)
				break;
			// Records the down point and the base scroll, and clears the handle flags for this
			// gesture.
			mDownX = event.getX();
			mDownY = event.getY();
			mBaseX = getScrollX();
			mCanDragTop = false;
			mCanDragRight = false;
			mCanDrag = true;
			// While the top panel is open, the pages do not react. A touch within mHandleSizeTop
			// of the bottom edge arms dragging the panel back, and false lets the children still
			// receive the event.
			if(mIsExpandTop){
				if(mDownY > getHeight() - mHandleSizeTop){
					mCanDragTop = true;
				}
				return false;
			}
			// A touch in the top handle strip arms the top panel. Between 100 pixels from each
			// side it does so only when idle, and left of x=100 it does so unconditionally; the
			// rightmost 100 pixels arm nothing.
			if(mAdapter.canShowSlidTop(mCurIndex) && mSlidTop != null
					&& !mIsExpandRight && mDownY < mHandleSizeTop){
				if(mDownX > 100 && mDownX < getWidth() - 100){
					
					if(!mCanDrag)
						return false;
					if(mState == STATE_DRAG || mState == STATE_FLING){
						return false;
					}
					
					mCanDragTop = true;
				}else if(mDownX < 100){
					mCanDragTop = true;
				}
			}
			
			// A touch in the right-edge handle strip with y between 100 pixels and height minus
			// 100 opens the right panel at once through slidRightView. In the top 100 pixels it
			// only sets mCanDragRight, and only when the current page is not the first.
			if (mSlidRight != null && mDownX > getWidth() - mHandleSizeRight) {
				if (mAdapter.canShowSlidRight(mCurIndex) && mDownY> 100 && mDownY < getHeight() - 100) {
					if (mCanDrag) {
						if(mState == STATE_DRAG || mState == STATE_FLING){
							return false;
						}
						slidRightView();
					}else{
						return false;
					}
				}else if(mDownY < 100){
					if(mCurIndex > 0)
						mCanDragRight = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(!mCanDrag)
				return false;
			// Once a panel is sliding, each move positions it directly under the finger.
			if(mIsSlidTop){
				performSlidTop(event.getY());
				return true;
			}
			if(mIsSlidRight){
				performSlidRight(event.getX());
				return true;
			}
			{
				float curX = event.getX();
				float curY = event.getY();
				int offsetx = (int) (curX - mDownX);
				int offsety = (int) (curY - mDownY);
				int absx = Math.abs(offsetx);
				int absy = Math.abs(offsety);
				// The vertical test comes first and needs three times the touch slop; with a slop
				// of 8 pixels, that means more than 24 pixels vertically, against more than 8
				// horizontally. If the top panel is not armed, vertical movement turns off paging
				// for the rest of this gesture.
				if (mState == STATE_NONE && absy > mConfig.getScaledTouchSlop() * 3) {
					if(mCanDragTop && !mIsExpandRight){
						mState = STATE_NONE;
						slidTopView();
						return true;
					}else{
						mCanDrag = false;
					}
				} else if (mState == STATE_NONE && absx > mConfig.getScaledTouchSlop()) {
					mState = STATE_DRAG;
					mAdapter.onStartDrag(mCurView);
					performDrag(curX);
				} else if (mState == STATE_DRAG) {
					performDrag(curX);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release, a sliding panel settles through startSlidTop or startSlidRight. A page
			// drag flings towards the page chosen by getFlyPos and then releases the velocity
			// tracker.
			if(mIsSlidTop){
				startSlidTop(event.getY());
				return true;
			}
			if(mIsSlidRight){
				startSlidRight(event.getX());
				return true;
			}
			if(!mCanDrag)
				return false;
			if (mState == STATE_DRAG) {
				startFling(getFlyPos(event.getX(), true));
				endDrag();
			}
			break;
		}
		// For onTouchEvent the result is true, so the rest of the gesture keeps arriving here.
		return intercept 
				? (mState == STATE_DRAG || mState == STATE_FLING || (mIsSlidTop||mIsSlidRight)) : true;
	}

	/**
	 * Returns +1 for the next page, -1 for the previous one and 0 to stay. Velocity is measured in
	 * pixels per second and capped at 600, and speeds under 30 count as zero, leaving distance to
	 * decide: on a 1080-pixel-wide pager, a slow 600-pixel move left gives +1 because 600 >= 540.
	 * A fast flick in the direction of the move wins at any distance.
	 */
	private int getFlyPos(float x, boolean judgeSpeed) {
		int result = 0;
		int xspeed = 0;
		if (mVelocityTracker != null && judgeSpeed) {
			mVelocityTracker.computeCurrentVelocity(1000, 600);
			xspeed = (int) mVelocityTracker.getXVelocity();
			if (Math.abs(xspeed) < 30) {
				xspeed = 0;
			}
		}
		if (x < mDownX) {
			if ((Math.abs(xspeed) != 0 && xspeed < 0)
					|| (xspeed == 0 && ((mDownX - x) >= getWidth() / 2))) {
				result = 1;
			}
		} else {
			if ((Math.abs(xspeed) != 0 && xspeed > 0)
					|| (xspeed == 0 && ((x - mDownX) >= getWidth() / 2))) {
				result = -1;
			}
		}
		// Directions past the first or last page are clamped to 0, so the page springs back.
		if (result == -1 && mCurIndex == 0) {
			result = 0;
		}
		if (result == 1 && mCurIndex == mAdapter.getCount() - 1) {
			result = 0;
		}
		return result;
	}

	/**
	 * A positive direction drops the old left page, shifts the current page to the left slot and
	 * promotes the right neighbour; a negative direction does the mirror image. The Scroller then
	 * animates from the current scroll to the new current page's left edge, so a direction of 0
	 * springs back to the same page.
	 */
	private void startFling(int direction) {
		mState = STATE_FLING;
		if (direction > 0) {
			if (mLeftView != null) {
				removeView(mLeftView);
			}
			mLeftView = mCurView;
			mCurView = mRightView;
			mRightView = null;
		} else if (direction < 0) {
			if (mRightView != null) {
				removeView(mRightView);
			}
			mRightView = mCurView;
			mCurView = mLeftView;
			mLeftView = null;
		}
		mCurIndex += direction;
		// If no neighbour had been prepared, the target page is fetched and placed at the current
		// scroll position with no animation.
		if (mCurView == null) {
			mCurView = mAdapter.getView(this, mCurIndex);
			removeAllViews();
			addChild(mCurView, getScrollX());
			mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
			invalidate();
			return;
		}

		mScroller.startScroll(getScrollX(), 0, mCurView.getLeft() - getScrollX(),
				0, mFlyTime);
		mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
		invalidate();
	}

	/**
	 * A positive offset means the finger moved left, so the next page is created on demand to the
	 * right. On the last page, when a right panel exists, the drag turns into opening that panel.
	 */
	private void performDrag(float curX) {
		int offset = (int) (mDownX - curX);
		if (offset > 0) {
			if (mCurIndex < mAdapter.getCount() - 1) {
				if (mRightView == null) {
					mRightView = mAdapter.getView(this, mCurIndex + 1);
					if (mRightView != null) {
						addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth() + 15);
					}
				}
			} else {
				if (mSlidRight != null) {
					mState = STATE_NONE;
					if (mLeftView != null) {
						removeView(mLeftView);
						mLeftView = null;
						scrollTo(mCurView.getLeft(), 0);
						mAdapter.onMoveDrag(mCurIndex, 0);
						checkTitle();
					}
					slidRightView();
					if (mAdapter != null)
						mAdapter.onDragOver(mCurView);
					return;
				}
			}
		} else if (offset < 0) {
			if (mCurIndex > 0 && mLeftView == null) {
				mLeftView = mAdapter.getView(this, mCurIndex - 1);
				if (mLeftView != null){
					addChild(mLeftView, mCurView.getLeft() - mCurView.getMeasuredWidth() - 15);
				}
			}
		}

		// Progress is reported in percent of the width: an offset of 270 on a 1080-pixel-wide
		// pager reports 25.
		scrollTo(mBaseX + offset, 0);
		mAdapter.onMoveDrag(mCurIndex, (offset * 100) / getWidth());
		checkTitle();
		invalidate();
	}
	
	/**
	 * Places the right panel exactly over the current page and marks it open. Without a right
	 * panel, the activity's mIsAddDomain flag is cleared instead.
	 */
	public void nextAndRight(){
		if (mSlidRight == null) {
			MainActivity.getInstance().mIsAddDomain = false;
		} else {
			mSlidRight.layout(mCurView.getLeft(), mCurView.getTop(), mCurView.getRight(), mCurView.getBottom());
			mSlidRight.setData(0, 0, null);
			mIsExpandRight = true;
			invalidate();
		}
	}

	/**
	 * Jumps to the page with no animation and discards both neighbours. Out-of-range indexes and
	 * the current index are ignored.
	 */
	public void setCurView(int index){
		if(index < 0 || index >= mAdapter.getCount())
			return;
		if(index == mCurIndex)
			return;
		removeAllViews();
		mRightView = null;
		mLeftView = null;
		mCurIndex = index;
		mCurView = mAdapter.getView(this, mCurIndex);
		addChild(mCurView, getScrollX());
		mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
	}
	
	public void nextPage() {
		goPage(1);
	}
	
	public void perPage() {
		goPage(-1);
	}
	
	/**
	 * Ignored while a drag or fling is running, and when the target is out of range. It prepares
	 * the neighbour on the needed side before flinging. Title clicks pass their index here, and it
	 * is used as a relative offset.
	 */
	public void goPage(int offset) {
		if (mState == STATE_DRAG || mState == STATE_FLING)
			return;
		int target = mCurIndex + offset;
		if (target < 0 || target >= mAdapter.getCount())
			return;
		if (offset > 0 && mRightView == null) {
			mRightView = mAdapter.getView(this, target);
			if (mRightView != null) {
				addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth() + 15);
			}
		} else if (offset < 0 && mLeftView == null) {
			mLeftView = mAdapter.getView(this, target);
			if (mLeftView != null) {
				addChild(mLeftView, mCurView.getLeft() - mCurView.getMeasuredWidth() - 15);
			}
		}
		mCanDrag = true;
		startFling(offset);
		if (mAdapter != null)
			mAdapter.onStartDrag(mCurView);
	}
	
	/**
	 * First cancels any drag or fling, moves any sliding panel back off screen, and then rebuilds
	 * at page 0 with the scroll reset to 0.
	 */
	public void firstPage(){
		if(mState ==  STATE_DRAG || mState ==  STATE_FLING){
			mState = STATE_NONE;
			mScroller.abortAnimation();
			if(mCurView!=null){
				scrollTo(mCurView.getLeft(),0);
				mAdapter.onDragOver(mCurView);
			}
			if (mIsSlidTop) {
				mIsSlidTop = false;
				mSlidTop.layout(getScrollX(), -getHeight(), getScrollX() + getWidth(), 0);
			}
			
			if(mIsSlidRight){
				mIsSlidRight = false;
				mSlidRight.layout(getScrollX()+getWidth(), 0, getScrollX()+getWidth()+getWidth(), getHeight());
			}
			 checkTitle();
		}
		if (mAdapter.getCount() == 0 || mCurIndex == 0)
			return;
		
		removeAllViews();
		mRightView = null;
		mLeftView = null;
		mCurView = null;
		scrollTo(0, 0);
		mAdapter.onMoveDrag(1, 0);

		mCurIndex = 0;
		mCurView = mAdapter.getView(this, 0);
		if(mCurView!=null){
			addChild(mCurView, 0);
			mAdapter.setPrimaryItem(this, 0, mCurView);
		}
		
		checkTitle();
		postInvalidate();
	}
	
	/**
	 * Inserting at index 0 keeps pages below the title and panels, which are added later, in
	 * drawing order. The child is measured to the pager's exact size and placed at the given left
	 * edge.
	 */
	private void addChild(View view, int left) {
		addView(view, 0);
		int width = getWidth();
		int height = getHeight();
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(left, 0, width + left, height);
	}

	/**
	 * Releases the velocity tracker, so the next touch-down obtains a fresh one.
	 */
	private void endDrag() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * The panel's bottom edge follows the finger plus half the handle size, capped at the pager
	 * height: with y at 300 and a handle of 80, the bottom lands at 340.
	 */
	private void performSlidTop(float y) {
		int offset = (int) y + mHandleSizeTop / 2;
		if (offset > getHeight()) {
			offset = getHeight();
		}
		mSlidTop.layout(getScrollX(), offset - getHeight(), getScrollX() + getWidth(), offset);
		postInvalidate();
	}

	/**
	 * An upward fling, or a slow release in the upper half, closes the panel; anything else opens
	 * it. The Scroller animates the panel's bottom edge in y, which computeScroll reads through
	 * getCurrY.
	 */
	private void startSlidTop(float y) {
		mState = STATE_FLING;
		int speed = 0;
		if (mVelocityTracker != null) {
			mVelocityTracker.computeCurrentVelocity(1000, 600);
			speed = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(speed) < 30) {
				speed = 0;
			}
		}
		boolean backMiddle = false;
		if (Math.abs(speed) != 0) {
			if (speed < 0)
				backMiddle = true;
		} else {
			if (y < getHeight() / 2) {
				backMiddle = true;
			}
		}

		int startY = mSlidTop.getBottom();
		int dy;
		if (backMiddle) {
			dy = -startY;
			mIsExpandTop = false;
			mShadeAlpha = 120;
			mHandler.sendEmptyMessageDelayed(10001, 0);
		} else {
			dy = getHeight() - startY;
			mIsExpandTop = true;
		}
		mScroller.startScroll(0, startY, 0, dy, mFlyTime);
		invalidate();
	}

	/**
	 * The panel's left edge sits at the finger minus half the handle size, no further left than 0,
	 * measured from the current scroll position.
	 */
	private void performSlidRight(float x) {
		int offset = (int) x - mHandleSizeRight / 2;
		if (offset < 0) {
			offset = 0;
		}
		mSlidRight.layout(getScrollX() + offset, 0, getScrollX() + offset + getWidth(), getHeight());
		postInvalidate();
	}

	/**
	 * A leftward fling, or a slow release in the left half, opens the panel by animating its left
	 * edge to 0; anything else closes it by animating to the full width. The Scroller's x is
	 * relative to the scroll position.
	 */
	private void startSlidRight(float x) {
		mState = STATE_FLING;
		int speed = 0;
		if (mVelocityTracker != null) {
			mVelocityTracker.computeCurrentVelocity(1000, 600);
			speed = (int) mVelocityTracker.getXVelocity();
			if (Math.abs(speed) < 30) {
				speed = 0;
			}
		}
		boolean backMiddle = false;
		if (Math.abs(speed) != 0) {
			if (speed < 0)
				backMiddle = true;
		} else {
			if (x < getWidth() / 2) {
				backMiddle = true;
			}
		}
		int startX = mSlidRight.getLeft() - getScrollX();
		int dx;
		if (backMiddle) {
			dx = -startX;
			mIsExpandRight = true;
		} else {
			dx = getWidth() - startX;
			mIsExpandRight = false;
			mShadeAlpha = 120;
			mHandler.sendEmptyMessageDelayed(10001, 0);
		}
		mScroller.startScroll(startX, 0, dx, 0, mFlyTime);
		invalidate();
	}

	/**
	 * The title normally moves with the scroll so that it stays in place on screen. When a
	 * ViewWelcome page is current or on the left, the title instead travels with the page that
	 * follows it. A bottom under 10 means the title has no usable height yet, so it is measured
	 * first.
	 */
	private void checkTitle() {
		if (mTitle == null)
			return;
		if (mTitle.getBottom() < 10) {
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
					getMeasuredWidth(), MeasureSpec.EXACTLY);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					getMeasuredHeight(), MeasureSpec.AT_MOST);
			mTitle.measure(widthMeasureSpec, heightMeasureSpec);
		}
		int titleOffset = getScrollX();
		if (mLeftView != null && (mLeftView instanceof ViewWelcome)) {
			titleOffset = Math.max(getScrollX(), mCurView.getLeft());
		} else if (mCurView != null && mCurView instanceof ViewWelcome) {
			if (mRightView == null) {
				titleOffset = mCurView.getRight() > 0 ? mCurView.getRight() + 15: 4000;
			} else {
				titleOffset = mRightView.getLeft();
			}
		}
		mTitle.layout(titleOffset, 0, titleOffset + getWidth(),
				mTitle.getMeasuredHeight());
	}

	public boolean isExpand(){
		return mIsExpandTop || mIsExpandRight;
	}
	
	/**
	 * scope 0 opens the top panel and any other value opens the right one, each animated from
	 * closed to open while the shade fades in. The call does nothing unless the pager is idle and
	 * the top panel is closed.
	 */
	public void showSlidView(int scope) {
		if(mIsExpandTop || mState != STATE_NONE)
			return;
		mState = STATE_FLING;
		if(scope == 0){
			mIsSlidTop = true;
			mIsExpandTop = true;
			mSlidTop.setData(0, 0, null);
			mScroller.startScroll(0,0, 0, getHeight(), mFlyTime);
		}else{
			mIsSlidRight = true;
			mIsExpandRight = true;
			mSlidRight.setData(0, 0, null);
			mScroller.startScroll(getWidth(), 0, -getWidth(), 0, mFlyTime);
		}
		mShadeAlpha = 0;
		mHandler.sendEmptyMessageDelayed(10000, 0);
		postInvalidate();
	}

	/**
	 * Closes whichever panel is open, checking the top one first, and starts the shade fade-out
	 * from 120.
	 */
	public void hideSlidView() {
		if(!mIsExpandTop && !mIsExpandRight)
			return;
		mState = STATE_FLING;
		
		if(mIsExpandTop){
			mIsSlidTop = true;
			mIsExpandTop = false;
			mScroller.startScroll(0, getHeight(), 0, -getHeight(), mFlyTime);
		}else{
			mIsSlidRight = true;
			mIsExpandRight = false;
			mScroller.startScroll(0, 0, getWidth(), 0, mFlyTime);
		}
		mShadeAlpha = 120;
		mHandler.sendEmptyMessageDelayed(10001, 0);
		postInvalidate();
	}
	
	/**
	 * Runs each frame only during FLING, and handles either the top panel, the right panel or the
	 * page scroll. When the Scroller finishes, the state returns to NONE and the parent may
	 * intercept touches again.
	 */
	@Override
	public void computeScroll() {
		if(mState != STATE_FLING)
			return;
		if(mIsSlidTop){
			if(mScroller.computeScrollOffset()){
				mSlidTop.layout(getScrollX(), mScroller.getCurrY()-getHeight(), getScrollX()+getWidth(), mScroller.getCurrY());
				postInvalidate();
			}else if(mState == STATE_FLING){
				if(mIsExpandTop){
					mSlidTop.bringToFront();
				}
				mIsSlidTop = false;
				mState = STATE_NONE;
				mCanDrag = false;
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return;	
		}
		if(mIsSlidRight){
			if(mScroller.computeScrollOffset()){
				mSlidRight.layout(mScroller.getCurrX()+getScrollX(), 0, mScroller.getCurrX()+getScrollX()+getWidth(), getHeight());
				postInvalidate();
			}else if(mState == STATE_FLING){
				// A closed right panel collapses to zero size. An open panel is brought to the
				// front so it draws above the pages.
				if(!mIsExpandRight){
					mSlidRight.layout(0, 0, 0, 0);
				}else{
					mSlidRight.bringToFront();
				}
				mIsSlidRight = false;
				mState = STATE_NONE;
				mCanDrag = false;
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			return;	
		}
		
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			mAdapter.onMoveDrag(mCurIndex, (mScroller.getCurrX() - mCurView.getLeft()) * 100 / getWidth());
			checkTitle();
			postInvalidate();
		}else if (mState == STATE_FLING && mCanDrag) {
			mState = STATE_NONE;
			mCanDrag = false;
			if (mRightView != null) {
				removeView(mRightView);
				mRightView = null;
			}
			if (mLeftView != null) {
				removeView(mLeftView);
				mLeftView = null;
			}
			mAdapter.onDragOver(mCurView);
			autoFlip();
		}
	}

	private int  mFilpCount;
	
	/**
	 * Each nonzero count starts one more page turn, and computeScroll calls this method again when
	 * that fling ends. A positive count goes forward and a negative one goes back.
	 */
	private void autoFlip(){
		if(mFilpCount == 0){
			//允许父容器重新拦截触摸事件
			getParent().requestDisallowInterceptTouchEvent(false);
			return;
		}else if(mFilpCount>0){
			mFilpCount--;
			nextPage();
		}else if(mFilpCount<0){
			mFilpCount++;
			perPage();
		}
	}
	
	/**
	 * Tears down the old adapter's children first. It then adds page 0, the title and the panels
	 * in that order, so addChild's index 0 keeps pages underneath.
	 */
	public void setAdapter(ZPagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			removeAllChild();
			scrollTo(0, 0);
		}
		mCurIndex = 0;
		mAdapter = adapter;
		if (mAdapter != null) {
			if (mObserver == null)
				mObserver = new PagerObserver();
			mAdapter.registerDataSetObserver(mObserver);
			if (mAdapter.getCount() > 0) {
				mCurView = mAdapter.getView(this, 0);
				if(mCurView!=null){
					addChild(mCurView, 0);
					mAdapter.setPrimaryItem(this, 0, mCurView);
				}
			}
			mTitle = mAdapter.getTitle();
			if (mTitle != null) {
				addView(mTitle);
				mTitle.setOnTitleClickListener(mTitleClickListener);
			}
			mSlidTop = mAdapter.getSlidViewTop();
			if (mSlidTop != null) {
				addView(mSlidTop);
				mHandleSizeTop = mAdapter.getSlidHandleSizeTop();
			}
			
			mSlidRight = mAdapter.getSlidViewRight();
			if(mSlidRight != null){
				addView(mSlidRight);
				mHandleSizeRight = mAdapter.getSlidHandleSizeRight();
			}
			checkTitle();
			postInvalidate();
		}
		if (mAdapter != null)
			mAdapter.onMoveDrag(0, 0);
	}

	private ZTextView.OnTitleClickListener mTitleClickListener = new ZTextView.OnTitleClickListener() {
		@Override
		public void onClick(int index) {
			goPage(index);
		}
	};

	private void slidTopView() {
		mIsSlidTop = true;
		mSlidTop.layout(getScrollX(), mHandleSizeTop - mSlidTop.getMeasuredHeight(), getScrollX()+getWidth(), mHandleSizeTop);
		mSlidTop.setData(0, 0, null);
		if(!mIsExpandTop){
			mShadeAlpha = 0;
			mHandler.sendEmptyMessageDelayed(10000, 0);
		}else{
			mShadeAlpha = 120;
		}
		invalidate();
	}

	private void slidRightView() {
		mIsSlidRight = true;
		mSlidRight.layout(getScrollX()+getWidth()-mHandleSizeRight, 0, getScrollX()+getWidth()*2-mHandleSizeRight, getHeight());
		mSlidRight.setData(0, 0, null);
		if(!mIsExpandRight){
			mShadeAlpha = 0;
			mHandler.sendEmptyMessageDelayed(10000, 0);
		}else{
			mShadeAlpha = 120;
		}
		invalidate();
	}
	
	public void setFlyTime(int time) {
		this.mFlyTime = time;
	}

	public int getCurIndex() {
		return this.mCurIndex;
	}
	
	public View getCurView(){
		return mCurView;
	}

	public void setDragable(boolean isDragable) {
		this.mDragable = isDragable;
	}

	public boolean isDragable() {
		return this.mDragable;
	}

	/**
	 * An empty data set clears every page and resets the index and scroll. Otherwise the index is
	 * clamped into range and the current page is rebuilt at the current scroll. Neighbours are
	 * rebuilt only when they existed and a drag or fling is in progress.
	 */
	void dataSetChanged() {
		if (mAdapter.getCount() == 0) {
			removeAllViews();
			mRightView = null;
			mLeftView = null;
			mCurView = null;
			mCurIndex = 0;
			scrollTo(0, 0);
			mAdapter.onMoveDrag(0, 0);
			checkTitle();
			return;
		}
		if (mCurIndex < 0) {
			mCurIndex = 0;
		} else if(mCurIndex >= mAdapter.getCount()){
			mCurIndex = mAdapter.getCount() - 1;
		}
		removeView(mCurView);
		mCurView = mAdapter.getView(this, mCurIndex);
		if(mCurView!=null){
			addChild(mCurView, getScrollX());
			mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
		}

		if (mState == STATE_NONE) {
			postInvalidate();
			return;
		}

		if (mLeftView != null) {
			removeView(mLeftView);
			if (mCurIndex > 0) {
				mLeftView = mAdapter.getView(this, mCurIndex - 1);
				if (mLeftView != null){
					addChild(mLeftView, mCurView.getLeft() - mCurView.getMeasuredWidth() - 15);
				}
			} else {
				mLeftView = null;
			}
		}

		if (mRightView != null) {
			removeView(mRightView);
			if (mCurIndex < mAdapter.getCount() - 1) {
				mRightView = mAdapter.getView(this, mCurIndex + 1);
				if (mRightView != null)
					addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth() + 15);
			} else {
				mRightView = null;
			}
		}
		postInvalidate();
	}

	private PagerObserver mObserver;

	/**
	 * Forwards both change and invalidation notices to dataSetChanged, which rebuilds the pages
	 * from the adapter.
	 */
	private class PagerObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}

	}
}
