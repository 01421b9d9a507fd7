/*
 * Shows one row per entry of mShops, with no rows until that list is set. Rows reuse inflated
 * views through a ViewHolder kept in each view's tag, and an icon not found on the device falls
 * back to default_art.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.ShopBase;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;

/**
 * 商家分类列表：图标、名称、简介。图标由ParserShops按类型10下载，这里只读本地。
 */
public class AdapterShop extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Set from outside; the adapter only reads it, and null means no rows.
	 */
	public MyList<ShopBase> mShops;

	public AdapterShop(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mShops == null)
			return 0;
		return mShops.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when no recycled one is given; the holder saves the lookups on
		// reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.item_shop_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.item_shop_name);
			holder.mIntro = (TextView) convertView.findViewById(R.id.item_shop_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopBase shop = mShops.get(position);
		holder.mName.setText(shop.mName);
		holder.mIntro.setText(shop.mIntro);
		// Null when the icon is not on the device; the default is set explicitly so a recycled row
		// does not keep the previous shop's icon.
		Drawable d = DownFile.getImg(DownFile.TYPE_SHOP_ICON, shop.mIcon);
		if (d == null)
			holder.mIcon.setBackgroundResource(R.drawable.default_art);
		else
			holder.mIcon.setBackgroundDrawable(d);
		return convertView;
	}

	private class ViewHolder {
		public View mIcon;
		public TextView mName;
		public TextView mIntro;
	}
}
