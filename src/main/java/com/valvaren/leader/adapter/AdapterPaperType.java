/*
 * Lays out paper types as a grid of three per row inside a list. Each row holds three TextViews
 * that share the click listener given to the constructor, and each visible one is tagged with its
 * PaperType, so the listener reads the chosen type from the clicked view's tag.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.PaperType;
import com.valvaren.leader.qking.R;

import java.util.ArrayList;

public class AdapterPaperType extends BaseAdapter {

	private LayoutInflater mInflater;
	private View.OnClickListener mClickListener;

	public ArrayList<PaperType> mTypes = new ArrayList<PaperType>();

	public AdapterPaperType(Context context,
			View.OnClickListener listener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mClickListener = listener;
	}

	@Override
	public int getCount() {
		if (mTypes.size() == 0)
			return 0;
		// Ceiling division by three: 7 types give (7-1)/3+1 = 3 rows, the last holding one type.
		// The zero case is handled above because (0-1)/3+1 would give 1.
		return (mTypes.size() - 1) / 3 + 1;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_paper_type, null);
			holder = new ViewHolder();
			holder.mTypes[0] = (TextView) convertView
					.findViewById(R.id.item_paper_type_t1);
			holder.mTypes[1] = (TextView) convertView
					.findViewById(R.id.item_paper_type_t2);
			holder.mTypes[2] = (TextView) convertView
					.findViewById(R.id.item_paper_type_t3);
			
			holder.mTypes[0].setOnClickListener(mClickListener);
			holder.mTypes[1].setOnClickListener(mClickListener);
			holder.mTypes[2].setOnClickListener(mClickListener);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row position covers types position*3 to position*3+2; slots past the end of mTypes are
		// made INVISIBLE so the remaining cells keep their space.
		int start = position * 3;
		for (int i = 0; i < 3; i++) {
			int index = start + i;
			if (index >= mTypes.size()) {
				holder.mTypes[i].setVisibility(View.INVISIBLE);
			} else {
				holder.mTypes[i].setVisibility(View.VISIBLE);
				holder.mTypes[i].setText(mTypes
						.get(index).mName);
				// Hidden slots keep an old tag, but invisible views receive no clicks.
				holder.mTypes[i].setTag(mTypes.get(index));
			}
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView[] mTypes = new TextView[3];
	}
}
