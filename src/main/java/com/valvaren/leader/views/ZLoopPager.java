/*
 * onTouch moves a gesture through three states: idle; dragging, where performDrag scrolls with the
 * finger and attaches the neighbour on the side being revealed; and flinging, where startFling
 * picks the target page, shifts the left, current and right references and starts the Scroller.
 * computeScroll then drives the Scroller until it detaches the neighbours and returns to idle. The
 * adapter hears of these phases through onTouch, onStartDrag, onMoveDrag with a percent of the
 * width, onDragOver and setPrimaryItem. setCurView, nextPage, firstPage, setAdapter and data
 * changes from the registered observer rebuild the children directly.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal looping pager, the sideways twin of ZLoopPagerVertical. It holds at most three
 * children: the current page, the page to its left (mLeftView, index - 1) and the page to its
 * right (mRightView, index + 1). Pages keep their own left and are moved by scrollX. mCurIndex is
 * not bounded here, so paging never ends; getCurIndex wraps it into the adapter's range.
 */
public class ZLoopPager extends ViewGroup {
    public static final int STATE_NONE = 0; //没有拖拽
    public static final int STATE_DRAG = 1; //拖拽
    public static final int STATE_FLING = 2; //动画中

    private int mCurIndex;
    private boolean mIsFirstLayout = true;

    private Scroller mScroller;
    private ViewConfiguration mConfig;
    /**
     * mDownX and mDownY are where the gesture started, and mBaseX is the scrollX at that moment,
     * so a drag scrolls relative to it.
     */
    private float mDownX;
    private float mDownY;
    private int mBaseX;
    private VelocityTracker mVelocityTracker;
    private int mState;

    /**
     * Cleared when a gesture turns vertical or a fling ends; a MOVE or UP with it cleared is not
     * handled.
     */
    private boolean mCanDrag;
    private boolean mCanDragWith1Page = true;

    private View mCurView;
    private View mRightView;
    private View mLeftView;

    private ZLoopAdapter mAdapter;
    private PagerObserver mObserver;

    public ZLoopPager(Context context) {
        super(context);
        init(context);
    }

    public ZLoopPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // setFriction is only called on API levels that provide it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mScroller.setFriction(0.0f);
        }
        mConfig = ViewConfiguration.get(context);
        setWillNotDraw(true);
    }

    /**
     * false: with a single page the pager does not follow the finger, so the same page is not
     * shown twice side by side.
     */
    public void setCanDragWith1Page(boolean canDrag) {
        mCanDragWith1Page = canDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager's size comes from its specs alone (0 where a spec is UNSPECIFIED), and every
        // child is forced to exactly that size.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int measureSpecWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.forceLayout();
            child.measure(measureSpecWidth, measureSpecHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int measureSpecWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

        // The first layout pins the current page at the origin; later ones keep each child's left.
        if (mIsFirstLayout) {
            mIsFirstLayout = false;
            if (mCurView != null) {
                mCurView.layout(0, 0, mCurView.getMeasuredWidth(), mCurView.getMeasuredHeight());
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Each child is remeasured to the current size but keeps the left that addChild gave
            // it, since pages move by scrolling rather than by relayout.
            child.measure(measureSpecWidth, measureSpecHeight);
            child.layout(child.getLeft(), 0, child.getLeft() + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = this.onTouch(event, true);
        if (result) {
            // Once the pager claims a gesture its parent is barred from intercepting;
            // computeScroll lifts the bar when the fling settles.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return result;
    }

    private boolean onTouch(MotionEvent event, boolean isIntercept) {
        // Nothing is handled without pages or with a second finger down.
        if (mAdapter == null || mAdapter.getCount() == 0 || event.getPointerCount() > 1) {
            return false;
        }
        if (!mCanDragWith1Page && mAdapter.getCount() == 1) {
            return false;
        }
        if (mState == STATE_FLING) {
            // A DOWN during a fling stops the animation where it is, reports that position and
            // then falls through as a fresh DOWN, so mBaseX picks up the mid-animation scroll and
            // the finger catches the page. Any other event while flinging is swallowed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mScroller.abortAnimation();
                this.scrollTo(mScroller.getCurrX(), 0);
                mAdapter.onMoveDrag(mCurIndex, 100 * (mScroller.getCurrX() - mCurView.getLeft()) / getWidth());
                mState = STATE_NONE;
                mAdapter.onDragOver(mCurView);
            } else {
                return true;
            }
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that arrives while a drag is under way keeps the old start point.
                if (mState != STATE_DRAG) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mBaseX = this.getScrollX();
                    mCanDrag = true;
                    // The adapter's onTouch is called only on the intercept pass.
                    if (isIntercept) {
                        mAdapter.onTouch();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mCanDrag) {
                    return false;
                }
                float x = event.getX();
                int absDx = Math.abs((int) (x - mDownX));
                int absDy = Math.abs((int) (event.getY() - mDownY));

                if (mState == STATE_NONE) {
                    // A sideways drag needs the horizontal distance to dominate and exceed two
                    // touch slops; vertical travel beyond three slops leaves the gesture to the
                    // parent (a list scrolling) until the next DOWN.
                    if (absDx > absDy && absDx > mConfig.getScaledTouchSlop() * 2) {
                        mState = STATE_DRAG;
                        mAdapter.onStartDrag(mCurView);
                    } else if (absDy > mConfig.getScaledTouchSlop() * 3) { //竖直方向滑
                        mCanDrag = false;
                        break;
                    }
                }

                if (mState == STATE_DRAG) {
                    performDrag(x);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onDragOver is reported on every UP or CANCEL that gets this far, even when no
                // drag started.
                mAdapter.onDragOver(mCurView);
                if (!mCanDrag) {
                    return false;
                }
                if (mState == STATE_DRAG) {
                    // A drag always ends in a fling, which either turns the page or springs back.
                    startFling(event.getX(), true);
                    endDrag();
                }
                break;
        }

        // On the intercept pass the gesture is taken from the children only once a drag or fling
        // is under way; as onTouchEvent the pager keeps every event not rejected above.
        if (isIntercept) {
            return mState == STATE_DRAG || mState == STATE_FLING;
        }
        return true;
    }

    //direction:0表示直接回到初始位置
    //-1表示向左一页,1表示向右一页
    private void startFling(float x, boolean isCheckVelocity) {
        mState = STATE_FLING;
        int direction;
        int velocity = 0;
        // Velocity is in px per second capped at 600 either way; under 30 counts as none, leaving
        // the choice to distance.
        if (mVelocityTracker != null && isCheckVelocity) {
            mVelocityTracker.computeCurrentVelocity(1000, 600.0f);
            velocity = (int) mVelocityTracker.getXVelocity();
            if (Math.abs(velocity) < 30) {
                velocity = 0;
            }
        }

        // Finger ended left of the start: a slow release turns the page past half a page, a fast
        // one whenever it was moving left. Mirrored for the right.
        if (x < mDownX) {
            if (velocity == 0) {
                // On a 1080 px wide pager, a slow release 200 px left of the start gives 200 <
                // 540, so direction 0 and the page springs back; 600 px gives direction 1.
                direction = (mDownX - x < getWidth() / 2) ? 0 : 1;
            } else {
                direction = velocity < 0 ? 1 : 0;
            }
        } else {
            if (velocity == 0) {
                direction = (x - mDownX < getWidth() / 2) ? 0 : -1;
            } else {
                direction = velocity > 0 ? -1 : 0;
            }
        }

        // Turning right: the old left page is detached, the current one becomes the left neighbour
        // and the right one becomes current; the right slot is filled again on the next drag.
        // Direction -1 mirrors this.
        if (direction == 1) {
            if (mLeftView != null) {
                this.removeView(mLeftView);
            }
            mLeftView = mCurView;
            mCurView = mRightView;
            mRightView = null;
        } else if (direction == -1) {
            if (mRightView != null) {
                this.removeView(mRightView);
            }
            mRightView = mCurView;
            mCurView = mLeftView;
            mLeftView = null;
        }

        mCurIndex += direction;

        // No neighbour was attached on the side being turned to, so the target page is fetched and
        // placed at the current scroll, replacing all children, and shows at once without
        // animating.
        if (mCurView == null) {
            mCurView = mAdapter.getView(this, mCurIndex);
            this.removeAllViews();
            addChild(mCurView, this.getScrollX());
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
            this.invalidate();
        } else {
            // Animates scrollX to the new current page's left over 200 ms.
            mScroller.startScroll(this.getScrollX(), 0, mCurView.getLeft() - this.getScrollX(), 0, 200);
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
            invalidate();
        }
    }

    private void performDrag(float x) {
        // A positive offset means the finger moved left, so the page on the right is needed.
        int offset = (int) (mDownX - x);
        if (offset > 0) {
            if (mRightView == null) {
                mRightView = mAdapter.getView(this, mCurIndex + 1);
                if (mRightView != null) {
                    // Neighbours sit one page width beside the current page's left, so scrolling
                    // reveals them.
                    addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth());
                }
            }
        } else if (offset < 0) {
            if (mLeftView == null) {
                mLeftView = mAdapter.getView(this, mCurIndex - 1);
                if (mLeftView != null) {
                    addChild(mLeftView, mCurView.getLeft() - mCurView.getMeasuredWidth());
                }
            }
        }

        // With mBaseX 0, a finger that went down at 800 and is now at 500 gives offset 300,
        // scrollX 300, and 100 × 300 / 1080 = 27 percent reported, by integer division.
        this.scrollTo(mBaseX + offset, 0);
        mAdapter.onMoveDrag(mCurIndex, 100 * offset / getWidth());
        this.invalidate();
    }

    /**
     * Calls without an adapter, and out-of-range or unchanged indexes, are ignored. The new page is placed at the current scroll,
     * so it shows without scrolling.
     */
    public void setCurView(int index) {
        // The index is compared with mCurIndex unwrapped. Neighbours are dropped and fetched again
        // on the next drag.
        if (mAdapter == null || index < 0 || index >= mAdapter.getCount() || index == mCurIndex) {
            return;
        }
        removeAllViews();
        mLeftView = mRightView = null;
        mCurIndex = index;
        mCurView = mAdapter.getView(this, mCurIndex);
        addChild(mCurView, this.getScrollX());
        mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
    }

    /** Slides one page to the right, as a slow release past half a page would. */
    public void nextPage() {
        if (mState == STATE_DRAG || mState == STATE_FLING) {
            return;
        }
        if (mRightView == null) {
            mRightView = mAdapter.getView(this, mCurIndex + 1);
            if (mRightView != null) {
                addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth());
            }
        }
        mCanDrag = true;
        // The made-up release point lies 10 px more than half a width left of mDownX; with no
        // velocity check, mDownX - x = 10 + width / 2 is never below half a width, so startFling
        // always picks direction 1.
        startFling(mDownX - 10 - getWidth() / 2, false);
        mAdapter.onStartDrag(mCurView);
    }

    /** Stops any drag or fling in place, then jumps to page 0 with the scroll reset. */
    public void firstPage() {
        if (mState == STATE_DRAG || mState == STATE_FLING) {
            // An interrupted drag or fling is first settled on the current page, so the adapter
            // sees it end before the jump.
            mState = STATE_NONE;
            mScroller.abortAnimation();
            if (mCurView != null) {
                this.scrollTo(mCurView.getLeft(), 0);
                mAdapter.onDragOver(mCurView);
            }
        }
        // mCurIndex is compared unwrapped, so an index of 5 with 5 pages, which shows page 0,
        // still rebuilds.
        if (mAdapter.getCount() == 0 || mCurIndex == 0) {
            return;
        }

        this.removeAllViews();
        mLeftView = mRightView = null;
        this.scrollTo(0, 0);
        mAdapter.onMoveDrag(0, 0);
        mCurIndex = 0;
        mCurView = mAdapter.getView(this, mCurIndex);
        if (mCurView != null) {
            addChild(mCurView, 0);
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
        }
        postInvalidate();
    }

    private void addChild(View view, int left) {
        // Added at index 0, so later children draw above it; it is measured and laid out at once
        // because onLayout after the first pass only keeps the left set here.
        this.addView(view, 0);
        int width = this.getWidth();
        int height = this.getHeight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(left, 0, left + width, height);
    }

    private void endDrag() {
        if (mVelocityTracker != null) {
            // Recycled after a drag's fling; the next touch event obtains a new tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Only a fling scrolls here; drags scroll in performDrag.
        if (mState != STATE_FLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Progress is the scroll's distance from the target page as a percent of the width, so
            // it runs toward 0 as the animation lands.
            mAdapter.onMoveDrag(mCurIndex, 100 * (mScroller.getCurrX() - mCurView.getLeft()) / getWidth());
            postInvalidate();
        } else {
            // When the fling ends only the current page stays attached.
            mState = STATE_NONE;
            mCanDrag = false;
            if (mRightView != null) {
                this.removeView(mRightView);
                mRightView = null;
            }
            if (mLeftView != null) {
                this.removeView(mLeftView);
                mLeftView = null;
            }
            mAdapter.onDragOver(mCurView);
            // Lets the parent intercept again, pairing with the bar set when the gesture was
            // claimed.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    public void setAdapter(ZLoopAdapter adapter) {
        // The old adapter is detached and gets a final onMoveDrag(0, 0) as the pager empties; a
        // single observer instance is reused across adapters.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mRightView = mLeftView = mCurView = null;
            this.removeAllViews();
            this.scrollTo(0, 0);
            mAdapter.onMoveDrag(0, 0);
        }

        // The index restarts at 0 for every adapter, including null.
        mCurIndex = 0;
        mAdapter = adapter;
        if (mAdapter != null) {
            if (mObserver == null) {
                mObserver = new PagerObserver();
            }
            mAdapter.registerDataSetObserver(mObserver);
            if (mAdapter.getCount() > 0) {
                mCurView = mAdapter.getView(this, 0);
                if (mCurView != null) {
                    addChild(mCurView, 0);
                    mAdapter.setPrimaryItem(this, 0, mCurView);
                }
            }
            postInvalidate();
        }
    }

    public int getCurIndex() {
        if (mAdapter.getCount() == 0) {
            return 0;
        }
        // Wraps into [0, count): with count 5, -1 gives 4 and 7 gives 2.
        int index = mCurIndex % mAdapter.getCount();
        // Java's % keeps the sign of mCurIndex, hence the correction for negatives.
        if (index < 0) {
            index += mAdapter.getCount();
        }
        return index;
    }

    void dataSetChanged() {
        // An emptied adapter clears every page and resets index and scroll.
        if (mAdapter.getCount() == 0) {
            removeAllViews();
            mRightView = mLeftView = mCurView = null;
            mCurIndex = 0;
            this.scrollTo(0, 0);
            mAdapter.onMoveDrag(0, 0);
            return;
        }

        // The current page is rebuilt at the present scroll; neighbours only while they are shown.
        removeView(mCurView);
        mCurView = mAdapter.getView(this, mCurIndex);
        if (mCurView != null) {
            addChild(mCurView, this.getScrollX());
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
        }

        if (mState == STATE_NONE) {
            this.postInvalidate();
            return;
        }

        // Neighbours are fetched again for the same indexes and placed beside the rebuilt current
        // page.
        if (mLeftView != null) {
            removeView(mLeftView);
            mLeftView = mAdapter.getView(this, mCurIndex - 1);
            if (mLeftView != null) {
                addChild(mLeftView, mCurView.getLeft() - mCurView.getMeasuredWidth());
            }
        }

        if (mRightView != null) {
            removeView(mRightView);
            mRightView = mAdapter.getView(this, mCurIndex + 1);
            if (mRightView != null) {
                addChild(mRightView, mCurView.getLeft() + mCurView.getMeasuredWidth());
            }
        }
        postInvalidate();
    }

    /**
     * Both a change and an invalidation from the adapter lead to the same rebuild.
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
