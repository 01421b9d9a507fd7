// Stand-in for BasePopup's resource class (razerdp.library.R). Its id "message" is Android's own
// android.R.id.message, so a layout marks the view with @android:id/message.
package razerdp.library;

public final class R {
    public static final class id {
        public static final int message = android.R.id.message;
    }
}
