/*
 * Drives a domain list in two modes chosen by setType. Mode 0 shows the cached domains in mDomains
 * that are not yet joined; mode 1 shows the user's own domains held by MainActivity's home
 * fragment. The constructor loads mDomains from an object file, changeSkin loads skin colours,
 * sizes and drawables, and getView maps a position to a domain, applies the skin and fills the
 * counts and the join or quit button. A click on that button starts a TaskBase with an add or quit
 * parser for the domain stored in the button's tag, and binding the last row in mode 0 posts a
 * message to the main activity's handler.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.parser.ParserAddDomain;
import com.valvaren.leader.parser.ParserQuitDomain;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class AdapterMore extends BaseAdapter {

	private int mType; // List type. 0 : domian list. 1 : my domain list.
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Callbacks handed to the add and quit tasks started from the row button; results are handled
	 * there by the owner.
	 */
	private TaskBase.OnTaskFinishListener mAddFinishListener;
	private TaskBase.OnTaskFinishListener mQuitFinishListener;

	/**
	 * Groups thousands with commas, for example 1234567 is shown as "1,234,567".
	 */
	private final DecimalFormat mFormat = new DecimalFormat(",###");

	/**
	 * Holds joined and unjoined domains alike; mHasAdd marks the joined ones, which mode 0 skips
	 * when counting and indexing rows.
	 */
	public LinkedList<Domain> mDomains = new LinkedList<Domain>();

	/**
	 * Skin values filled by changeSkin; getView applies the whole set only when mDomainBox is
	 * non-null, so before that the layout's own styling stays.
	 */
	private Drawable mDomainBox;
	private int mNameC;
	private float mNameS;
	private int mNumC;
	private float mNumS;
	private Drawable mNumSign1;
	private Drawable mNumSign2;
	private Drawable mNumSign3;
	private Drawable mLvI;
	private int mLvC;
	private float mLvS;

	private int mBtnAddC;
	private Drawable mBtnAddI;

	@SuppressWarnings("unchecked")
	public AdapterMore(Context context,
			TaskBase.OnTaskFinishListener addFinishListener,
			TaskBase.OnTaskFinishListener quitFinishListener) {

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mAddFinishListener = addFinishListener;
		mQuitFinishListener = quitFinishListener;

		// The cast is unchecked because readObjectFile returns a plain object; a null result is
		// replaced by an empty list below so getCount and getView can always iterate it.
		mDomains = (LinkedList<Domain>) Util
				.readObjectFile(Util.PATH_DOMAINS);
		
		if (mDomains == null){
			mDomains = new LinkedList<Domain>();
		}
	}

	/**
	 * Loads each skin value the rows use; rows take them up the next time they are bound.
	 */
	public void changeSkin() {

		mDomainBox = Util.getSkinImg(mContext, "domianList",
				"domainBox", 0);
		mNameC = Util.getSkinColor("mainList", "txt_title", 0);
		mNameS = Util.getSkinSize("mainList", "txt_title", 1);

		mNumC = Util.getSkinColor("mainList", "txt_num", 0);
		mNumS = Util.getSkinSize("mainList", "txt_num", 1);
		mNumSign1 = Util.getSkinImg(mContext, "domianList",
				"num_sign", 0);
		mNumSign2 = Util.getSkinImg(mContext, "domianList",
				"num_sign", 1);
		mNumSign3 = Util.getSkinImg(mContext, "domianList",
				"num_sign", 2);

		mLvI = Util.getSkinImg(mContext, "domianList", "txt_lv", 0);
		mLvC = Util.getSkinColor("domianList", "txt_lv", 1);
		mLvS = Util.getSkinSize("domianList", "txt_lv", 2);

		mBtnAddI = Util.getSkinImg(mContext, "domianList", "btn_add", 0);
		mBtnAddC = Util.getSkinColor("domianList", "btn_add", 1);
	}

	/**
	 * The mode changes both the row count and the position mapping, so the list must be refreshed
	 * after setting it.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public int getCount() {
		// Counts only unjoined domains; for example, five cached domains of which two are joined
		// give three rows.
		if (mType == 0) {
			int count = 0;
			for (int i = 0; i < mDomains.size(); i++)
				if (!mDomains.get(i).mHasAdd)
					count++;
			return count;
		} else
			return MainActivity.getInstance().mHomeFragment.mMyDomains.size();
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
			convertView = mInflater.inflate(R.layout.item_more, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView
					.findViewById(R.id.item_more_name);
			holder.mLv = (TextView) convertView
					.findViewById(R.id.item_more_lv);
			holder.mNum1 = (TextView) convertView
					.findViewById(R.id.item_more_num_1);
			holder.mNum2 = (TextView) convertView
					.findViewById(R.id.item_more_num_2);
			holder.mNum3 = (TextView) convertView
					.findViewById(R.id.item_more_num_3);
			holder.mCast = (TextView) convertView
					.findViewById(R.id.item_more_add_cast);
			holder.mLogo = (ImageView) convertView
					.findViewById(R.id.item_more_logo);
			holder.mAdd = convertView.findViewById(R.id.item_more_add);
			holder.mSign = convertView
					.findViewById(R.id.item_more_add_cast_type);
			holder.mNum1Sign = convertView
					.findViewById(R.id.item_more_num_1_sign);
			holder.mNum2Sign = convertView
					.findViewById(R.id.item_more_num_2_sign);
			holder.mNum3Sign = convertView
					.findViewById(R.id.item_more_num_3_sign);

			holder.mAdd.setOnClickListener(mClickListener);

			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		// Skin styling is reapplied on every bind, not only on inflate, so recycled rows pick up a
		// skin change.
		if (mDomainBox != null) {
			holder.mLogo.setImageDrawable(mDomainBox);

			holder.mName.setTextColor(mNameC);
			holder.mName.setTextSize(mNameS);

			holder.mNum1.setTextColor(mNumC);
			holder.mNum2.setTextColor(mNumC);
			holder.mNum3.setTextColor(mNumC);
			holder.mNum1.setTextSize(mNumS);
			holder.mNum2.setTextSize(mNumS);
			holder.mNum3.setTextSize(mNumS);
			holder.mNum1Sign.setBackgroundDrawable(mNumSign1);
			holder.mNum2Sign.setBackgroundDrawable(mNumSign2);
			holder.mNum3Sign.setBackgroundDrawable(mNumSign3);

			holder.mLv.setBackgroundDrawable(mLvI);
			holder.mLv.setTextColor(mLvC);
			holder.mLv.setTextSize(mLvS);

			holder.mAdd.setBackgroundDrawable(mBtnAddI);
			holder.mCast.setTextColor(mBtnAddC);
		}

		Domain domain = null;
		if (mType == 0) {
			// Walks mDomains, skipping joined entries, until it reaches the position-th unjoined
			// one. With joined flags [true, false, true, false], position 1 maps to index 3.
			int index = 0;

			// Find the (position)th domain
			for (int i = 0; i < mDomains.size(); i++) {
				if (!mDomains.get(i).mHasAdd) {
					// If this domain can be added
					if (index == position) {
						domain = mDomains.get(i);
						break;
					} else
						// Not this domain
						index++;
				} else
					// already added
					continue;
			}
			// With no match, the row comes back without new content.
			if (domain == null) {
				return convertView;

			}
		} else
			domain = MainActivity.getInstance().mHomeFragment.mMyDomains
					.get(position);

		holder.mName.setText(domain.mName);
		holder.mLv.setText(domain.mLv + "");

		holder.mNum1.setText(mFormat.format(domain.mUserCount));
		holder.mNum2.setText(mFormat.format(domain.mArtCount));
		holder.mNum3.setText(mFormat.format(domain.mTotalCoins));

		// Mode 1 always shows a centred quit label. In mode 0, cast types 1 and 2 show sign1 or
		// sign2 with the mCast value left-aligned, and any other type shows a centred join label.
		if (mType == 1) {
			holder.mSign.setVisibility(View.GONE);
			holder.mCast.setGravity(Gravity.CENTER);
			holder.mCast.setText("退出");
		} else {
			if (domain.mCastType == 1) {
				holder.mSign.setVisibility(View.VISIBLE);
				holder.mSign.setBackgroundResource(R.drawable.sign1);
				holder.mCast.setGravity(Gravity.LEFT);
				holder.mCast.setText(domain.mCast + "");
			} else if (domain.mCastType == 2) {
				holder.mSign.setVisibility(View.VISIBLE);
				holder.mSign.setBackgroundResource(R.drawable.sign2);
				holder.mCast.setGravity(Gravity.LEFT);
				holder.mCast.setText(domain.mCast + "");
			} else {
				holder.mSign.setVisibility(View.GONE);
				holder.mCast.setGravity(Gravity.CENTER);
				holder.mCast.setText("加入");
			}
		}
		// A click disables the button, so each bind enables it again; the tag carries the domain
		// the click handler acts on.
		holder.mAdd.setEnabled(true);
		holder.mAdd.setTag(domain);

		// Image type 3: domain logo
		Drawable icon = DownFile.getImg(3,
				domain.mIcon);
		// Falls back to the app icon when no logo drawable comes back.
		if (icon == null)
			holder.mLogo.setBackgroundResource(R.drawable.icon);
		else
			holder.mLogo.setBackgroundDrawable(icon);

		// Binding the last mode 0 row posts message 1006 with arg1 1000; this happens on every
		// bind of that row, including when the user scrolls back to it.
		if (mType == 0) {
			// Reach the last one and it's domain list.
			if (position >= getCount() - 1) { // Request for a new domain data.
				Message msg = new Message();
				msg.what = 1006;
				msg.arg1 = 1000;
				MainActivity.getInstance().mHandler
						.sendMessage(msg);
			}
		}
		return convertView;
	}

	/**
	 * Shared by all row buttons; mType at click time decides between join and quit.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When Util.needLogin returns true, the click is dropped and the button stays enabled.
			if (Util.needLogin(mContext)) {
				return;
			}

			// Disabling first stops a second tap from starting a duplicate task; getView enables
			// it again when the row is next bound.
			v.setEnabled(false);
			if (mType == 0) {
				// Get a new domain and add it.
				ParserAddDomain parser = new ParserAddDomain();
				parser.setInfo((Domain) v.getTag());

				// THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of
				// queueing it on the serial default executor.
				new TaskBase(mContext, parser, mAddFinishListener)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				Util.ShowToast(mContext, "正在加入该领域，请稍候...");

			} else {
				ParserQuitDomain parser = new ParserQuitDomain();
				parser.setInfo((Domain) v.getTag());

				new TaskBase(mContext, parser, mQuitFinishListener)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				Util.ShowToast(mContext, "正在退出该领域，请稍候...");

			}
		}
	};

	private class ViewHolder {
		public TextView mName;
		public TextView mLv;
		public TextView mCast;
		public ImageView mLogo;
		public TextView mNum1;
		public TextView mNum2;
		public TextView mNum3;
		public View mAdd;
		public View mSign;
		public View mNum1Sign;
		public View mNum2Sign;
		public View mNum3Sign;
	}
}
