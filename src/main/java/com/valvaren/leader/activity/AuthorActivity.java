/*
 * Shows another user's profile and lets the signed-in user follow, unfollow, friend or unfriend
 * them. The Author passed in the intent is drawn at once, then a ParserAuthor task runs in the
 * background and its AuthorDetail replaces mAuthor and is drawn again. Each button starts a
 * FriendUtil request; its listener sets the new relation code, redraws the buttons through
 * updateAuthorRelation, shows a toast and broadcasts the change. The numeric relation on mAuthor
 * is the one piece of state that decides both the button labels and which request a click sends.
 */
package com.valvaren.leader.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.AuthorDetail;
import com.valvaren.leader.parser.NParserFriendAdd;
import com.valvaren.leader.parser.ParserAuthor;
import com.valvaren.leader.parser.ParserFollowAdd;
import com.valvaren.leader.parser.ParserFollowDel;
import com.valvaren.leader.parser.ParserFriendDel;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.FriendUtil;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

public class AuthorActivity extends BaseActivity {
    private ZBaseTitle mTitle;
    private View mLayout, mHead;
    private TextView mNick, mName, mOffer, mLv, mNo, mDate, mIntro;
    private Button mFollow, mFriend;

    /**
     * Skin drawables set by changeSkin; while null, setFollow and setFriend fall back to the
     * built-in author button backgrounds.
     */
    private Drawable mBtnFollow1, mBtnFollow2, mBtnFriend1, mBtnFriend2;
    /**
     * Default button text colours, used until changeSkin overwrites them.
     */
    private int mBtnFollowColor1 = 0xFF57C6FF;
    private int mBtnFollowColor2 = 0xFFCCCCCC;
    private int mBtnFriendColor1 = 0xFFFF9B8E;
    private int mBtnFriendColor2 = 0xFFCCCCCC;

    private Author mAuthor;
    private long mDomainId;

    /**
     * Holds the follow or unfriend task being run; each of those listeners clears it when it
     * finishes.
     */
    private TaskBase mTaskBase;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.act_author);

        mTitle = (ZBaseTitle) findViewById(R.id.act_author_title);
        mLayout = findViewById(R.id.act_author_layout);
        mHead = findViewById(R.id.act_author_head);
        mNick = (TextView) findViewById(R.id.act_author_nick);
        mName = (TextView) findViewById(R.id.act_author_name);
        mOffer = (TextView) findViewById(R.id.act_author_offer);
        mLv = (TextView) findViewById(R.id.act_author_lv);
        mNo = (TextView) findViewById(R.id.act_author_no);
        mDate = (TextView) findViewById(R.id.act_author_date);
        mIntro = (TextView) findViewById(R.id.act_author_intro);
        mFollow = (Button) findViewById(R.id.act_author_follow);
        mFriend = (Button) findViewById(R.id.act_author_friend);

        mTitle.setOnClickListener(mClickListener);
        mLayout.setOnClickListener(mClickListener);
        mFollow.setOnClickListener(mClickListener);
        mFriend.setOnClickListener(mClickListener);
        // init view

        mAuthor = (Author) getIntent().getSerializableExtra("author");
        mDomainId = getIntent().getLongExtra("domain", 0);
        // Without an author there is nothing to show, so the screen closes before any view is
        // filled or request sent.
        if (mAuthor == null) {
            finish();
            return;
        }
        // Draws the cached author first so the page is not blank while the detail request runs.
        showAuthor();

        ParserAuthor parser = new ParserAuthor();
        parser.setInfo(mDomainId, mAuthor);
        (new TaskBase(this, parser, mAutorDetailListener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void changeSkin() {
        int i = Util.getSkinColor("title", "background", 0);
        // A colour of 0 means the skin gives no value, so the title keeps its layout colour.
        if (i != 0) {
            mTitle.setBackgroundColor(i);
        }

        i = Util.getSkinColor("title", "txt_title", 0);
        if (i != 0) {
            mTitle.setTextColor(i);
        }

        Drawable drawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
        if (drawable != null) {
            mTitle.setBtnLeftBg(drawable);
        }

        // Indexes 0 and 1 pick the add-state and remove-state images, and 2 and 3 their text
        // colours, matching how setFollow and setFriend use them.
        mBtnFollow1 = Util.getSkinImg(this, "mainList", "btn_follow", 0);
        mBtnFollow2 = Util.getSkinImg(this, "mainList", "btn_follow", 1);
        mBtnFollowColor1 = Util.getSkinColor("mainList", "btn_follow", 2);
        mBtnFollowColor2 = Util.getSkinColor("mainList", "btn_follow", 3);
        mBtnFriend1 = Util.getSkinImg(this, "mainList", "btn_friend", 0);
        mBtnFriend2 = Util.getSkinImg(this, "mainList", "btn_friend", 1);
        mBtnFriendColor1 = Util.getSkinColor("mainList", "btn_friend", 2);
        mBtnFriendColor2 = Util.getSkinColor("mainList", "btn_friend", 3);
    }

    /**
     * Redraws every profile field from mAuthor and is called again once the detail arrives.
     */
    private void showAuthor() {
        Drawable drawable = DownFile.getImg(1, mAuthor.mHead);
        if (drawable == null) {
            mHead.setBackgroundResource(R.drawable.default_head);
        } else {
            mHead.setBackgroundDrawable(drawable);
        }

        mNick.setText(mAuthor.mNick);
        mName.setText(mAuthor.mName);
        // Offer, level, number and join date exist only on AuthorDetail, so a plain Author leaves
        // those views as they are.
        if (mAuthor instanceof AuthorDetail) {
            mOffer.setText("" + mAuthor.mOffer);
            mLv.setText("" + mAuthor.mLv);
            mNo.setText("" + mAuthor.mNo);
            AuthorDetail detail = (AuthorDetail) mAuthor;
            // The join date is skipped when it is null or the literal text "null", so the view
            // never shows that word.
            if (detail.mJoinDate != null && !detail.mJoinDate.equals("null")) {
                mDate.setText(((AuthorDetail) mAuthor).mJoinDate);
            }
        }
        mIntro.setText(mAuthor.mIntro);

        updateAuthorRelation();
    }

    /**
     * Maps the relation code to button states: 0 shows only the friend button in its remove state,
     * 1 shows unfollow plus add-friend, and 2 or any other value shows add-follow plus add-friend.
     */
    private void updateAuthorRelation() {
        // On one's own profile neither button is offered.
        if (UserTool.mUser != null && mAuthor.mName.equals(UserTool.mUser.mName)) {
            mFollow.setVisibility(View.GONE);
            mFriend.setVisibility(View.GONE);
        } else if (mAuthor.mRelation == 0) {// del friend
            mFollow.setVisibility(View.GONE);
            setFriend(mFriend, false);
        } else if (mAuthor.mRelation == 1) {// del follow
            setFollow(mFollow, false);
            setFriend(mFriend, true);
        } else if (mAuthor.mRelation == 2) {// add follow
            setFollow(mFollow, true);
            setFriend(mFriend, true);
        } else {
            setFollow(mFollow, true);
            setFriend(mFriend, true);
        }


        // The friend button is hidden whenever the RongIM switch is off, whatever relation branch
        // ran above.
        if (!Util.mUseRongIM) {
            mFriend.setVisibility(View.GONE);
        }


    }

    /**
     * Sends the author's name and new relation so other screens can update their own copy of this
     * author; the one-argument call inside reaches the inherited Activity method.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("com.valvaren.AUTHOR_CHANGE");
        intent.putExtra("name", mAuthor.mName);
        intent.putExtra("relation", mAuthor.mRelation);
        sendBroadcast(intent);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.act_author_layout:
                case R.id.base_title_btn_left:
                    finish();
                    break;
                case R.id.act_author_follow:
                    // Relation 2 or higher means not yet followed, so the click follows; 0 or 1
                    // unfollows. For example, after an unfollow the relation is 3, so the next
                    // click follows again.
                    if (mAuthor.mRelation >= 2) {
                        mTaskBase = new TaskBase(AuthorActivity.this, null, mFollowAddListener);
                        FriendUtil.addFollow(AuthorActivity.this, mAuthor, mTaskBase);
                    } else {
                        mTaskBase = new TaskBase(AuthorActivity.this, null, mFollowDelListener);
                        FriendUtil.delFollow(AuthorActivity.this, mAuthor, mTaskBase);
                    }


                    break;
                case R.id.act_author_friend:
                    // Any positive relation means not yet a friend, so the click sends a friend
                    // request; only relation 0 removes the friend.
                    if (mAuthor.mRelation > 0) {
                        // A friend request goes through the POST task type and is not kept in
                        // mTaskBase.
                        FriendUtil.addFriend(AuthorActivity.this, mAuthor, new TaskPostBase(null, mFriendAddListener), null);
                    } else {
                        mTaskBase = new TaskBase(AuthorActivity.this, null, mFriendDelListener);
                        FriendUtil.delFriend(AuthorActivity.this, mAuthor, mTaskBase);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TaskBase.OnTaskFinishListener mAutorDetailListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser info) {
            // A nonzero result or a stopped task leaves the cached author on screen and only shows
            // a failure toast.
            if (result == 0 && !isStop) {
                ParserAuthor parser = (ParserAuthor) info;
                mAuthor = parser.mDetail;
                showAuthor();
            } else {
                Util.ShowToast(AuthorActivity.this, "获取用户信息失败");
            }
        }
    };

    /**
     * On success sets relation 1, the followed state, so the follow button turns into its unfollow
     * form.
     */
    private TaskBase.OnTaskFinishListener mFollowAddListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser info) {
            mTaskBase = null;
            if (result == 0 && !isStop) {
                ParserFollowAdd parser = (ParserFollowAdd) info;
                parser.mAuthor.mRelation = 1;
                updateAuthorRelation();
                Util.ShowToast(AuthorActivity.this, "已关注 " + parser.mAuthor.mNick);
                sendBroadcast();
            }
        }
    };

    /**
     * On success sets relation 3, which updateAuthorRelation treats like 2: both buttons return to
     * their add state.
     */
    private TaskBase.OnTaskFinishListener mFollowDelListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser info) {
            mTaskBase = null;
            if (result == 0 && !isStop) {
                ParserFollowDel parser = (ParserFollowDel) info;
                parser.mAuthor.mRelation = 3;
                updateAuthorRelation();
                Util.ShowToast(AuthorActivity.this, "已取消关注 " + parser.mAuthor.mNick);
                sendBroadcast();
            }
        }
    };

    private TaskPostBase.OnTaskPostFinishListener mFriendAddListener = new TaskPostBase.OnTaskPostFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost info) {
            if (result == 0 && !isStop) {
                NParserFriendAdd parser = (NParserFriendAdd) info;
                // An existing follow (relation 1) is kept, as in AdapterAuthor.
                if (parser.mAuthor.mRelation != 1)
                    parser.mAuthor.mRelation = 2;
                updateAuthorRelation();
                Util.ShowToast(AuthorActivity.this, "已向 " + parser.mAuthor.mNick + " 申请加为好友");
                sendBroadcast();
            }
        }
    };

    /**
     * After an unfriend the relation becomes 3, the same not-followed state an unfollow produces.
     */
    private TaskBase.OnTaskFinishListener mFriendDelListener = new TaskBase.OnTaskFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser info) {
            mTaskBase = null;
            if (result == 0 && !isStop) {
                ParserFriendDel parser = (ParserFriendDel) info;
                parser.mAuthor.mRelation = 3;
                updateAuthorRelation();
                Util.ShowToast(AuthorActivity.this, "已删除好友 " + parser.mAuthor.mNick);
                sendBroadcast();
            }
        }
    };

    /**
     * canAdd true gives the add label and first skin colour and image; false gives the remove
     * label, second colour and image, or the grey fallback.
     */
    private void setFollow(Button button, boolean canAdd) {
        if (canAdd) {
            button.setText("加关注");
            button.setTextColor(mBtnFollowColor1);
            if (mBtnFollow1 == null) {
                button.setBackgroundResource(R.drawable.btn_author_blue);
            } else {
                button.setBackgroundDrawable(mBtnFollow1);
            }
        } else {
            button.setText("取消关注");
            button.setTextColor(mBtnFollowColor2);
            if (mBtnFollow2 == null) {
                button.setBackgroundResource(R.drawable.btn_author_grey);
            } else {
                button.setBackgroundDrawable(mBtnFollow2);
            }
        }
    }

    private void setFriend(Button button, boolean canAdd) {
        if (canAdd) {
            button.setText("加好友");
            button.setTextColor(mBtnFriendColor1);
            if (mBtnFriend1 == null) {
                button.setBackgroundResource(R.drawable.btn_author_red);
            } else {
                button.setBackgroundDrawable(mBtnFriend1);
            }
        } else {
            button.setText("删除好友");
            button.setTextColor(mBtnFriendColor2);
            if (mBtnFriend2 == null) {
                button.setBackgroundResource(R.drawable.btn_author_grey);
            } else {
                button.setBackgroundDrawable(mBtnFriend2);
            }
        }
    }
}
