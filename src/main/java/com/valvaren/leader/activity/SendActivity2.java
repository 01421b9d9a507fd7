/*
 * Lets the user write a titled rich-text article, insert images picked from the gallery or camera,
 * and publish it. Picked images are downscaled and saved on an IO thread, then inserted into the
 * editor on the main thread as each one is ready. An image button floats above the soft keyboard;
 * a global layout listener repositions it on every layout pass. Publishing uploads each editor
 * image one after another in editor order, collects the returned server paths, and then posts the
 * article form. onFinish reports the outcome on the UI thread and closes the screen on success.
 */
package com.valvaren.leader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.builder.PostFormBuilder;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CommonUtil;
import com.valvaren.leader.utils.ImageUtils;
import com.valvaren.leader.utils.MyGlideEngine;
import com.valvaren.leader.utils.SDCardUtil;
import com.valvaren.leader.utils.ScreenUtil;
import com.valvaren.leader.utils.Util;
import com.sendtion.xrichtext.RichTextEditor;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shares the editor, the progress dialog and the upload progress fields between the click handler,
 * the Rx image-insertion pipeline and the sequential upload chain.
 */
public class SendActivity2 extends BaseActivity implements RichTextEditor.OnDeleteImageListener {

    private RichTextEditor mRichEt;
    private Button mBtnImage;
    private EditText mArtTitle;

    private TextView mBtnSend;
    private ImageView mBtnBack;
    private LinearLayout mSendLayout;
    private View mTitleLayout;
    private ProgressDialog mDialog;
    private View mImgBtnLayout;
    private RelativeLayout mRoot;
    /**
     * Navigation bar height in pixels, or 0 when the device has none; used as the baseline for
     * telling an open keyboard from a closed one.
     */
    private int nvaHeight;

    /**
     * Passed to Matisse forResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Screen width and height are the target bounds when downscaling picked images.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Server file paths with one entry per editor item in order, and "" for text items, so index i
     * here matches index i of the edit list in postArt.
     */
    private ArrayList<String> upImgpath2 = new ArrayList<>();
    /**
     * Index of the editor item the upload chain is currently handling.
     */
    private int upImgIndex = 0;
    /**
     * Kept so onDestroy can stop delivery of inserted images once the activity is gone.
     */
    private Subscription subsInsert;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.act_send_back:
                    hideKeyBoard();
                    finish();
                    break;
                case R.id.act_send_complete:
                    // The title is checked before the body, so an empty title is reported first.
                    if (TextUtils.isEmpty(mArtTitle.getText().toString())) {
                        Util.ShowToast(SendActivity2.this, "标题不能为空");
                        return;
                    }
                    if (mRichEt.buildEditData().isEmpty()) {
                        Util.ShowToast(SendActivity2.this, "内容不能为空");
                        return;
                    }
                    // Blocks a second publish while one is running; only the failure branch of
                    // onFinish enables it again.
                    mBtnSend.setEnabled(false);
                    sendAct();

                    break;

                case R.id.act_send_img_btn:
                    callGallery();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mImmersionBar.statusBarDarkFont(true).init();
        // Computed once, before any layout pass reads it in showAViewOverKeyBoard.
        nvaHeight = getNvaHeight();
        setContentView(R.layout.act_send2);
        mRoot = findViewById(R.id.act_send_root2);
        mRichEt = findViewById(R.id.et_new_content);
        mTitleLayout = findViewById(R.id.act_send_title_layout);
        mSendLayout = findViewById(R.id.act_send_layout);
        mBtnBack = findViewById(R.id.act_send_back);
        mBtnSend = findViewById(R.id.act_send_complete);
        mBtnSend.setText("发布");
        mArtTitle = findViewById(R.id.act_send_art_title);
        mBtnSend.setOnClickListener(mClickListener);
        mBtnBack.setOnClickListener(mClickListener);
        mBtnSend.setOnClickListener(mClickListener);

        screenWidth = CommonUtil.getScreenWidth(this);
        screenHeight = CommonUtil.getScreenHeight(this);


        // Runs on every layout pass, so the image button follows the keyboard as it opens, resizes
        // or closes.
        mRichEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                Rect r = new Rect();
                /**
                 * decorView是window中的最顶层view
                 * 获取整个视图的显示区域(包括标题栏，但不包括状态栏)
                 */
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                //获取键盘高度
                int keyboardHeight = screenHeight - r.bottom;

                // Example: root height 2340 and visible bottom 1400 give 940. With the keyboard
                // closed, the value is at most the navigation bar height.
                showAViewOverKeyBoard(keyboardHeight);

            }
        });
    }


    /**
     * Inflates the keyboard toolbar on the first call only and adds it to the root, aligned to the
     * bottom; later calls just change its bottomMargin. A gap above 1.2 times the navigation bar
     * height counts as an open keyboard. Example: nav bar 126 gives a threshold of 151.2; a 940
     * gap lifts the toolbar by 940 - 126 = 814. With no nav bar, any positive gap counts as open.
     */
    private void showAViewOverKeyBoard(int keyboardHeight) {

        if (keyboardHeight > (nvaHeight * 1.2)) {
            if (mImgBtnLayout == null) {
                mImgBtnLayout = (View) View.inflate(this, R.layout.layout_keyboard_img_btn, null);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // 获取键盘高度(也就是与底部的距离), 当前减去导航栏的高度
                lParams.bottomMargin = keyboardHeight - nvaHeight;
                mRoot.addView(mImgBtnLayout, lParams);
                // The image button exists only after the first layout pass; it shares
                // mClickListener, whose act_send_img_btn case opens the gallery.
                mBtnImage = mImgBtnLayout.findViewById(R.id.act_send_img_btn);
                mBtnImage.setOnClickListener(mClickListener);

            } else {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgBtnLayout.getLayoutParams();
                layoutParams.bottomMargin = keyboardHeight - nvaHeight;
                mImgBtnLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (mImgBtnLayout == null) {
                mImgBtnLayout = (View) View.inflate(this, R.layout.layout_keyboard_img_btn, null);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                lParams.bottomMargin = 0;
                mRoot.addView(mImgBtnLayout, lParams);
                mBtnImage = mImgBtnLayout.findViewById(R.id.act_send_img_btn);
                mBtnImage.setOnClickListener(mClickListener);

            } else {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgBtnLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mImgBtnLayout.setLayoutParams(layoutParams);
            }
        }



    }

    /**
     * 获取底部虚拟按键的高度
     */
    private int getNvaHeight() {
        return ScreenUtil.checkDeviceHasNavigationBar(this) ? ScreenUtil.getNavigationBarHeight(this) : 0;
    }

    /**
     * Opens the Matisse picker for up to 9 JPEG, PNG or GIF images with camera capture enabled.
     * Camera files are shared through the given FileProvider authority. Results return to
     * onActivityResult under REQUEST_CODE_CHOOSE.
     */
    private void callGallery() {
        Matisse.from(SendActivity2.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(9)
                .gridExpectedSize(
                        this.getResources().getDimensionPixelSize(R.dimen.image_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.valvaren.leader.qking.FileProvider"))
                .forResult(REQUEST_CODE_CHOOSE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result Intent is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    break;
                case REQUEST_CODE_CHOOSE:
                    insertImagesSync(data);
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog, then turns each selected Uri into a downscaled copy on the io
     * scheduler. Each saved path goes to the main thread, where it is inserted as soon as it
     * arrives. measure(0, 0) runs first so getMeasuredWidth has a value to use as the inserted
     * image width.
     */
    private void insertImagesSync(final Intent data) {

        showDialog("");
        mRichEt.measure(0, 0);

        subsInsert = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    // Resolves each Uri to a file path, shrinks the bitmap to the screen bounds,
                    // saves it and emits the saved path. An exception ends the loop, so images
                    // emitted before it stay in the editor and onError shows the toast.
                    for (Uri uri : mSelected) {
                        String imagePath = SDCardUtil.getFilePathFromUri(SendActivity2.this,
                                uri);
                        subscriber.onNext(SDCardUtil.saveToSdCard(ImageUtils.getSmallBitmap(imagePath, screenWidth, screenHeight)));
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io())//生产事件在io
                .observeOn(AndroidSchedulers.mainThread())//消费事件在UI线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideDialog();
                    }

                    @Override
                    public void onError(Throwable e) {

                        hideDialog();
                        Util.ShowToast(SendActivity2.this, "图片插入失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(String imagePath) {
                        mRichEt.insertImage(imagePath, mRichEt.getMeasuredWidth());
                    }
                });
    }

    /**
     * Applies skin colors to the title bar. A 0 background color means the skin sets none, so the
     * layout's own color stays.
     */
    @Override
    public void changeSkin() {
        int back_color = 0;

        back_color = Util.getSkinColor("title", "background", 0);
        if (back_color != 0) {
            mTitleLayout.setBackgroundColor(back_color);
        }

        int text_color = 0;
        text_color = Util.getSkinColor("title", "txt_title", 0);


        // The back button drawable is replaced only when the skin supplies one.
        Drawable drawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (drawable != null) {
            mBtnBack.setBackgroundDrawable(drawable);
        }

        int ttf_color = 0, ttf_disable_color = 0;
        ttf_color = Util.getSkinColor("title", "btn_sendArt", 0);

        ttf_disable_color = Util.getSkinColor("title", "btn_sendArt", 1);

        // ColorStateList takes the first matching state set. The enabled entry must come first,
        // because the empty set matches every state and would otherwise always win.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{}, // disabled

        };


        int[] colors = new int[]{
                ttf_color,
                ttf_disable_color,
        };
        ColorStateList colorlist = new ColorStateList(states, colors);

        mBtnSend.setTextColor(colorlist);

    }

    private void showSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Resets the title and the editor after a successful publish.
     */
    private void clear() {
        mArtTitle.setText(null);
        mRichEt.clearAllLayout();
    }

    /**
     * Reuses one non-cancelable dialog and only updates its message on later calls, so back cannot
     * dismiss it during work.
     */
    public void showDialog(String msg) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(SendActivity2.this);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(msg);
        mDialog.show();

    }

    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Starts the upload-then-post chain off the main thread.
     */
    private void sendAct() {
        showDialog("正在发表，请稍候...");
        SendThread send = new SendThread();
        send.start();
    }

    /**
     * Rebuilds the edit data and starts the upload chain at item 0. The click handler already
     * rejected empty content, so the direct postArt branch serves only an empty list.
     */
    private class SendThread extends Thread {
        public long[] mDomains;

        public void run() {

            List<RichTextEditor.EditData> editList = mRichEt.buildEditData();
            if (editList.size() > 0) {
                // Progress is reset on each publish, so a retry after a failed upload starts from
                // the first item with no stale paths.
                upImgIndex = 0;
                upImgpath2.clear();
                RichTextEditor.EditData editData = editList.get(0);
                uploadImg(editData, editList);

            } else {
                postArt(editList);
            }

        }
    }


    /**
     * Exceptions are swallowed; for example, when no view has focus, getCurrentFocus returns null
     * and the resulting exception is ignored.
     */
    public void hideKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the article body by concatenating text items. Each image item becomes a ${path}
     * placeholder plus one tempImageList parameter. Example: items text "Hi", image, text "Bye"
     * with paths "", "/a.jpg", "" give body "Hi${/a.jpg}Bye" and one tempImageList value.
     */
    private void postArt(final List<RichTextEditor.EditData> editList) {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.10:8001/article/publish");

        StringBuffer artconent = new StringBuffer();

        for (int i = 0; i < editList.size(); i++) {
            RichTextEditor.EditData itemData = editList.get(i);
            // A non-empty text entry wins over any stored path at the same index.
            if (!TextUtils.isEmpty(itemData.inputStr)) {
                artconent.append(itemData.inputStr);
            } else if (upImgpath2.size() > 0 && !TextUtils.isEmpty(upImgpath2.get(i))) {
                artconent.append("${");
                artconent.append(upImgpath2.get(i));
                artconent.append('}');
                postFormBuilder.addParams("tempImageList", upImgpath2.get(i));
            }
        }
        postFormBuilder.addParams("circleList", "1644")
                .addParams("title", mArtTitle.getText().toString())
                .addParams("body", artconent.toString())
                .addParams("articleType", "0");
        // An empty or unparsable reply is reported as -1; otherwise the server's error code and
        // message go to onFinish, where 0 means success.
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                onFinish(-1, "发表失败");
            }

            @Override
            public void onResponse(String s, int i) {
                if (s == null || s.length() == 0) {
                    onFinish(-1, "发表失败");
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int error = jsonObject.getInt("error");
                    String message = jsonObject.optString("message");
                    onFinish(error, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFinish(-1, "发表失败");
                }
            }
        });
    }

    /**
     * Called from network callbacks; posting to mRichEt runs the UI work on the main thread. A
     * nonzero result shows msg, enables publishing again and hides the dialog. A zero result
     * clears the editor, posts MsgEvent(2) on the default EventBus and closes the activity.
     */
    public void onFinish(final int result, final String msg) {
        mRichEt.post(new Runnable() {
            @Override
            public void run() {
                if (result != 0) {
                    Util.ShowToast(SendActivity2.this, msg);
                    mBtnSend.setEnabled(true);
                    hideDialog();
                    return;
                } else {
                    hideDialog();
                    clear();
                    Util.ShowToast(SendActivity2.this, "发表成功");
                    EventBus.getDefault().post(new MsgEvent(2));
                    finish();

                }
            }
        });
    }

    /**
     * Handles one editor item per call. Image items are uploaded as the multipart field "file",
     * and the next item starts only from the success callback, so uploads run strictly one at a
     * time in editor order. Any failure ends the chain through onFinish and postArt is never
     * reached. Example with text, image, text: index 0 adds "", index 1 uploads and adds its path,
     * index 2 adds "", and index 3 equals the size, so postArt runs.
     */
    private void uploadImg(final RichTextEditor.EditData editData, final List<RichTextEditor.EditData> editList) {

        String path = editData.imagePath;

        if (!TextUtils.isEmpty(path)) {
            OkHttpUtils.post().url("http://203.0.113.10:8001/fileupload")
                    .addFile("file", editData.imagePath, new File(editData.imagePath))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            onFinish(-1, "上传图片失败");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            if (s == null || s.length() == 0) {
                                onFinish(-1, "上传图片失败");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int error = jsonObject.getInt("error");
                                String message = jsonObject.optString("message");
                                if (error != 0) {
                                    onFinish(error, message);
                                } else {
                                    // A reply with error 0 but no data object throws JSONException
                                    // and is reported as an upload failure.
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String filePath = data.optString("filePath");
                                    upImgpath2.add(filePath);
                                    upImgIndex++;
                                    if (upImgIndex < editList.size())
                                        uploadImg(editList.get(upImgIndex), editList);
                                    else postArt(editList);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFinish(-1, "上传图片失败");
                            }
                        }
                    });
        } else {
            // Text items add a placeholder without any network call, keeping upImgpath2 the same
            // length as the edit list.
            upImgpath2.add("");
            upImgIndex++;
            if (upImgIndex < editList.size())
                uploadImg(editList.get(upImgIndex), editList);
            else postArt(editList);
        }
    }

    /**
     * Deletes the file behind an image removed from the editor.
     */
    @Override
    public void onDeleteImage(String path) {
        SDCardUtil.deleteFile(path);
    }

    private static HashMap<String, SoftReference<Bitmap>> mIamgeCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Unsubscribing stops the insertion pipeline from delivering paths to an editor whose activity
     * has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subsInsert != null) {
            subsInsert.unsubscribe();
        }
    }
}
