/*
 * Pages through adapter-supplied views vertically by scrolling the container, not by moving the
 * children. It keeps the current page as a child and, when needed, the page above and the page
 * below. Touch events go through onTouch, which either starts a vertical drag or gives up a
 * horizontal gesture. performDrag scrolls and lazily adds the neighbor being revealed, startFling
 * picks the target page on release and starts the Scroller, and computeScroll steps the animation
 * and drops the neighbors when it ends. Drags and nextPage do not bound the page index, so getView
 * receives raw indices and getCurIndex wraps them into range.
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

public class ZLoopPagerVertical extends ViewGroup {
    public static final int STATE_NONE = 0; //没有拖拽
    public static final int STATE_DRAG = 1; //拖拽
    public static final int STATE_FLING = 2; //动画中

    /**
     * Logical page index; drags can push it below zero or past the adapter count, and getCurIndex
     * maps it back into range.
     */
    private int mCurIndex;
    /**
     * Stays set until the first onLayout, which places only the current page, at top 0.
     */
    private boolean mIsFirstLayout = true;

    private Scroller mScroller;
    private ViewConfiguration mConfig;
    /**
     * Gesture start point, set on ACTION_DOWN; startFling compares the release point with mDownY,
     * and nextPage and perPage reuse it to build a fake release point.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Scroll offset at ACTION_DOWN; performDrag scrolls to this value plus the finger's travel.
     */
    private int mBaseY;
    private VelocityTracker mVelocityTracker;
    private int mState;

    /**
     * Whether the current gesture may still drag; cleared once the gesture turns horizontal and
     * again after each fling finishes.
     */
    private boolean mCanDrag;

    private View mCurView;
    /**
     * Next page, laid out directly below the current one and revealed when the finger moves up.
     */
    private View mRightView;
    /**
     * Previous page, laid out directly above the current one and revealed when the finger moves
     * down.
     */
    private View mLeftView;

    private ZLoopAdapter mAdapter;
    private PagerObserver mObserver;

    public ZLoopPagerVertical(Context context) {
        super(context);
        init(context);
    }

    public ZLoopPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // Scroller.setFriction exists only from API 11 on, so zero friction is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mScroller.setFriction(0.0f);
        }
        mConfig = ViewConfiguration.get(context);

        // The container paints nothing of its own; all drawing is left to the children.
        setWillNotDraw(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers and measures every child to exactly that size, so each
        // page fills the viewport.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int measureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // forceLayout makes each child measure again even when its specs have not changed.
            child.forceLayout();
            child.measure(measureSpecWidth, measureSpecHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = this.getChildCount();
        int width = this.getWidth();
        int height = this.getHeight();
        int measureSpecWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int measureSpecHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // On the first pass only the current page is placed, at top 0, so a page added by addChild
        // before the container had a size gets its real bounds here.
        if (mIsFirstLayout) {
            mIsFirstLayout = false;
            if (mCurView != null) {
                this.mCurView.layout(0, 0, mCurView.getMeasuredWidth(), mCurView.getMeasuredHeight());
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Later passes keep each child's top as addChild set it, so pages stay stacked above
            // and below the current one while their size follows the container.
            child.measure(measureSpecWidth, measureSpecHeight);
            child.layout(0, child.getTop(), child.getMeasuredWidth(), child.getTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event, false);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = this.onTouch(event, true);
        if (result) {
            // Once a drag or fling is claimed, ancestors are told not to intercept; computeScroll
            // lifts this when the fling ends.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return result;
    }

    private boolean onTouch(MotionEvent event, boolean isIntercept) {
        // Nothing happens without pages, and multi-touch events are left alone.
        if (mAdapter == null || mAdapter.getCount() == 0 || event.getPointerCount() > 1) {
            return false;
        }
        // During an animation, a new ACTION_DOWN stops the scroller where it is and returns to
        // STATE_NONE, so the finger can catch the page mid-fling; other events are consumed until
        // the animation ends.
        if (mState == STATE_FLING) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mScroller.abortAnimation();
                this.scrollTo(0, mScroller.getCurrY());
                // Percent of a page between the current top and the frozen scroll, e.g. top 0,
                // currY 540, height 1080 gives 50.
                mAdapter.onMoveDrag(mCurIndex, 100 * (mScroller.getCurrY() - mCurView.getTop()) / getHeight());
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
                // A DOWN that arrives during a drag is ignored, so the gesture's origin and base
                // scroll stay put.
                if (mState != STATE_DRAG) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mBaseY = this.getScrollY();
                    mCanDrag = true;
                    // The adapter's onTouch fires only on the intercept path, so a DOWN seen by
                    // both paths reports once.
                    if (mAdapter != null && isIntercept) {
                        mAdapter.onTouch();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mCanDrag) {
                    return false;
                }

                float x = event.getX();
                float y = event.getY();
                int dx = (int) (x - mDownX);
                int dy = (int) (y - mDownY);
                int absDx = Math.abs(dx);
                int absDy = Math.abs(dy);
                // Thresholds are multiples of the touch slop: with a slop of 8 px, a drag starts
                // after more than 16 px of mostly vertical travel, and the gesture is given up
                // once horizontal travel passes 24 px before any drag has started.
                boolean inHorizontal = absDx > mConfig.getScaledTouchSlop() * 3;

                if (mState == STATE_NONE) {
                    if (absDy > absDx && absDy > mConfig.getScaledTouchSlop() * 2) {
                        mState = STATE_DRAG;
                        if (mAdapter != null) {
                            mAdapter.onStartDrag(mCurView);
                        }
                    } else if (inHorizontal) { //水平方向滑
                        // Giving up makes later MOVE and UP events of this gesture return false.
                        mCanDrag = false;
                        break;
                    }
                }

                if (mState == STATE_DRAG) {
                    performDrag(y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The adapter hears onDragOver on every release, even when no drag started.
                if (mAdapter != null) {
                    mAdapter.onDragOver(mCurView);
                }
                if (!mCanDrag) {
                    return false;
                }

                // Only a real drag flings, and the velocity tracker is recycled only after
                // startFling has read it.
                if (mState == STATE_DRAG) {
                    startFling(event.getY(), true);
                    endDrag();
                }
                break;
        }

        // The intercept path claims the stream only while dragging or flinging; the direct touch
        // path consumes every event that reaches this point.
        if (isIntercept && (mState == STATE_DRAG || mState == STATE_FLING)) {
            return true;
        } else if (isIntercept) {
            return false;
        } else {
            return true;
        }
    }

    //direction:0表示直接回到初始位置
    //-1表示向上,1表示向下
    private void startFling(float y, boolean isCheckVelocity) {
        // The state switches to FLING first, so computeScroll runs the animation started below.
        mState = STATE_FLING;
        int direction = 0;
        int velocity = 0;
        if (mVelocityTracker != null && isCheckVelocity) {
            // Velocity is in px per second, capped at 600, and speeds under 30 count as zero.
            mVelocityTracker.computeCurrentVelocity(1000, 600.0f);
            velocity = (int) mVelocityTracker.getYVelocity();
            if (Math.abs(velocity) < 30) {
                velocity = 0;
            }
        }

        // The finger moved up, toward the next page. Without velocity the page changes only after
        // half a page of travel: with a height of 1080, a travel of 600 is not under 540, so
        // direction becomes 1. With velocity, an upward (negative) speed advances and a downward
        // one snaps back.
        if (y < mDownY) {
            if (Math.abs(velocity) == 0) {
                direction = (mDownY - y < getHeight() / 2) ? 0 : 1;
            } else {
                direction = velocity < 0 ? 1 : 0;
            }
        } else {
            // Mirror case for a downward move, where direction -1 goes back to the previous page.
            if (Math.abs(velocity) == 0) {
                direction = (y - mDownY < getHeight() / 2) ? 0 : -1;
            } else {
                direction = velocity > 0 ? -1 : 0;
            }
        }

        // Moving forward drops the page above, and the old current page becomes the page above;
        // the slot below stays empty until a later drag fills it.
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

        // The index is not clamped here and may leave 0 to count minus 1.
        mCurIndex += direction;

        // If no neighbor was built in that direction, the target page is fetched fresh and placed
        // at the current scroll offset, so it appears without animation.
        if (mCurView == null) {
            mCurView = mAdapter.getView(this, mCurIndex);
            this.removeAllViews();
            addChild(mCurView, this.getScrollY());
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
            this.invalidate();
        } else {
            // Animates from the current scroll to the new current page's top in 200 ms, and
            // computeScroll steps it.
            mScroller.startScroll(0, this.getScrollY(), 0, mCurView.getTop() - this.getScrollY(), 200);
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
            invalidate();
        }
    }

    private void performDrag(float y) {
        // A positive offset means the finger moved up, revealing the page below.
        int offset = (int) (mDownY - y);
        if (offset > 0) {//右边是children0
            // A neighbor is built on the first move toward it, one page height from the current
            // page's top.
            if (mRightView == null) {
                mRightView = mAdapter.getView(this, mCurIndex + 1);
                if (mRightView != null) {
                    addChild(mRightView, mCurView.getTop() + mCurView.getMeasuredHeight());
                }
            }
        } else if (offset < 0) {
            if (mLeftView == null) {
                mLeftView = mAdapter.getView(this, mCurIndex - 1);
                if (mLeftView != null) {
                    addChild(mLeftView, mCurView.getTop() - mCurView.getMeasuredHeight());
                }
            }
        }

        // For example, base 0 and offset 270 on a height of 1080 scroll to 270 and report 25
        // percent.
        this.scrollTo(0, mBaseY + offset);
        mAdapter.onMoveDrag(mCurIndex, 100 * offset / getHeight());
        this.invalidate();
    }

    public void setCurView(int index) {
        // An adapter must be set; out-of-range and unchanged indices are ignored.
        if (index < 0 || index >= mAdapter.getCount() || index == mCurIndex) {
            return;
        }
        removeAllViews();
        mLeftView = mRightView = null;
        mCurIndex = index;
        mCurView = mAdapter.getView(this, mCurIndex);
        // The new page is placed at the current scroll offset, so it fills the viewport with no
        // scroll change.
        addChild(mCurView, this.getScrollY());
        mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
    }

    public void nextPage() {
        if (mState == STATE_DRAG || mState == STATE_FLING) {
            return;
        }

        // Builds the page below if it is missing, then fakes a release past half a page so that
        // startFling picks direction 1 without velocity: a height of 1080 gives a travel of 10 +
        // 540 = 550, which is not under 540.
        if (mRightView == null) {
            mRightView = mAdapter.getView(this, mCurIndex + 1);
            if (mRightView != null) {
                addChild(mRightView, mCurView.getTop() + mCurView.getMeasuredHeight());
            }
        }
        mCanDrag = true;
        startFling(mDownY - 10 - getHeight() / 2, false);
        if (mAdapter != null) {
            // onStartDrag runs after startFling, so it receives the page being moved to.
            mAdapter.onStartDrag(mCurView);
        }

    }

    public void perPage() {
        if (mState == STATE_DRAG || mState == STATE_FLING) {
            return;
        }

        // perPage moves back only from indices above 0, and its mirror fake release yields
        // direction -1.
        if (mCurIndex > 0) {
            if (mLeftView == null) {
                mLeftView = mAdapter.getView(this, mCurIndex - 1);
                if (mLeftView != null) {
                    addChild(mLeftView, mCurView.getTop() - mCurView.getMeasuredHeight());
                }
            }

            mCanDrag = true;
            startFling(mDownY + 10 + getHeight() / 2, false);
            if (mAdapter != null) {
                mAdapter.onStartDrag(mCurView);
            }
        }
    }

    public void firstPage() {
        // A running drag or fling is stopped first and snapped back to the current page's top.
        if (mState == STATE_DRAG || mState == STATE_FLING) {
            mState = STATE_NONE;
            mScroller.abortAnimation();
            if (mCurView != null) {
                this.scrollTo(0, mCurView.getTop());
                mAdapter.onDragOver(mCurView);
            }
        }
        if (mAdapter.getCount() == 0 || mCurIndex == 0) {
            return;
        }

        // Otherwise every child is dropped and page 0 is rebuilt at scroll 0.
        this.removeAllViews();
        mLeftView = mRightView = null;
        mCurView = null;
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

    private void addChild(View view, int top) {
        // Index 0 puts the new page first in drawing order, beneath the existing children.
        this.addView(view, 0);
        int width = this.getWidth();
        int height = this.getHeight();
        // The view is measured and laid out right away at the container's size, so its top is set
        // before onLayout, which keeps that top; before the container is sized this gives
        // zero-size bounds.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, top, width, height + top);
    }

    private void endDrag() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Only a fling animates here; in other states computeScroll does nothing.
        if (mState != STATE_FLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // Each frame scrolls and reports the percent of a page between the scroll and the
            // current page's top, which heads toward 0 as the animation lands.
            this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            mAdapter.onMoveDrag(mCurIndex, 100 * (mScroller.getCurrY() - mCurView.getTop()) / getHeight());
            postInvalidate();
        } else if (mState == STATE_FLING) {
            // When the scroller finishes, the neighbors are removed so only the current page
            // remains, dragging stays off until the next DOWN, and ancestors may intercept again.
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
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    public void setAdapter(ZLoopAdapter adapter) {
        // The old adapter is detached and its page views are dropped before switching.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mRightView = mLeftView = mCurView = null;
            this.removeAllViews();
            this.scrollTo(0, 0);
            mAdapter.onMoveDrag(0, 0);
        }

        // Each adapter starts at page 0, and one observer instance is reused across adapters.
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
        // Wraps the raw index: with 5 pages, -1 gives -1 % 5 = -1, plus 5 = 4, and 7 gives 2.
        int index = mCurIndex % mAdapter.getCount();
        if (index < 0) {
            index += mAdapter.getCount();
        }
        return index;
    }

    public View getCurView() {
        return mCurView;
    }

    /**
     * An empty data set clears all pages and resets the index and the scroll.
     */
    void dataSetChanged() {
        if (mAdapter.getCount() == 0) {
            removeAllViews();
            mRightView = mLeftView = mCurView = null;
            mCurIndex = 0;
            this.scrollTo(0, 0);
            mAdapter.onMoveDrag(0, 0);
            return;
        }

        // The current page is rebuilt at the current scroll offset, so the visible position holds.
        removeView(mCurView);
        mCurView = mAdapter.getView(this, mCurIndex);
        if (mCurView != null) {
            addChild(mCurView, this.getScrollY());
            mAdapter.setPrimaryItem(this, mCurIndex, mCurView);
        }

        // When idle, only the current page is rebuilt; during a drag or fling, each existing
        // neighbor is replaced by a fresh view one page height from the current page.
        if (mState == STATE_NONE) {
            this.postInvalidate();
            return;
        }

        if (mLeftView != null) {
            removeView(mLeftView);
            mLeftView = mAdapter.getView(this, mCurIndex - 1);
            if (mLeftView != null) {
                addChild(mLeftView, mCurView.getTop() - mCurView.getMeasuredHeight());
            }
        }

        if (mRightView != null) {
            removeView(mRightView);
            mRightView = mAdapter.getView(this, mCurIndex + 1);
            if (mRightView != null) {
                addChild(mRightView, mCurView.getTop() + mCurView.getMeasuredHeight());
            }
        }
        postInvalidate();
    }

    /**
     * Routes both change and invalidation callbacks to dataSetChanged.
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
