/*
 * Shows a list of club comments in two modes. The row whose userId turns into the text "0" becomes
 * an editable form with a rating bar, a text box and a send button. Every other row shows a
 * read-only comment with stars, time, name and avatar. getView picks the mode for each row,
 * showCommentList or showMeComment fills the row, and setRate1 or setRate2 first resets the rating
 * bar. Typed text and the rating leave through OnCommentSendListener, and the lazily built
 * DecimalFormat and the isClick flag are shared by all rows.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.ClubComment;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.CircleImageView;
import com.valvaren.leader.views.SimpleRatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class ClubDetailCommentAdapter extends BaseAdapter {
    private Context mContext;
    private LinkedList<ClubComment> comments;
    /**
     * Created on first use in showCommentList and reused for every later row.
     */
    private DecimalFormat df;
    /**
     * Set by a tap on the user's own posted comment so the next showMeComment focuses the text
     * box; cleared there.
     */
    private boolean isClick;

    public ClubDetailCommentAdapter(Context context, LinkedList<ClubComment> list) {
        mContext = context;
        comments = list;
    }

    private OnCommentSendListener cl;
    /**
     * Points at the text box of the most recently inflated row, not of any particular position;
     * recycled rows leave it unchanged.
     */
    public EditText mEditView;

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder mHolder;
        // Views are looked up once per inflated row and kept in the tag, and recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.club_detail_comment_item, null);
            mHolder = new ViewHolder();
            mHolder.head = convertView.findViewById(R.id.club_comment_head);
            mHolder.name = convertView.findViewById(R.id.club_comment_name);
            mHolder.rate = convertView.findViewById(R.id.club_comment_scoreBar);
            mHolder.commentTime = convertView.findViewById(R.id.club_comment_time);
            mHolder.meLayout = convertView.findViewById(R.id.club_comment_me_layout);
            mHolder.meEdit = convertView.findViewById(R.id.club_me_comment_edit);
            mEditView = mHolder.meEdit;
            mHolder.meSend = convertView.findViewById(R.id.club_me_comment_send);
            mHolder.commentDetail = convertView.findViewById(R.id.club_comment_detail);
            mHolder.divider = convertView.findViewById(R.id.club_comment_divider);
            mHolder.layout = convertView.findViewById(R.id.comme_layout);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The last row hides its divider. Every other row must set it visible again, because a
        // recycled row may come from the last position.
        if (position == comments.size() - 1) {
            mHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            mHolder.divider.setVisibility(View.VISIBLE);
        }
        // Only the slot whose userId turns into "0" gets the editable form. All listeners below
        // are rebound on every call, because the row may be recycled from another position.
        if (TextUtils.equals(comments.get(position).userId + "", "0")) {
            showMeComment(parent, mHolder, position);
        } else {
            showCommentList(position, parent, mHolder);
        }
        // Detaches the watcher left from the row's previous use; without this, each reuse would
        // add another watcher to the same text box.
        if (mHolder.watcher != null) {
            mHolder.meEdit.removeTextChangedListener(mHolder.watcher);
        }
        mHolder.watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only while the box holds at least one character.
                if (s.length() > 0) {
                    mHolder.meSend.setEnabled(true);
                    mHolder.meSend.setClickable(true);
                } else {
                    mHolder.meSend.setEnabled(false);
                    mHolder.meSend.setClickable(false);
                }
            }
        };
        mHolder.meEdit.addTextChangedListener(mHolder.watcher);
        mHolder.meSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cl != null) {
                    // Passes the bar's star value as it is, with no scaling back by 20.
                    cl.sendComment(mHolder.meEdit.getText().toString(), mHolder.rate.getRating());
                }
            }
        });
        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first row reacts to taps. A row labelled "我" is the current user's
                // posted comment, and tapping it swaps in the edit form with focus. After the swap
                // the name reads "我评", so a second tap takes the read-only branch again.
                if (position == 0) {
                    if (TextUtils.equals(comments.get(position).userId + "", "0")) {
                        showMeComment(parent, mHolder, position);
                    } else {
                        if (TextUtils.equals("我", mHolder.name.getText())) {
                            isClick = true;
                            showMeComment(parent, mHolder, position);
                        } else {
                            showCommentList(position, parent, mHolder);
                        }
                    }
                }
            }
        });
        mHolder.meEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent list from taking over the gesture while the finger is on the
                // text box; returning false lets the box still handle the event.
                mHolder.meEdit.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        return convertView;
    }

    /**
     * Fills a row in read-only mode: it hides the edit form, shows the text and formatted time,
     * resets the bar to small untouchable stars and then sets the score.
     */
    private void showCommentList(int position, ViewGroup parent, ViewHolder mHolder) {
        //显示评论详情
        mHolder.meLayout.setVisibility(View.GONE);
        mHolder.commentDetail.setVisibility(View.VISIBLE);
        mHolder.commentTime.setVisibility(View.VISIBLE);
        mHolder.commentDetail.setText(comments.get(position).comment);
        String time = formatTime(comments.get(position).strCommentTime);
        mHolder.commentTime.setText(time);
        //初始化评分条及ui相关问题
        setRate2(parent, mHolder);
        if (df == null) {
            // Locale.US fixes the decimal separator to a dot so that Float.valueOf can parse the
            // formatted text; with a comma separator it would throw NumberFormatException.
            df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        }
        if (mHolder.commentDetail.getVisibility() == View.VISIBLE) {//评论详情时
            // Divides the score by 20 to fit five stars and rounds it to one decimal; for example,
            // a score of 90 formats as "4.5" and shows 4.5 stars.
            mHolder.rate.setRating(Float.valueOf(df.format(comments.get(position).score / 20.0F)));
        }
        // A lone comment gets an 80-pixel bottom margin. This cast requires the text view to sit
        // inside a FrameLayout.
        if (comments.size() == 1) {//只有一条评论时
            ViewGroup.LayoutParams params = mHolder.commentDetail.getLayoutParams();
            FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) params;
            ps.bottomMargin = 80;
            mHolder.commentDetail.setLayoutParams(ps);
        } else {// a recycled row drops it again: the list takes its height from freshly made rows
            ((FrameLayout.LayoutParams) mHolder.commentDetail.getLayoutParams()).bottomMargin = 0;
            mHolder.commentDetail.requestLayout();
        }
        // The current user's posted comment is labelled "我" and shows the user's icon. Icon paths
        // are appended to a fixed server prefix to form the image URL.
        if (comments.get(position).userId == UserTool.mUser.mId) {
            mHolder.name.setText("我");
            GlideUtils.setCircleImage(mContext, "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, mHolder.head);
        } else {
            mHolder.name.setText(comments.get(position).nickName);
            GlideUtils.setCircleImage(mContext, "http://203.0.113.10" + comments.get(position).icon, R.drawable.default_head, R.drawable.default_head, mHolder.head);
        }
    }

    /**
     * Fills a row as the edit form: it hides the read-only text, keeps the time slot as INVISIBLE
     * so it still takes space, and shows the current user's avatar.
     */
    private void showMeComment(ViewGroup parent, ViewHolder mHolder, int position) {
        //显示我的评论,可以进行编辑
        mHolder.meLayout.setVisibility(View.VISIBLE);
        mHolder.commentDetail.setVisibility(View.GONE);
        mHolder.commentTime.setVisibility(View.INVISIBLE);
        mHolder.name.setText("我评");
        GlideUtils.setCircleImage(mContext, "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, mHolder.head);
        //初始化评分条及ui相关问题
        setRate1(parent, mHolder);
        // Uses the same divide-by-20 mapping as the read-only path, without the one-decimal
        // rounding.
        mHolder.rate.setRating(comments.get(position).score / 20);
        String meComment = comments.get(position).comment;
        // An empty saved comment only sets a hint, and setText is not called in that case.
        if (TextUtils.isEmpty(meComment)) {
            mHolder.meEdit.setHint("评论");
        } else {
            mHolder.meEdit.setText(meComment);
            // Puts the cursor after the preloaded text.
            mHolder.meEdit.setSelection(meComment.length());
        }
        if (isClick) {//点击切换到编辑时让输入框获取焦点
            mHolder.meEdit.requestFocus();
            isClick = false;
        }
    }

    /**
     * Sets up the bar for input: touchable, five 20dp stars 8dp apart, with the rating cleared to
     * 0. The cast requires the bar's parent to be a LinearLayout.
     */
    private void setRate1(ViewGroup parent, ViewHolder mHolder) {
        ViewGroup.LayoutParams params = mHolder.rate.getLayoutParams();
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) params;
        ps.leftMargin = Util.dip2px(parent.getContext(), 9);
        mHolder.rate.setLayoutParams(ps);
        mHolder.rate.setCanTouch(true);
        mHolder.rate.setRating(0);
        mHolder.rate.setNumberOfStars(5);
        mHolder.rate.setStarsSeparation(Util.dip2px(parent.getContext(), 8));
        mHolder.rate.setStarSize(Util.dip2px(parent.getContext(), 20));
    }

    /**
     * The read-only counterpart of setRate1: untouchable, five 16dp stars with no gap, with the
     * same 9dp left margin and a cleared rating.
     */
    private void setRate2(ViewGroup parent, ViewHolder mHolder) {
        ViewGroup.LayoutParams params = mHolder.rate.getLayoutParams();
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) params;
        ps.leftMargin = Util.dip2px(parent.getContext(), 9);
        mHolder.rate.setLayoutParams(ps);
        mHolder.rate.setCanTouch(false);
        mHolder.rate.setRating(0);
        mHolder.rate.setNumberOfStars(5);
        mHolder.rate.setStarsSeparation(Util.dip2px(parent.getContext(), 0));
        mHolder.rate.setStarSize(Util.dip2px(parent.getContext(), 16));
    }

    /**
     * Expects the year in characters 0-3, the month in 5-6, the day in 8-9 and hour:minute in
     * 11-15. Strings shorter than 10 characters throw StringIndexOutOfBoundsException, and
     * non-digit fields throw NumberFormatException.
     */
    private String formatTime(String str) {
        int oldY = Integer.valueOf(str.substring(0, 4));
        int oldM = Integer.valueOf(str.substring(5, 7));
        int oldD = Integer.valueOf(str.substring(8, 10));
        Calendar mCal = Calendar.getInstance();
        int newY = mCal.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to match the string's month.
        int newM = mCal.get(Calendar.MONTH) + 1;
        int newD = mCal.get(Calendar.DAY_OF_MONTH);
        //往年:年-月-日
        if (oldY < newY) {
            return str.substring(0, 10);
        }
        //今年之前的日子:月-日
        if ((oldM < newM) || (oldD < newD)) {
            return str.substring(5, 10);
        }
        //今日:时:分
        if ((oldM == newM) && (oldD == newD)) {
            return str.substring(11, 16);
        }
        // Reached when no check matched, for example a later month and a later day within this
        // year; the string comes back whole.
        return str;
    }

    /**
     * Only one listener is held. A later call replaces the earlier one, and null stops sends.
     */
    public void setOnCommentSendListener(OnCommentSendListener cl) {
        this.cl = cl;
    }

    public interface OnCommentSendListener {
        void sendComment(String str, float score);
    }

    /**
     * Per-row view cache stored in the row's tag. The watcher field holds the current TextWatcher
     * so getView can detach it on reuse.
     */
    static class ViewHolder {
        public CircleImageView head;
        public TextView name;
        public SimpleRatingBar rate;
        public TextView commentTime;
        public TextView commentDetail;
        public LinearLayout meLayout;
        public EditText meEdit;
        public TextView meSend;
        public View divider;
        public LinearLayout layout;
        public TextWatcher watcher;
    }
}
