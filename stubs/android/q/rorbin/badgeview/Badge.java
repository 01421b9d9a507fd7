// Stand-in for QBadgeView (q.rorbin.badgeview.Badge): a badge bound to a target view.
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface Badge {
    Badge setBadgeText(String text);

    String getBadgeText();

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeGravity(int gravity);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackground(Drawable drawable);

    Badge bindTarget(View view);

    void hide(boolean animate);
}
