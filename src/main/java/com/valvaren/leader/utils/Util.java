/*
 * Static holder for app-wide flags and settings that other classes read and write. It also has
 * helpers that start activities by class name, keep an object-file cache, use shared preferences,
 * post status-bar notices and give skin values. A static block builds the cache paths with
 * initPath under the JVM temp folder, and every file helper resolves a relative name against
 * PATH_BASE. Activities are started by name through the ACT prefix, so renaming or moving an
 * activity class breaks its launcher without a compile error. Notices are keyed by tag and id, so
 * cancelNotification must get the same author and id that showNotification got.
 */
package com.valvaren.leader.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.umeng.socialize.UMShareAPI;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.obj.RechargeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/** The app's shared state, file cache, skin values and small helpers. */
public class Util {
	/**
	 * Name of the shared preferences file, also used as the notification channel id.
	 */
	private static final String PREFS = "leader";
	private static final String IMG_HOST = "http://203.0.113.10";
	/**
	 * Prefix for activities started by class name; the named class must exist in this package at
	 * run time.
	 */
	private static final String ACT = "com.valvaren.leader.activity.";

	public static final String QR_CODE_HEAD = "http://203.0.113.10:8001/qr?";

	public static boolean mHasNet = true;
	public static boolean mHasLogin;
	public static boolean mIsGuest;
	public static boolean mUseRongIM = true;
	public static boolean mShowNotify = true;
	public static boolean mMyDomainChange;
	public static boolean isAddClubSuccess;
	public static boolean CHANGE_USER;
	public static int mAppId = 1;
	public static int CURRENT_RANGE = 1;
	public static int mScreenH;
	public static String mSkinName;
	public static String mDomainMain = "全部";
	public static String CH_ID;
	public static Drawable mFlashDrawable;
	public static ArrayList<RechargeType> mRechargeTypes;

	public static int VER_CODE;
	public static String VER_URL;
	public static String VER_REMARK;

	/**
	 * Patterns for getDate and for date-only text; they use the device's default time zone and
	 * locale.
	 */
	public static SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat mFormat2 = new SimpleDateFormat("yyyy-MM-dd");

	public static String PATH_BASE, PATH_COOKIE, PATH_USER, PATH_ARTICLES, PATH_NOTES, PATH_DOMAINS,
			PATH_MY_DOMAINS, PATH_AUTHORS, PATH_BLOCKS, PATH_SHOP, PATH_SHOPS, PATH_RECHARGE_TYPES,
			PATH_NEW_DYNAMIC, PATH_FRIEND_COMMENT, PATH_SEARCH_RECORD, PATH_PAPER_SEARCH_RECORD,
			PATH_READ_MUSIC, PATH_KK_UP, PATH_KK_COUPON, PATH_KK_SUMMARY, PATH_CLUB_ADD_LIST,
			PATH_CLUB_UNADD_LIST, mHeadCrop;

	static {
		// Runs at class load so the paths are never null before the app calls initPath with its
		// own folder; anything saved before that call goes under the temp folder.
		initPath(System.getProperty("java.io.tmpdir") + "/leader");
	}

	/** Points every cache file at the folder base (the App sets its own files folder). */
	public static void initPath(String base) {
		// Every cache path is built from base, so calling initPath again moves all of them at
		// once.
		PATH_BASE = base;
		PATH_COOKIE = base + "/cookie";
		PATH_USER = base + "/user";
		PATH_ARTICLES = base + "/articles";
		PATH_NOTES = base + "/notes";
		PATH_DOMAINS = base + "/domains";
		PATH_MY_DOMAINS = base + "/my_domains";
		PATH_AUTHORS = base + "/authors";
		PATH_BLOCKS = base + "/blocks";
		PATH_SHOP = base + "/shop";
		PATH_SHOPS = base + "/shops";
		PATH_RECHARGE_TYPES = base + "/recharge_types";
		PATH_NEW_DYNAMIC = base + "/new_dynamic";
		PATH_FRIEND_COMMENT = base + "/friend_comment";
		PATH_SEARCH_RECORD = base + "/search_record";
		PATH_PAPER_SEARCH_RECORD = base + "/paper_search_record";
		PATH_READ_MUSIC = base + "/music";
		PATH_KK_UP = base + "/kk_up";
		PATH_KK_COUPON = base + "/kk_coupon";
		PATH_KK_SUMMARY = base + "/kk_summary";
		PATH_CLUB_ADD_LIST = base + "/club_add";
		PATH_CLUB_UNADD_LIST = base + "/club_unadd";
		mHeadCrop = base + "/head_crop.jpg";
		// The result of mkdirs is ignored, so a folder that cannot be made only shows up later as
		// a printed error in saveFile.
		openOrCreatDir(base);
	}

	public static void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dp) {
		// Adds 0.5 before truncating so the value rounds to the nearest pixel: 10dp at density
		// 2.75 is 27.5 + 0.5, which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Sets the view's height from a size given for a 360dp wide screen, scaled to this screen. */
	public static void setRealSize(View view, float size) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) return;
		float width = view.getResources().getDisplayMetrics().widthPixels;
		// Size 100 on a 1080-pixel-wide screen gives 100 × 1080 / 360 = 300 pixels. Only the
		// height changes, and a view with no layout params yet is left alone.
		lp.height = (int) (size * width / 360f);
		view.setLayoutParams(lp);
	}

	public static boolean CheckNetwork(Context context) {
		return NetWorkUtil.isNetworkAvailable(context);
	}

	/** A request may start only while the network is up. */
	public static boolean canRequset() {
		return mHasNet;
	}

	/** Sends a guest or a logged-out user to the login page; true when it did. */
	public static boolean needLogin(Context context) {
		// A logged-in guest still counts as not logged in.
		if (mHasLogin && !mIsGuest) return false;
		UserTool.showLogin(context, false);
		return true;
	}

	public static boolean isMobile(String phone) {
		// Matches 11 digits: a 1, then a digit from 3 to 9, then nine more digits. Null never
		// matches.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	public static String getDate(long time) {
		return mFormat.format(new Date(time));
	}

	/** A relative file path of the server made absolute. */
	public static String getRealImgUrl(String url) {
		// Null, and any URL that starts with http or https, is returned unchanged.
		if (url == null || url.startsWith("http")) return url;
		// Exactly one slash is placed between host and path, so "a/b.jpg" and "/a/b.jpg" give the
		// same URL.
		return IMG_HOST + (url.startsWith("/") ? url : "/" + url);
	}

	public static void read(Context context, Article article) {
		Intent intent = new Intent().setClassName(context, ACT + "ReadActivity");
		intent.putExtra("data", article);
		context.startActivity(intent);
	}

	public static void goSearch(Context context, boolean isSearch, boolean isPaper) {
		Intent intent = new Intent().setClassName(context, ACT + "SearchActivity");
		intent.putExtra("isSearch", isSearch);
		intent.putExtra("isPaper", isPaper);
		context.startActivity(intent);
	}

	public static void goRecharge(Context context, boolean isFirst) {
		// Returns without opening recharge when needLogin has sent the user to log in instead.
		if (needLogin(context)) return;
		Intent intent = new Intent().setClassName(context, ACT + "RechargeActivity");
		intent.putExtra("isFirst", isFirst);
		context.startActivity(intent);
	}

	public static void call(Context context, String tel) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/** Hands activity results to the share service (its callbacks come back this way). */
	public static void dealActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}

	public static DataBase getDataBase(Context context) {
		return new DataBase(context);
	}

	// ---- files ----

	public static void openOrCreatDir(String path) {
		// Accepts null because File.getParent returns null for a bare file name.
		if (path != null) new File(path).mkdirs();
	}

	/** A cache file: absolute paths as they are, any other name inside PATH_BASE. */
	private static File cacheFile(String path) {
		File file = new File(path);
		// "/x/y" stays as it is, while "articles" becomes PATH_BASE/articles. The PATH_ fields are
		// already absolute because they start from base.
		return file.isAbsolute() ? file : new File(PATH_BASE, path);
	}

	public static void saveFile(Object obj, String path) {
		try {
			File file = cacheFile(path);
			// Creates the parent folder first, because FileOutputStream fails if it is missing.
			openOrCreatDir(file.getParent());
			try (FileOutputStream fos = new FileOutputStream(file);
					ObjectOutputStream out = new ObjectOutputStream(fos)) {
				// Uses Java serialization, so obj and everything it references must be
				// Serializable. If not, the error is printed and the file, already truncated when
				// it was opened, may be left partly written.
				out.writeObject(obj);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object readObjectFile(String path) {
		File file = cacheFile(path);
		// A missing file returns null without logging, the same value a read error returns.
		if (!file.exists()) return null;
		try {
			try (FileInputStream fis = new FileInputStream(file);
					ObjectInputStream in = new ObjectInputStream(fis)) {
				// The caller casts the result. A file whose class no longer matches the current
				// class fails here and yields null.
				Object obj = in.readObject();
				in.close();
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteFile(String path) {
		// A missing file is ignored, and the result of delete is not checked.
		cacheFile(path).delete();
	}

	// ---- preferences ----

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Keeps the push binding (user and channel ids) or clears it. */
	public static void setBind(Context context, boolean bind, String userId, String channelId) {
		// Saved with apply, which writes to disk asynchronously; readers in the same process see
		// the new values at once.
		prefs(context).edit().putBoolean("bind", bind).putString("userId", userId)
				.putString("channelId", channelId).apply();
	}

	public static String getUserId(Context context) {
		// Returns an empty string when no binding was stored.
		return prefs(context).getString("userId", "");
	}

	public static String getChId(Context context) {
		return prefs(context).getString("channelId", "");
	}

	public static void setPaperCountTime(Context context, long time) {
		prefs(context).edit().putLong("paperCountTime", time).apply();
	}

	public static long getPaperCountTime(Context context) {
		// Returns 0 until setPaperCountTime has run.
		return prefs(context).getLong("paperCountTime", 0);
	}

	// ---- notifications ----

	/** A notice in the status bar: a friend's message opens the chat, any other the notices. */
	public static void showNotification(Context context, String author, int id, String title, String msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating the channel again with the same id updates its
		// name, here this notice's title.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(PREFS, title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent;
		// A non-null author means a chat message: the Friend carries the author, and the title as
		// nickname, for ChatActivity.
		if (author != null) {
			Friend friend = new Friend();
			friend.mAuthor = author;
			friend.mAuthorNick = title;
			intent = new Intent().setClassName(context, ACT + "ChatActivity").putExtra("friend", friend);
		} else {
			// The id is sent as a long extra named type_id.
			intent = new Intent().setClassName(context, ACT + "NoticeActivity").putExtra("type_id", (long) id);
		}
		// The id is also the request code, so notices with different ids keep separate
		// PendingIntents. FLAG_UPDATE_CURRENT lets a repeated id replace the extras of the earlier
		// intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// A new notice with the same tag and id replaces the one already shown.
		nm.notify(tag(author), id, new NotificationCompat.Builder(context, PREFS)
				.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(msg)
				.setAutoCancel(true).setContentIntent(pi).build());
	}

	public static void cancelNotification(Context context, String author, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(tag(author), id);
	}

	private static String tag(String author) {
		// Every notice without an author shares the tag "notice".
		return author == null ? "notice" : author;
	}

	// ---- skin: values of the loaded skin (mSkinName), else the default look ----

	public static int getSkinColor(String page, String key, int index) {
		// For txt keys, index 0 is dark grey and any other index is light grey; page is not read
		// for them.
		if (key.startsWith("txt")) return index == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99);
		if (page.equals("title")) return Color.rgb(0xD3, 0x2F, 0x2F);
		return Color.WHITE;
	}

	public static float getSkinSize(String page, String key, int index) {
		// Returns 16 for index 0 and 1, and 14 above that; page and key are not read.
		return index <= 1 ? 16 : 14;
	}

	public static Drawable getSkinImg(Context context, String page, String key, int index) {
		// buttons carry white words (getSkinColor), so their first state is a dark grey
		if (index == 0 && key != null && key.startsWith("btn_")) return new ColorDrawable(Color.rgb(0x61, 0x61, 0x61));
		// Any other key or index gives a plain colour: light grey for index 0, red otherwise.
		return new ColorDrawable(index == 0 ? Color.rgb(0xBD, 0xBD, 0xBD) : Color.rgb(0xD3, 0x2F, 0x2F));
	}

	/** A button: image normal for its plain state, image pressed while pressed. */
	public static Drawable getSkinBtn(Context context, String page, String key, int normal, int pressed) {
		StateListDrawable d = new StateListDrawable();
		// The pressed state is added first, because a StateListDrawable uses the first state that
		// matches and the empty set matches every state.
		d.addState(new int[]{android.R.attr.state_pressed}, getSkinImg(context, page, key, pressed));
		d.addState(new int[]{}, getSkinImg(context, page, key, normal));
		return d;
	}
}
