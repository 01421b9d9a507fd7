/*
 * Adapts a MyList of Block records into ZListView rows, each showing a name and an image. Both the
 * name area and the image carry the Block as a tag and share the click listener given to the
 * constructor.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.obj.Block;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZListView;

public class AdapterBlock extends ZListView.ZListAdapter {
    public MyList<Block> mBlocks;
    public long mDomainID;

    private LayoutInflater mInflater;
    private View.OnClickListener mClickListener;

    public AdapterBlock(Context context, View.OnClickListener l){
        mClickListener = l;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // mBlocks can stay null until a caller assigns it; in that case the list shows zero rows.
        return mBlocks==null ? 0 : mBlocks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_block, null);

            holder = new ViewHolder();
            holder.mLayout = convertView.findViewById(R.id.item_block_name_layout);
            holder.mName = (TextView)convertView.findViewById(R.id.item_block_name);
            holder.mImage = (ImageView)convertView.findViewById(R.id.item_block_image);
            // The image is sized through Util.setRealSize only when a row is first inflated,
            // because recycled rows keep their sizing.
            Util.setRealSize(holder.mImage, 125.0f);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        Block block = mBlocks.get(position);
        // A null entry leaves the row exactly as it was inflated or last bound.
        if(block == null)
            return convertView;

        // The listener gets the Block from the tag of whichever view was clicked, so the name area
        // and the image both act as click targets for the same block.
        holder.mLayout.setTag(block);
        holder.mLayout.setOnClickListener(mClickListener);
        holder.mImage.setTag(block);
        holder.mImage.setOnClickListener(mClickListener);

        holder.mName.setText(block.mName);
        // The image is looked up in three steps: DownFile's cache first, then the app assets by
        // the same name, and finally the default head drawable. The early return stops the asset
        // image from being overwritten by that default.
        Drawable d = DownFile.getImg(11, block.mImage);
        if(d == null){
            d = DownFile.getImgFromAssets(mInflater.getContext(), block.mImage);
            if(d != null){
                holder.mImage.setBackgroundDrawable(d);
                return convertView;
            }

            holder.mImage.setBackgroundResource(R.drawable.default_head);
        }
        else{
            holder.mImage.setBackgroundDrawable(d);
        }

        return convertView;
    }

    @Override
    public void delDataAt(int n) {

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder{
        public View mLayout;
        public TextView mName;
        public ImageView mImage;
    }
}
