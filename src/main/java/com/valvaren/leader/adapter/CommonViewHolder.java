/*
 * Generic holder for adapter rows. The static get either inflates a new row and tags it with a
 * fresh holder, or takes the holder back from a recycled row's tag and updates its position.
 * getView finds each child once and caches it in a SparseArray keyed by id, so repeated setters do
 * not search the view tree again. Most setters return the holder so calls can be chained;
 * setImgDrawable and setHead return nothing.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.views.CircleImageView;
import com.valvaren.leader.views.SimpleRatingBar;
import com.valvaren.leader.views.ViewDomain;

/*****************************************************************************
 *
 * ViewHolder
 *
 *****************************************************************************/

public class CommonViewHolder {

    private Context mContext;
    private View mConvertView;
    private final SparseArray<View> mViews;
    /**
     * Set only when get inflates a new row; a holder built directly through the constructor keeps
     * 0.
     */
    protected int mLayoutId;
    protected int mPosition;

    public CommonViewHolder(Context context, View convertView, ViewGroup parent, int position) {
        this.mContext = context;
        this.mConvertView = convertView;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // The tag is what lets get find this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    public int getPosition() {
        return mPosition;
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (null == convertView) {
            // Inflated with the parent for layout params but not attached; the list attaches it.
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            CommonViewHolder holder = new CommonViewHolder(context, itemView, parent, position);
            holder.mLayoutId = layoutId;
            return holder;
        } else {
            // Assumes this class made the recycled view; any other tag throws ClassCastException.
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    /**
     * Casts to whatever type the caller assigns, so a mismatch throws ClassCastException at the
     * call site, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (null == view) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return this.mConvertView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);

        return this;
    }

    public CommonViewHolder setScore(int viewId, String text) {
        SimpleRatingBar view = getView(viewId);
        // Makes the bar read-only. The text must parse as a float, or Float.valueOf throws
        // NumberFormatException.
        view.setCanTouch(false);
        view.setRating(Float.valueOf(text));

        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int colorId) {
        TextView view = getView(viewId);
        // colorId is a color resource id resolved through the view's resources, not a raw ARGB
        // value.
        view.setTextColor(view.getContext().getResources().getColor(colorId));

        return this;
    }

    public CommonViewHolder setTextWithFlags(int viewId, String content) {
        TextView view = getView(viewId);
        view.getPaint().setAntiAlias(true);
        // setFlags replaces every existing paint flag with anti-aliasing plus strike-through.
        view.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        view.setText(content);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // A false value gives GONE, so the view also gives up its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);

        return this;
    }

    public CommonViewHolder setEnable(int viewId, boolean isEnable) {
        View view = getView(viewId);
        view.setEnabled(isEnable);

        return this;
    }

    public CommonViewHolder setChecked(int viewId, boolean ischecked) {
        // The view must implement Checkable, or the cast fails.
        Checkable check = getView(viewId);
        check.setChecked(ischecked);

        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listner) {
        View view = getView(viewId);
        view.setOnClickListener(listner);

        return this;
    }

    /**
     * Loads a circular image with default_head as both placeholder and error image; setHeadImg
     * does the same but requires a CircleImageView.
     */
    public CommonViewHolder setImage(int viewId,String url){
        ImageView view = getView(viewId);
        GlideUtils.setCircleImage(mContext, url, R.drawable.default_head, R.drawable.default_head, view);
        return this;
    }

    public CommonViewHolder setHeadImg(int viewId, String url) {
        CircleImageView view = (CircleImageView) this.getView(viewId);
        GlideUtils.setCircleImage(mContext, url, R.drawable.default_head, R.drawable.default_head, view);

        return this;
    }

    public CommonViewHolder setFilter(int viewId) {
        ImageView view = (ImageView) this.getView(viewId);
        // Multiplies the colours by light gray and sets 0.9 alpha to dim the image.
        view.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        view.setAlpha(0.9f);
        return this;
    }

    public CommonViewHolder setImgRes(int viewId, int imgRes) {
        ImageView view = (ImageView) this.getView(viewId);
        view.setImageResource(imgRes);
        return this;
    }

    public CommonViewHolder setTextBg(int viewId, int bgRes) {
        TextView text = (TextView) this.getView(viewId);
        text.setBackgroundResource(bgRes);
        return this;
    }

    public CommonViewHolder removeAllViews(int viewId) {
        LinearLayout linearLayout = (LinearLayout) this.getView(viewId);
        // Clears the children only when there are any.
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        return this;
    }

    public void setImgDrawable(int imgId, int textId, int imgRes, int imgBg) {
        ImageView imageView = this.getView(imgId);
        TextView textView = this.getView(textId);
        imageView.setImageDrawable(mContext.getResources().getDrawable(imgRes));
        textView.setBackgroundResource(imgBg);
    }

    /**
     * While ViewDomain.mIsListScroll is set, only DownFile's cache is read, and a miss shows
     * default_head. Otherwise DownFile.getImg is asked, with the same fallback. In both cases the
     * image goes into the view's background, not its image source.
     */
    public void setHead(int viewId, String imgUrl) {
        ImageView layout = (ImageView) this.getView(viewId);
        Drawable drawable;
        if (ViewDomain.mIsListScroll) {
            drawable = DownFile.getImgFromCache(1, imgUrl);// 从缓冲读图
            if (drawable == null) {
                layout.setBackgroundResource(R.drawable.default_head);
            } else {
                layout.setBackgroundDrawable(drawable);
            }
            return;
        }
        drawable = DownFile.getImg(1, imgUrl);
        if (drawable == null) {
            layout.setBackgroundResource(R.drawable.default_head);
        } else {
            layout.setBackgroundDrawable(drawable);
        }

    }

}
