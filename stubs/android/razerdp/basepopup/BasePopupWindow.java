// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow): the content view made by
// onCreateContentView() is shown at the popup gravity inside a full-screen
// android.widget.PopupWindow whose background dims the page. A tap beside the content dismisses
// it when outSideDismiss is on; back dismisses it when backPressEnable is on. With
// outSideTouchable on, the window covers only the content and touches beside it reach the page.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The constructor calls onCreateContentView() before a subclass's own fields are initialised,
 * gives the result wrap-content layout params when it has none, makes it clickable so taps on it
 * never reach the frame's dismiss check, and adds it to the frame for the popup's whole life.
 * showPopupWindow() reads the gravity, background and touch and back flags only when it runs, so
 * changing them while shown takes effect at the next show. A dismiss Animation wins over a dismiss
 * Animator, and the window closes when it ends; mDismissing ignores further dismiss calls until
 * then.
 */
public abstract class BasePopupWindow {
    private final Context mContext;
    private final FrameLayout mRoot;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private int mPopupGravity = Gravity.CENTER;
    private boolean mOutSideDismiss = true;
    private boolean mOutSideTouchable;
    private boolean mBackPressEnable = true;
    private Drawable mBackground = new ColorDrawable(Color.parseColor("#8f000000"));
    private boolean mDismissing;

    public BasePopupWindow(Context context) {
        mContext = context;
        mRoot = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mOutSideDismiss) {
                    Rect content = new Rect();
                    mContentView.getHitRect(content);
                    if (!content.contains((int) event.getX(), (int) event.getY())) {
                        dismiss();
                    }
                }
                return true;
            }
        };
        mContentView = onCreateContentView();
        if (mContentView.getLayoutParams() == null) {
            mContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mContentView.setClickable(true);
        mRoot.addView(mContentView);
        mPopupWindow = new PopupWindow(mRoot);
        mPopupWindow.setBackgroundDrawable(null);
    }

    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, mRoot, false);
    }

    public <T extends View> T findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public int getPopupGravity() {
        return mPopupGravity;
    }

    public void setPopupGravity(int gravity) {
        mPopupGravity = gravity;
    }

    public boolean isOutSideDismiss() {
        return mOutSideDismiss;
    }

    public void setOutSideDismiss(boolean outSideDismiss) {
        mOutSideDismiss = outSideDismiss;
    }

    public boolean isOutSideTouchable() {
        return mOutSideTouchable;
    }

    public void setOutSideTouchable(boolean outSideTouchable) {
        mOutSideTouchable = outSideTouchable;
    }

    public boolean isBackPressEnable() {
        return mBackPressEnable;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        mBackPressEnable = backPressEnable;
    }

    public int getWidth() {
        return mContentView.getLayoutParams().width;
    }

    public void setWidth(int width) {
        mContentView.getLayoutParams().width = width;
        mContentView.requestLayout();
    }

    /** A drawable resource as the page background; 0 leaves the page undimmed. */
    public void setBackground(int drawableId) {
        mBackground = drawableId == 0 ? null : mContext.getResources().getDrawable(drawableId, mContext.getTheme());
    }

    public int getBackgroundColor() {
        return mBackground instanceof ColorDrawable ? ((ColorDrawable) mBackground).getColor() : Color.TRANSPARENT;
    }

    public void setBackgroundColor(int color) {
        mBackground = new ColorDrawable(color);
    }

    public void setClipChildren(boolean clipChildren) {
        mRoot.setClipChildren(clipChildren);
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    protected Animator onCreateShowAnimator() {
        return null;
    }

    protected Animator onCreateDismissAnimator() {
        return null;
    }

    /** Moves from start to end, each a fraction of the popup's height, over the given time. */
    protected Animation getTranslateVerticalAnimation(float start, float end, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    public void showPopupWindow() {
        if (mPopupWindow.isShowing()) {
            return;
        }
        mDismissing = false;
        ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity = mPopupGravity;
        int size = mOutSideTouchable ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        mPopupWindow.setWidth(mOutSideTouchable && getWidth() > 0 ? getWidth() : size);
        mPopupWindow.setHeight(size);
        mRoot.setBackground(mOutSideTouchable ? null : mBackground);
        mPopupWindow.setFocusable(mBackPressEnable);
        mPopupWindow.setOutsideTouchable(mOutSideTouchable && mOutSideDismiss);
        mPopupWindow.showAtLocation(activityOf(mContext).getWindow().getDecorView(),
                mOutSideTouchable ? mPopupGravity : Gravity.NO_GRAVITY, 0, 0);
        Animation animation = onCreateShowAnimation();
        Animator animator = animation == null ? onCreateShowAnimator() : null;
        if (animation != null) {
            mContentView.startAnimation(animation);
        } else if (animator != null) {
            animator.setTarget(mContentView);
            animator.start();
        }
    }

    public void dismiss() {
        if (!mPopupWindow.isShowing() || mDismissing) {
            return;
        }
        Animation animation = onCreateDismissAnimation();
        Animator animator = animation == null ? onCreateDismissAnimator() : null;
        if (animation != null) {
            mDismissing = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    mPopupWindow.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            mContentView.startAnimation(animation);
        } else if (animator != null) {
            mDismissing = true;
            animator.setTarget(mContentView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    mPopupWindow.dismiss();
                }
            });
            animator.start();
        } else {
            mPopupWindow.dismiss();
        }
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
