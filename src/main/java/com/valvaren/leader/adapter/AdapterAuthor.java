/*
 * Adapts a list of Author records into rows for a ZListView, with follow and friend buttons whose
 * labels and actions depend on each author's mRelation value. getView binds each row from
 * mAuthors, styling it from skin values that changeSkin loads. A button click reads the Author
 * from the button's tag and starts a FriendUtil request. Only one request can be pending at a
 * time, tracked by mTaskBase or mTaskPostBase. When a request succeeds, its finish listener
 * updates mRelation and calls notifyDataSetChanged, so the next getView pass shows the new button
 * states.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.parser.NParserFriendAdd;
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
import com.valvaren.leader.views.ZListView;

public class AdapterAuthor extends ZListView.ZListAdapter {
    /**
     * getCount and getView read this list directly, so row positions map one to one onto its
     * indices.
     */
    public MyList<Author> mAuthors = new MyList<Author>();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * These are non-null while a request is pending. The click listener turns away new clicks
     * until the matching finish listener sets its field back to null.
     */
    private TaskBase mTaskBase;
    private TaskPostBase mTaskPostBase;

    public AdapterAuthor(Context context){
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Drawable mHeadBox, mNumSign1, mNumSign2, mBtnFollow1, mBtnFollow2,
            mBtnFriend1, mBtnFriend2;
    /**
     * The button colors start with built-in defaults and the drawables start null, so setFollow
     * and setFriend work before changeSkin runs; the null drawables fall back to the bundled
     * button resources.
     */
    private int mIndexC, mTitleC, mIntroC, mNumC, mBtnFollowColor1=0xFF57C6FF, mBtnFollowColor2=0xFFCCCCCC,
            mBtnFriendColor1=0xFFFF9B8E, mBtnFriendColor2=0xFFCCCCCC;
    private float mIndexS, mTitleS, mIntroS, mNumS;

    @Override
    public void delDataAt(int n) {

    }

    /**
     * Loads every skin drawable, color and size into fields. Nothing is redrawn here: the values
     * only show up when getView next runs for each row.
     */
    public void changeSkin(){
        mHeadBox = Util.getSkinImg(mContext, "mainList", "headBox", 1);

        mIndexC = Util.getSkinColor("mainList", "txt_sortAuth", 0);
        mIndexS = Util.getSkinSize("mainList", "txt_sortAuth", 1);
        mTitleC = Util.getSkinColor("mainList", "txt_title", 0);
        mTitleS = Util.getSkinSize("mainList", "txt_title", 1);
        mIntroC = Util.getSkinColor("mainList", "txt_brief", 0);
        mIntroS = Util.getSkinSize("mainList", "txt_brief", 1);
        mNumC = Util.getSkinColor("mainList", "txt_num", 0);
        mNumS = Util.getSkinSize("mainList", "txt_num", 1);
        mNumSign1 = Util.getSkinImg(mContext, "mainList", "num_sign", 2);
        mNumSign2 = Util.getSkinImg(mContext, "mainList", "num_sign", 3);

        mBtnFollow1 = Util.getSkinImg(mContext, "mainList", "btn_follow", 0);
        mBtnFollow2 = Util.getSkinImg(mContext, "mainList", "btn_follow", 1);
        mBtnFollowColor1 = Util.getSkinColor("mainList", "btn_follow", 2);
        mBtnFollowColor2 = Util.getSkinColor("mainList", "btn_follow", 3);
        mBtnFriend1 = Util.getSkinImg(mContext, "mainList", "btn_friend", 0);
        mBtnFriend2 = Util.getSkinImg(mContext, "mainList", "btn_friend", 1);
        mBtnFriendColor1 = Util.getSkinColor("mainList", "btn_friend", 2);
        mBtnFriendColor2 = Util.getSkinColor("mainList", "btn_friend", 3);
    }

    @Override
    public int getCount() {
        return mAuthors.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row. Recycled rows reuse the cached
        // ViewHolder, and the shared click listener is attached once because it reads the author
        // from the button tag, not from the position.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_author, null);

            holder = new ViewHolder();
            holder.mIndex = (TextView)convertView.findViewById(R.id.item_author_index);
            holder.mName = (TextView)convertView.findViewById(R.id.item_author_name);
            holder.mIntro = (TextView)convertView.findViewById(R.id.item_author_intro);
            holder.mLv = (TextView)convertView.findViewById(R.id.item_author_lv);
            holder.mOffer = (TextView)convertView.findViewById(R.id.item_author_offer);
            holder.mHead = (ImageView)convertView.findViewById(R.id.item_author_head);
            holder.mLvSign = convertView.findViewById(R.id.item_author_lv_sign);
            holder.mOfferSign = convertView.findViewById(R.id.item_author_offer_sign);
            holder.mFollow = (Button)convertView.findViewById(R.id.item_author_follow);
            holder.mFriend = (Button)convertView.findViewById(R.id.item_author_friend);

            holder.mFollow.setOnClickListener(mClickListener);
            holder.mFriend.setOnClickListener(mClickListener);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Skin text styling is applied only once changeSkin has loaded a head box. Until then,
        // rows keep the text style from the layout.
        if(mHeadBox != null){
            holder.mHead.setImageDrawable(mHeadBox);
            holder.mIndex.setTextColor(mIndexC);
            holder.mIndex.setTextSize(mIndexS);
            holder.mName.setTextColor(mTitleC);
            holder.mName.setTextSize(mTitleS);
            holder.mIntro.setTextColor(mIntroC);
            holder.mIntro.setTextSize(mIntroS);
            holder.mLv.setTextColor(mNumC);
            holder.mLv.setTextSize(mNumS);
            holder.mOffer.setTextColor(mNumC);
            holder.mOffer.setTextSize(mNumS);
            holder.mLvSign.setBackgroundDrawable(mNumSign1);
            holder.mOfferSign.setBackgroundDrawable(mNumSign2);
        }

        Author u = mAuthors.get(position);

        // Concatenating with an empty string passes text to setText; passing a bare int would be
        // taken as a string resource id.
        holder.mIndex.setText("" + u.mNo);
        // A nick that is null or the literal text "null" leaves the name empty.
        if(u.mNick == null || u.mNick.equals("null"))
            holder.mName.setText(null);
        else
            holder.mName.setText(u.mNick);
        holder.mIntro.setText(u.mIntro);
        holder.mLv.setText("" + u.mLv);
        holder.mOffer.setText("" + u.mOffer);

        // If DownFile has no drawable for this head yet, the bundled default head is shown
        // instead.
        Drawable d = DownFile.getImg(1, u.mHead);
        if(d == null){
            holder.mHead.setBackgroundResource(R.drawable.default_head);
        }
        else{
            holder.mHead.setBackgroundDrawable(d);
        }

        // Both buttons carry the bound Author so the click listener and the request know which row
        // was pressed.
        holder.mFollow.setTag(u);
        holder.mFriend.setTag(u);

        // Recycled rows may still be hidden from an earlier author, so both buttons are made
        // visible again before the branches below hide what they need to.
        holder.mFollow.setVisibility(View.VISIBLE);
        holder.mFriend.setVisibility(View.VISIBLE);

        // The signed-in user's own row shows neither button.
        if(UserTool.mUser != null && u.mName.equals(UserTool.mUser.mName)){
            holder.mFollow.setVisibility(View.INVISIBLE);
            holder.mFriend.setVisibility(View.INVISIBLE);
        }
        else if(u.mRelation == 0){
            holder.mFollow.setVisibility(View.INVISIBLE);
            setFriend(holder.mFriend, false);
        }
        else if(u.mRelation == 1){
            setFollow(holder.mFollow, false);
            setFriend(holder.mFriend, true);
        }
        else if(u.mRelation == 2){
            setFollow(holder.mFollow, true);
            setFriend(holder.mFriend, true);
        }
        else{
            setFollow(holder.mFollow, true);
            setFriend(holder.mFriend, true);
        }

        // This runs after the relation branches, so it hides the friend button whatever state they
        // gave it.
        if(!Util.mUseRongIM)
            holder.mFriend.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * With ok true the button gets the add-follow label with the first color and drawable, and
     * with ok false the unfollow label with the second pair. The bundled blue or grey resource is
     * used when the skin drawable is null.
     */
    private void setFollow(Button follow, boolean ok){
        if(ok){	//follow
            follow.setText("加关注");
            follow.setTextColor(mBtnFollowColor1);
            if(mBtnFollow1 == null)
                follow.setBackgroundResource(R.drawable.btn_author_blue);
            else
                follow.setBackgroundDrawable(mBtnFollow1);
        }
        else{	//unfollow
            follow.setText("取消关注");
            follow.setTextColor(mBtnFollowColor2);
            if(mBtnFollow2 == null)
                follow.setBackgroundResource(R.drawable.btn_author_grey);
            else
                follow.setBackgroundDrawable(mBtnFollow2);
        }
    }
    /**
     * Mirrors setFollow: ok true gives the add-friend label in the first color, and ok false gives
     * delete friend in the second. The bundled red or grey resource is used when the skin drawable
     * is null.
     */
    private void setFriend(Button friend, boolean ok){
        if(ok){	//add friend
            friend.setText("加好友");
            friend.setTextColor(mBtnFriendColor1);
            if(mBtnFriend1 == null)
                friend.setBackgroundResource(R.drawable.btn_author_red);
            else
                friend.setBackgroundDrawable(mBtnFriend1);
        }
        else{	//del friend
            friend.setText("删除好友");
            friend.setTextColor(mBtnFriendColor2);
            if(mBtnFriend2 == null)
                friend.setBackgroundResource(R.drawable.btn_author_grey);
            else
                friend.setBackgroundDrawable(mBtnFriend2);
        }
    }

    private class ViewHolder{
        public TextView mIndex, mName, mIntro, mLv, mOffer;
        public ImageView mHead;
        public View mLvSign, mOfferSign;
        public Button mFollow, mFriend;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A toast asks the user to wait while any earlier request is still pending.
            if(mTaskBase != null || mTaskPostBase != null){
                Util.ShowToast(mContext, "正在操作，请稍候...");
                return;
            }

            // When Util.needLogin returns true the click is dropped, and no task field is set.
            if(Util.needLogin(mContext))
                return;

            Author u = (Author)v.getTag();
            // This matches the labels set in getView: relation 2 or higher shows add follow, so it
            // adds; lower values show unfollow, so it deletes.
            if(v.getId() == R.id.item_author_follow){	//关注
                if(u.mRelation >= 2){
                    mTaskBase = new TaskBase(mContext, null, mFollowAddListener);
                    FriendUtil.addFollow(mContext, u, mTaskBase);
                }
                else{
                    mTaskBase = new TaskBase(mContext, null, mFollowDelListener);
                    FriendUtil.delFollow(mContext, u, mTaskBase);
                }
            }
            else if(v.getId() == R.id.item_author_friend){	//好友
                // Relation above 0 shows add friend; relation 0 shows delete friend, so that case
                // deletes.
                if(u.mRelation > 0){
                    final TaskPostBase task = new TaskPostBase(null, mFriendAddListener);
                    FriendUtil.addFriend(mContext, u, task, new FriendUtil.OnChoseListener() {
                        @Override
                        public void onChose(boolean isPositive) {
                            // The post task counts as pending only when the dialog's OK button is chosen.
                            // Otherwise this click leaves no guard in place.
                            if (isPositive)
                                mTaskPostBase = task;
                        }
                    });
                }
                else{
                    mTaskBase = new TaskBase(mContext, null, mFriendDelListener);
                    FriendUtil.delFriend(mContext, u, mTaskBase);
                }
            }
        }
    };

    private TaskBase.OnTaskFinishListener mFollowAddListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared before the result check, so a finish with a nonzero result or the isStop flag still
            // frees the buttons for the next click.
            mTaskBase = null;

            if(result != 0 || isStop)
                return;

            ParserFollowAdd p = (ParserFollowAdd)parser;
            // Relation 1 makes the next getView show unfollow alongside add friend.
            p.mAuthor.mRelation = 1;
            notifyDataSetChanged();
            Util.ShowToast(mContext, "已关注 " + p.mAuthor.mNick);
        }
    };
    private TaskBase.OnTaskFinishListener mFollowDelListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            mTaskBase = null;

            if(result != 0 || isStop)
                return;

            ParserFollowDel p = (ParserFollowDel)parser;
            // Relation 3 falls into getView's final branch, so both buttons return to their add
            // labels.
            p.mAuthor.mRelation = 3;
            notifyDataSetChanged();
            Util.ShowToast(mContext, "已取消关注 " + p.mAuthor.mNick);
        }
    };

    private TaskPostBase.OnTaskPostFinishListener mFriendAddListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            mTaskPostBase = null;

            if(result != 0 || isStop)
                return;

            NParserFriendAdd p = (NParserFriendAdd)parser;
            // Relation 2 keeps both follow and add friend offered; an existing follow (relation 1)
            // is kept.
            if(p.mAuthor.mRelation != 1)
                p.mAuthor.mRelation = 2;
            notifyDataSetChanged();
            Util.ShowToast(mContext, "已向 " + p.mAuthor.mNick + " 申请加为好友");
        }
    };

    private TaskBase.OnTaskFinishListener mFriendDelListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            mTaskBase = null;

            if(result != 0 || isStop)
                return;

            ParserFriendDel p = (ParserFriendDel)parser;
            // Like an unfollow, this resets to relation 3, so both add buttons show again.
            p.mAuthor.mRelation = 3;
            notifyDataSetChanged();
            Util.ShowToast(mContext, "已删除好友 " + p.mAuthor.mNick);

            // The removed friend's account name goes out in a broadcast under this action, so
            // receivers elsewhere in the app can react to the deletion.
            Intent intent = new Intent("com.valvaren.DEL_FRIEND");
            intent.putExtra("friend", p.mAuthor.mName);
            mContext.sendBroadcast(intent);
        }
    };

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
