/*
 * Renders the upgrade list, where each item's type and text choose its row: message text, an image
 * path or an upgrade step. getItemViewType decides the row kind, and getView inflates or reuses
 * the matching layout. Step rows are filled by bindStep, which adds friend heads under the first
 * step and a pay button under the last. Clicks go out through the scan and pay listeners, which
 * callers set after construction and which may stay null.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.KkUp;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.Util;

import java.util.List;

/**
 * 会员升级页的混排列表，行的类型由数据决定：
 * 文字消息（String）、顶部图片（以 / 或 http 开头的 String）、升级步骤（KkUp.UpToKKSetp）。
 * 第一步（邀请好友）下显示已邀请好友的头像，最后一个空位（没有头像的好友）点击后回调 scan("qr")；
 * 最后一步（付费升级）下显示支付按钮，点击回调 goPay()。
 */
public class MyListMultiAdapter extends BaseAdapter {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_STEP = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Object> mList;
    private List<KkUp.UpToKKFriend> mFriends;
    private IScanAddFriend mScanListener;
    private IPayListener mPayListener;

    /**
     * Both lists are kept by reference. mFriends may be null, which hides the friend heads.
     */
    public MyListMultiAdapter(Context context, List<Object> list, List<KkUp.UpToKKFriend> friends) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        mFriends = friends;
    }

    public void setScanAddFriendListener(IScanAddFriend listener) {
        mScanListener = listener;
    }

    public void setPayListener(IPayListener listener) {
        mPayListener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE constants, since the list view keeps one recycling pool per
        // type and expects every type below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mList.get(position);
        if (item instanceof KkUp.UpToKKSetp) return TYPE_STEP;
        // Every item that is not a step is cast to String, so any other type here throws. For
        // example, "/img/top.png" becomes an image row and "Welcome" a message row.
        String s = (String) item;
        if (s.startsWith("/") || s.startsWith("http")) return TYPE_IMAGE;
        return TYPE_MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is filled directly, since the list view only passes back a view
        // inflated for the same view type.
        switch (getItemViewType(position)) {
            case TYPE_MESSAGE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_kk_up_message, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.item_kk_up_message_txt)).setText((String) mList.get(position));
                return convertView;
            case TYPE_IMAGE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_kk_up_image, parent, false);
                }
                GlideUtils.setRectImage(mContext, getImgUrl((String) mList.get(position)), R.drawable.default_art,
                        R.drawable.default_art, (ImageView) convertView.findViewById(R.id.item_kk_up_image_img));
                return convertView;
            default:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_kk_up_step, parent, false);
                }
                bindStep(convertView, position);
                return convertView;
        }
    }

    private void bindStep(View view, int position) {
        KkUp.UpToKKSetp step = (KkUp.UpToKKSetp) mList.get(position);
        // First means the first step of a run: position 0, or a step with a non-step just before
        // it. With [message, image, stepA, stepB, stepC], stepA at 2 is first and stepC at 4 is
        // last.
        boolean isFirst = position == 0 || !(mList.get(position - 1) instanceof KkUp.UpToKKSetp);
        boolean isLast = position == mList.size() - 1;
        ((TextView) view.findViewById(R.id.item_kk_up_step_title)).setText(step.getTitle());
        GlideUtils.setRectImage(mContext, getImgUrl(step.getImage()), R.drawable.default_art,
                R.drawable.default_art, (ImageView) view.findViewById(R.id.item_kk_up_step_img));

        LinearLayout friendsLayout = view.findViewById(R.id.item_kk_up_step_friends);
        // Cleared on each bind because a recycled step row still holds heads added for an earlier
        // position.
        friendsLayout.removeAllViews();
        if (isFirst && mFriends != null) {
            friendsLayout.setVisibility(View.VISIBLE);
            // Each head is 40dp square with 5dp on either side, converted to pixels for the
            // current screen.
            int size = Util.dip2px(mContext, 40);
            int margin = Util.dip2px(mContext, 5);
            for (KkUp.UpToKKFriend friend : mFriends) {
                ImageView head = new ImageView(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, 0, margin, 0);
                friendsLayout.addView(head, lp);
                // Each friend with an empty icon shows the add-friend image and, if a scan
                // listener is set, calls scan("qr") on click. Other friends load their icon as a
                // circle.
                if (TextUtils.isEmpty(friend.getFriendIcon())) {
                    // 空位：邀请好友
                    head.setImageResource(R.mipmap.icon_addfriend_un);
                    head.setOnClickListener(v -> {
                        if (mScanListener != null) mScanListener.scan("qr");
                    });
                } else {
                    GlideUtils.setCircleImage(mContext, getImgUrl(friend.getFriendIcon()), R.drawable.default_head,
                            R.drawable.default_head, head);
                }
            }
        } else {
            friendsLayout.setVisibility(View.GONE);
        }

        View payBtn = view.findViewById(R.id.item_kk_up_step_pay);
        // A lone step that is both first and last gets the friend heads and no pay button.
        if (isLast && !isFirst) {
            payBtn.setVisibility(View.VISIBLE);
            payBtn.setOnClickListener(v -> {
                if (mPayListener != null) mPayListener.goPay();
            });
        } else {
            payBtn.setVisibility(View.GONE);
        }
    }

    private String getImgUrl(String path) {
        // Null and absolute urls pass through unchanged. Any other path, for example "/img/a.png",
        // is appended to a fixed server root.
        if (path == null || path.startsWith("http")) return path;
        return "http://203.0.113.20" + path;
    }

    public interface IScanAddFriend {
        void scan(String type);
    }

    public interface IPayListener {
        void goPay();
    }
}
