/*
 * Builds a screen for writing an article (a title, a rich-text body that mixes text and pictures)
 * and for choosing which open domains receive it, then publishes it over HTTP. onCreate reads the
 * passed domains, keeps only the open ones and builds a paged grid of toggle buttons whose checked
 * state lives in mCheckDomain, an array kept parallel to mMyDomains. Picked gallery images are
 * scaled down on an IO thread and inserted into the editor on the main thread. On send, SendThread
 * turns the checked flags into an id array, and uploadImg then uploads the body's items one at a
 * time through chained callbacks. Each server path is collected in upImgpath2 at the same index as
 * its item. postArt then posts the article, and onFinish reports the outcome on the UI thread.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.builder.PostFormBuilder;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CommonUtil;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.ImageUtils;
import com.valvaren.leader.utils.MyGlideEngine;
import com.valvaren.leader.utils.SDCardUtil;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZIndicateView;
import com.valvaren.leader.views.ZLoopAdapter;
import com.valvaren.leader.views.ZLoopPager;
import com.sendtion.xrichtext.RichTextEditor;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendActivity extends BaseActivity implements RichTextEditor.OnDeleteImageListener {
    private TextView mTitle;
    private View mImageBtnLayout;
    private Button mBtnImage;
    private Button mBtnSend;
    private RelativeLayout mRoot;

    private ZLoopPager mSwitcher;
    private ZIndicateView mIndicate;
    private MyPagerAdapter mAdapter;

    /**
     * After initMyDomainSelect runs, this holds only domains whose mOpen is set. Every index into
     * mCheckDomain and every holder mIndex refers to this filtered list.
     */
    public ArrayList<Domain> mMyDomains;
    private ProgressDialog mDialog;
    /**
     * Entry i says whether mMyDomains.get(i) is selected. It stays null when there are no open
     * domains.
     */
    private boolean[] mCheckDomain;
    private long mDomainId;

    private View mTitleLayout;
    /**
     * Number of pages of BTN_PAGE_NUM buttons, and the count the pager adapter reports; 0 when
     * there are no domains.
     */
    private int mPageCount;
    private EditText mArtTitle;
    private RichTextEditor et_new_content;
    private Button mBtnBack;

    /**
     * Every domain button in every page gets this same id, so the click listener sends them all to
     * one case and tells them apart by the ViewHolder stored as the view's tag.
     */
    private static final int BTN_DOMAIN_ID = 10000;
    // domain buttons shown per page
    private static final int BTN_PAGE_NUM = 6;

    /**
     * Matisse returns its result under this code; onActivityResult matches the literal 23.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static HashMap<String, SoftReference<Bitmap>> mIamgeCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Holds one entry per edit item, in order: the server path for an image, or "" for a text
     * item. This keeps upImgpath2.get(i) aligned with editList.get(i) in postArt.
     */
    private ArrayList<String> upImgpath2 = new ArrayList<String>();
    /**
     * Index in the edit list of the item currently being uploaded; reset to 0 before each send.
     */
    private int upImgIndex = 0;
    /**
     * Kept so that onDestroy can cancel an image insertion that is still running.
     */
    private Subscription subsInsert;
    /**
     * Screen size in pixels, used as the bounds when picked images are scaled down.
     */
    private int screenWidth;
    private int screenHeight;
    private ProgressDialog insertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send);
        insertDialog = new ProgressDialog(this);

        // Extras: "domain" is the id to preselect and "domains" is the full serializable list,
        // which initMyDomainSelect then filters in place.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mDomainId = bundle.getLong("domain");
            mMyDomains = (ArrayList<Domain>) bundle.getSerializable("domains");
        }
        mRoot = (RelativeLayout) this.findViewById(R.id.act_send_root);
        et_new_content = (RichTextEditor) this.findViewById(R.id.et_new_content);

        mTitleLayout = this.findViewById(R.id.act_send_title_layout);
        mBtnBack = (Button) this.findViewById(R.id.act_send_title_btn_left);
        mBtnSend = (Button) this.findViewById(R.id.act_send_title_btn_right);
        mTitle = (TextView) this.findViewById(R.id.act_send_title_txt);
        mBtnImage = (Button) this.findViewById(R.id.act_send_img_btn);
        mImageBtnLayout = this.findViewById(R.id.act_send_img_layout);
        // Hidden at start; the layout listener below shows it only while the keyboard is up.
        mImageBtnLayout.setVisibility(View.GONE);
        mArtTitle = (EditText) this.findViewById(R.id.act_send_art_title);
        mIndicate = (ZIndicateView) this.findViewById(R.id.act_send_indicate);
        mIndicate.setSize(Util.dip2px(this, 4.5F), Util.dip2px(this, 5F));
        mIndicate.setSpan(Util.dip2px(this, 11F));

        mSwitcher = (ZLoopPager) this.findViewById(R.id.act_send_switcher);
        mBtnBack.setOnClickListener(mClickListener);
        mBtnImage.setOnClickListener(mClickListener);
        mBtnSend.setOnClickListener(mClickListener);
        // Gives the initial focus to the back button instead of the text fields.
        mBtnBack.requestFocus();
        screenWidth = CommonUtil.getScreenWidth(this);
        screenHeight = CommonUtil.getScreenHeight(this);

        initMyDomainSelect();

        // On every layout pass, a gap of more than 100 px between the root's height and the
        // visible frame's bottom is taken as an open soft keyboard. The image button layout is
        // then scrolled so the button sits just above the keyboard. Example: the button's bottom
        // is at 1750 and the visible bottom at 1100, so h = 650 and the content shifts up 650 px.
        // When the gap closes, the scroll is reset and the layout hidden.
        et_new_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                SendActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = SendActivity.this.getWindow().getDecorView().getRootView().getHeight();
                Rect rect = new Rect();
                mRoot.getWindowVisibleDisplayFrame(rect);
                // keyboard shown: keep the image button above it
                if(mRoot.getHeight() - rect.bottom > 100){
                    mImageBtnLayout.setVisibility(View.VISIBLE);

                    int[] pos = new int[2];
                    mBtnImage.getLocationInWindow(pos);
                    int h = pos[1] + mBtnImage.getHeight() - rect.bottom;
                    mImageBtnLayout.scrollTo(0,h);
                }else{
                    mImageBtnLayout.scrollTo(0,0);
                    mImageBtnLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Pages are counted as (size - 1) / 6 + 1, so 6 domains give 1 page and 7 give 2. With one
     * page the indicator is hidden and the pager height is set to 44dp for 1 or 2 domains and 88dp
     * for 3 or 4; for 5 or 6 it keeps its layout height. Only the first domain whose id equals
     * mDomainId is preselected.
     */
    private void initMyDomainSelect() {
        Iterator<Domain> iter;
        if (mMyDomains != null) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            iter = mMyDomains.iterator();
            while (iter.hasNext()) {
                Domain temp = iter.next();
                if (!temp.mOpen) { iter.remove(); }
            }
        }

        if (mMyDomains == null || mMyDomains.size() == 0) {
            mSwitcher.setVisibility(View.GONE);
            mIndicate.setVisibility(View.GONE);
            mPageCount = 0;

        } else {
            mCheckDomain = new boolean[mMyDomains.size()];
            mPageCount = (mMyDomains.size() - 1) / BTN_PAGE_NUM + 1;
            mIndicate.setCount(mPageCount);
            if (mPageCount == 1) {
                mIndicate.setVisibility(View.GONE);
                if (mMyDomains.size() < 3) {
                    mSwitcher.getLayoutParams().height = Util.dip2px(this, 44F);
                } else if (mMyDomains.size() < 5) {
                    mSwitcher.getLayoutParams().height = Util.dip2px(this, 44F) * 2;
                }
            }

            for (int i = 0; i < mMyDomains.size(); ++i) {
                if (mMyDomains.get(i).mId == mDomainId) {
                    mCheckDomain[i] = true;
                    break;
                }
            }

            mAdapter = new MyPagerAdapter();
            mSwitcher.setAdapter(mAdapter);
            mSwitcher.setCanDragWith1Page(false);
        }
    }

    /**
     * Opens the Matisse picker for up to 9 JPEG, PNG or GIF images, with camera capture stored
     * through the named FileProvider authority. The result comes back in onActivityResult under
     * REQUEST_CODE_CHOOSE.
     */
    private void callGallery() {
        Matisse.from(SendActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG,MimeType.GIF))
                .countable(true)
                .maxSelectable(9)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.image_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.valvaren.leader.qking.FileProvider"))
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, is ignored.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 23:
                    insertImagesSync(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On an IO thread, each picked Uri is resolved to a file path, decoded at a size bounded by
     * the screen, saved to storage, and its saved path emitted. Each path is inserted on the main
     * thread at the editor's measured width. If a later image fails, the images already inserted
     * stay in the editor; the dialog is closed and a toast shows the error message.
     */
    private void insertImagesSync(final Intent data) {
        showDialog("");
        // The editor is measured first, on the UI thread, so that getMeasuredWidth gives a width
        // when images are inserted in onNext.
        et_new_content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        subsInsert =Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    for (Uri path : mSelected) {
                        Bitmap b = ImageUtils.getSmallBitmap(SDCardUtil.getFilePathFromUri(SendActivity.this, path), screenWidth, screenHeight);
                        subscriber.onNext(SDCardUtil.saveToSdCard(b));
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).onBackpressureBuffer().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        hideDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideDialog();
                        Util.ShowToast(SendActivity.this, "图片插入失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(String bitmap) {
                        et_new_content.insertImage(bitmap,
                                et_new_content.getMeasuredWidth());
                    }
                });
    }

    /**
     * A skin color of 0 is treated as no value, and the layout's own color is kept.
     */
    @Override
    public void changeSkin() {
        int skinBackGroundColor = Util.getSkinColor("title", "background",0);
        if (skinBackGroundColor != 0) {
            mTitleLayout.setBackgroundColor(skinBackGroundColor);
        }
        skinBackGroundColor = Util.getSkinColor("title", "txt_title", 0);
        if (skinBackGroundColor != 0) {
            mTitle.setTextColor(skinBackGroundColor);
        }
        Drawable drawBackGroundDrawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (drawBackGroundDrawable != null) {
            mBtnBack.setBackgroundDrawable(drawBackGroundDrawable);
        }

        // ColorStateList picks the first state set that matches. Color 0 is used while the button
        // is enabled. The empty set matches every other state, so color 1 shows while the button
        // is disabled, for example during a send.
        int textColorNormal = Util.getSkinColor("title", "btn_sendArt", 0);
        int textColorPress = Util.getSkinColor("title", "btn_sendArt", 1);
        int[] colors = new int[] { textColorNormal, textColorPress };
        int[][] states = new int[2][];
        states[0] = new int[]{ android.R.attr.state_enabled };
        states[1] = new int[]{  };
        ColorStateList csl = new ColorStateList(states, colors);
        mBtnSend.setTextColor(csl);
    }

    /**
     * Sending checks the title first and then the editor content, each with a toast and an early
     * return. The send button is then disabled so a second tap cannot start another send; onFinish
     * enables it again only on failure.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.act_send_img_btn:
                    SendActivity.this.callGallery();
                    break;
                case R.id.act_send_title_btn_left:
                    hideKeyBoard();
                    SendActivity.this.finish();
                    break;
                case R.id.act_send_title_btn_right:
                    if (TextUtils.isEmpty(mArtTitle.getText().toString())) {
                        Util.ShowToast(SendActivity.this, "标题不能为空");
                        return;
                    }

                    List<RichTextEditor.EditData> editList = et_new_content.buildEditData();
                    if (editList.isEmpty()) {
                        Util.ShowToast(SendActivity.this, "内容不能为空");
                        return;
                    }
                    mBtnSend.setEnabled(false);
                    SendActivity.this.sendAct();
                    break;
                case BTN_DOMAIN_ID:
                    ViewHolder holder = (ViewHolder) view.getTag();
                    // Flips the flag for this holder's domain and repaints the button to match.
                    if (holder.mIndex >= 0) {
                        mCheckDomain[holder.mIndex] = !mCheckDomain[holder .mIndex];
                        holder.setCheck(mCheckDomain[holder.mIndex]);
                    }
                    break;
            }
        }
    };

    private void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Resets the form after a successful publish: title, editor, every domain flag, and the pager
     * back to page 0.
     */
    private void clear() {
        mArtTitle.setText(null);
        et_new_content .clearAllLayout();
        if (mCheckDomain != null) {
            for (int i = 0; i < mCheckDomain.length; ++i) {
                mCheckDomain[i] = false;
            }
        }
        mSwitcher.setCurView(0);
    }

    /**
     * Creates one non-cancellable dialog on first use and reuses it for both image insertion and
     * publishing, only updating its message.
     */
    public void showDialog(String stringBuilder) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(stringBuilder);
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void sendAct() {
        showDialog("正在发表，请稍候...");
        new SendThread().start();
    }

    /**
     * Any exception is swallowed. For example, when no view has focus, getCurrentFocus returns
     * null and the call throws.
     */
    public void hideKeyBoard() {
        try {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
        }
    }

    /**
     * Builds mDomains with slot 0 set to 0 and the checked domain ids after it, in list order.
     * Example: flags {true, false, true} with ids 5, 8, 9 give {0, 5, 9}; with no domains it is
     * {0}. It then starts the upload chain at item 0, or posts at once if the edit list is empty.
     */
    private class SendThread extends Thread {
        public long[] mDomains;
        @Override
        public void run() {

            try {
                if (mCheckDomain == null || mCheckDomain.length == 0) {
                    mDomains = new long[1];
                    mDomains[0] = 0;
                } else {
                    int selectNum = 0;
                    for (int i = 0; i < mCheckDomain.length; ++i) {
                        if (mCheckDomain[i]) {
                            ++selectNum;
                        }
                    }
                    mDomains = new long[selectNum + 1];
                    mDomains[0] = 0;
                    int index = 1;
                    for (int i = 0; i < mCheckDomain.length; ++i) {
                        if (mCheckDomain[i]) {
                            mDomains[index++] = mMyDomains.get(i).mId;
                        }
                    }
                }

                List<RichTextEditor.EditData> urlList = new ArrayList<RichTextEditor.EditData>();
                List<RichTextEditor.EditData> editList = et_new_content.buildEditData();

                String[] images = new String[editList.size()];

                if (editList.size() > 0) {
                    upImgIndex = 0;
                    upImgpath2.clear();
                    RichTextEditor.EditData editData = editList.get(0);
                    uploadImg(editData, editList, mDomains);
                } else {
                    postArt(editList, mDomains);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while preparing the send is reported as a failure, which
                // re-enables the send button.
                onFinish(-1, "发表失败", mDomains);
            }
        }
    }

    /**
     * Builds the body by appending text items as they are and replacing each image item with
     * ${serverPath}, which is also added as a tempImageList parameter. Example: text "Hi", an
     * image uploaded as a.jpg, then text "Bye" give "Hi${a.jpg}Bye". The checked ids go in
     * circleList; {0, 5, 9} becomes "5,9".
     */
    private void postArt(List<RichTextEditor.EditData> editList, long[] mDomains) {
        PostFormBuilder builder = OkHttpUtils.post().url("http://203.0.113.10:8001/article/publish");

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < editList.size(); i++) {
            RichTextEditor.EditData itemData = editList.get(i);
            if (!TextUtils.isEmpty(itemData.inputStr)) {
                buffer.append(itemData.inputStr);
            } else if (upImgpath2.size() > 0 && !TextUtils.isEmpty(upImgpath2.get(i))){
                buffer.append("${")
                        .append(upImgpath2.get(i))
                        .append('}');
                builder.addParams("tempImageList", upImgpath2.get(i));
            }
        }
        // slot 0 of mDomains is always 0, the chosen circles follow
        StringBuffer circles = new StringBuffer();
        for (int i = 1; i < mDomains.length; i++) {
            circles.append(i > 1 ? "," : "").append(mDomains[i]);
        }
        builder.addParams("circleList", circles.toString())
                .addParams("title", mArtTitle.getText().toString())
                .addParams("body", buffer.toString())
                .addParams("articleType" , "0");

        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onFinish(-1, "发表失败", mDomains);
            }

            @Override
            public void onResponse(String result, int id) {
                // An empty response counts as a failure. A JSON reply without an integer "error"
                // throws JSONException, which is also reported as a failure. Otherwise the
                // server's error code and message are passed on, and 0 means success.
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int error = json.getInt("error");
                        String msg = json.optString("message");
                        onFinish(error, msg, mDomains);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFinish(-1, "发表失败", mDomains);
                    }
                } else {
                    onFinish(-1, "发表失败", mDomains);
                }
            }
        });
    }

    /**
     * May be called from any thread, since the work is posted to the editor view's UI thread. A
     * non-zero ret shows err and re-enables sending. A zero ret clears the form, returns the sent
     * id array (slot 0 included) as the "domains" extra with RESULT_OK, and closes the screen.
     */
    public void onFinish(final int ret, final String err, final long[] domains) {
        et_new_content.post(new Runnable() {
            @Override
            public void run() {
                if (ret != 0) {
                    Util.ShowToast(SendActivity.this, err);
                    mBtnSend.setEnabled(true);
                    hideDialog();
                } else {
                    hideDialog();
                    clear();
                    Util.ShowToast(SendActivity.this, "发表成功");
                    Intent intent = new Intent();
                    intent.putExtra("domains", domains);
                    SendActivity.this.setResult(RESULT_OK, intent);
                    SendActivity.this.finish();
                }
            }
        });
    }

    // uploads the images of the edit list one after another, then publishes the article
    private void uploadImg(RichTextEditor.EditData editData, final List<RichTextEditor.EditData> editList, final long[] mDomains) {
        // For an image item, success appends the returned data.filePath and moves on to the next
        // item from inside the callback, so uploads run strictly one after another. A text item
        // appends "" and moves on at once. Example: [text, image, text] adds "", then the path,
        // then "", and calls postArt. Any failure, or a non-zero server error, ends the chain
        // through onFinish, so postArt is never reached.
        if (!TextUtils.isEmpty(editData.imagePath)) {
            OkHttpUtils.post().url("http://203.0.113.10:8001/fileupload")
                    .addFile("file", editData.imagePath, new File(editData.imagePath))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    onFinish(-1, "上传图片失败", mDomains);
                }

                @Override
                public void onResponse(String result, int id) {
                    if (result != null && result.length() != 0) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int error = json.getInt("error");
                            String msg = json.optString("message");
                            if (error != 0) {
                                onFinish(error, msg, mDomains);
                                return;
                            }
                            // Because the next upload starts only from this callback, paths arrive
                            // in item order.
                            upImgpath2.add(json.getJSONObject("data").optString("filePath"));
                            if (++upImgIndex < editList.size()) {
                                uploadImg(editList.get(upImgIndex), editList, mDomains);
                            } else {
                                postArt(editList, mDomains);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFinish(-1, "上传图片失败", mDomains);
                        }
                    } else {
                        onFinish(-1, "上传图片失败", mDomains);
                    }
                }
            });
        } else {
            upImgpath2.add("");
            if (++upImgIndex < editList.size()) {
                uploadImg(editList.get(upImgIndex), editList, mDomains);
            } else {
                postArt(editList, mDomains);
            }
        }
    }

    @Override
    public void onDeleteImage(String imagePth) {
        // Removes the local copy that insertImagesSync saved when the user deletes an image from
        // the editor.
        SDCardUtil.deleteFile(imagePth);//删除sdcard中的图片文件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending insertion so that no onNext reaches the editor of a destroyed
        // activity.
        if (subsInsert != null) {
            subsInsert.unsubscribe();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent; onCreate is not run again, so the domain
        // extras are not re-read.
        setIntent(intent);
    }

    /**
     * One page of six fixed domain buttons. Each button gets BTN_DOMAIN_ID, the shared click
     * listener, and its ViewHolder as its tag.
     */
    private class DomainLayout extends FrameLayout {
        private ViewHolder[] mHolders;
        private  int[] ITEM_IDS = {
                R.id.item_send_domain_1,
                R.id.item_send_domain_2,
                R.id.item_send_domain_3,
                R.id.item_send_domain_4,
                R.id.item_send_domain_5,
                R.id.item_send_domain_6,
        };

        public DomainLayout(Context context) {
            super(context);
            inflate(SendActivity.this, R.layout.item_send_domain_layout, this);
            mHolders = new ViewHolder[ITEM_IDS.length];
            for (int i = 0; i < ITEM_IDS.length; ++i) {
                mHolders[i] = new ViewHolder();
                mHolders[i].mItem = this.findViewById(ITEM_IDS[i]);
                mHolders[i].mWhite = mHolders[i].mItem.findViewById(R.id.item_send_domain_white);
                mHolders[i].mIcon = (ImageView)mHolders[i].mItem.findViewById(R.id.item_send_domain_icon);
                mHolders[i].mName = (TextView)mHolders[i].mItem.findViewById(R.id.item_send_domain_name);
                mHolders[i].mItem.setId(BTN_DOMAIN_ID);
                mHolders[i].mItem.setOnClickListener(mClickListener);
                mHolders[i].mItem.setTag(mHolders[i]);
            }
        }

        /**
         * Page p shows domains p*6 to p*6+5, and slots past the list's end are made invisible.
         * Example: with 8 domains, page 1 shows indices 6 and 7 and hides slots 2 to 5.
         */
        public void setData(int page) {
            int offset = page * BTN_PAGE_NUM;
            for (int i = 0; i < BTN_PAGE_NUM; ++i) {
                int index = offset + i;
                if (index >= mMyDomains.size()) {
                    mHolders[i].mItem.setVisibility(INVISIBLE);
                } else {
                    mHolders[i].setData(index);
                }
            }
        }
    }

    /**
     * mIndex is the index into mMyDomains and mCheckDomain of the domain this button shows.
     */
    private class ViewHolder {
        public View mItem;
        public View mWhite;
        public ImageView mIcon;
        public TextView mName;
        public int mIndex;

        public void setData(int index) {
            Domain mDomain = mMyDomains.get(index);
            mItem.setVisibility(View.VISIBLE);

            mIndex = index;
            // Falls back to the bundled icon when no drawable is returned for the domain's icon.
            Drawable drawable = DownFile.getImg(3, mDomain.mIcon);
            if (drawable == null) {
                mIcon.setBackgroundResource(R.drawable.icon);
            } else {
                mIcon.setBackgroundDrawable(drawable);
            }
            mName.setText(mDomain.mName);
            setCheck(mCheckDomain[index]);
        }

        /**
         * Checked hides the white overlay and uses the checked text color; unchecked shows the
         * overlay with the other color.
         */
        public void setCheck(boolean check) {
            if (check) {
                mWhite.setVisibility(View.GONE);
                mName.setTextColor(0xffff8030);
            } else {
                mWhite.setVisibility(View.VISIBLE);
                mName.setTextColor(0xffb0b0b0);
            }
        }
    }

    /**
     * Reuses three page views. getView hands out the first one not attached to a parent, so a page
     * scrolled out of the pager is reused for the next one.
     */
    private class MyPagerAdapter extends ZLoopAdapter {
        private DomainLayout[] mViews;

        public MyPagerAdapter() {
            mViews = new DomainLayout[3];
            for (int i = 0; i < mViews.length; ++i) {
                mViews[i] = new DomainLayout(SendActivity.this);
            }
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public View getView(ViewGroup container, int pos) {
            DomainLayout view;
            if (mViews[0].getParent() == null) {
                view = mViews[0];
            } else if (mViews[1].getParent() == null) {
                view = mViews[1];
            } else {
                view = mViews[2];
            }
            // Loop positions can be any integer, so they are wrapped into 0 to mPageCount - 1.
            // Example: pos -1 with 2 pages gives -1 % 2 = -1, then +2 = 1.
            int page = pos % mPageCount;
            if (page < 0) {
                page += mPageCount;
            }
            view.setData(page);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, View object) {
            // Keeps the page indicator in step with the pager each time the primary page is set.
            mIndicate.setCurIndex(mSwitcher.getCurIndex());
            mIndicate.invalidate();
        }
    }
}
