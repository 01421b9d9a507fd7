// Stand-in for QBadgeView (q.rorbin.badgeview.QBadgeView): a text badge placed over its target
// (a ViewGroup) at the badge gravity. Setting text shows it, hide() removes the text and hides it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {
    private String mBadgeText;
    private int mGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    @Override
    public Badge setBadgeText(String text) {
        mBadgeText = text;
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
        return this;
    }

    @Override
    public String getBadgeText() {
        return mBadgeText;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
            requestLayout();
        }
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        int px = (int) (isDpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                getResources().getDisplayMetrics()) : padding);
        setPadding(px, px, px, px);
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        setBackground(drawable);
        return this;
    }

    /**
     * A target that is not a ViewGroup leaves the badge detached here; the library wraps target
     * and badge in a container inside the target's parent.
     */
    @Override
    public Badge bindTarget(View view) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        }
        return this;
    }

    /**
     * The animate flag is ignored here; the library can animate the hiding.
     */
    @Override
    public void hide(boolean animate) {
        setBadgeText(null);
    }
}
