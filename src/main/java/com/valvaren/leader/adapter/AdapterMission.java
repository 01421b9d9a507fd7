/*
 * Lists missions in a ZListView. mMissions starts empty and is filled by the caller, and getView
 * binds each Mission to an item_mission row whose child views are looked up once and cached in a
 * ViewHolder tag. Each row shows the name, a date, sponsor and winner lines, up to three award
 * icons with amounts, and a cup picture chosen from the mission name. Each visible field is
 * written on every bind, so recycled rows carry nothing over from earlier missions.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaren.leader.obj.Mission;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZListView;

public class AdapterMission extends ZListView.ZListAdapter{

	private LayoutInflater mInflater;

	public MyList<Mission> mMissions = new MyList<Mission>();

	public AdapterMission(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mMissions.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mission, null);
			holder = new ViewHolder();
			holder.mCup =  convertView.findViewById(R.id.item_mission_cup);
			holder.mName = (TextView) convertView
					.findViewById(R.id.item_mission_name);
			holder.mDate = (TextView) convertView
					.findViewById(R.id.item_mission_date);
			holder.mSponsor = (TextView) convertView
					.findViewById(R.id.item_mission_sponsor);
			holder.mWinner = (TextView) convertView
					.findViewById(R.id.item_mission_winner);
			holder.mSign[0] = convertView
					.findViewById(R.id.item_mission_award1_sign);
			holder.mSign[1] = convertView
					.findViewById(R.id.item_mission_award2_sign);
			holder.mSign[2] = convertView
					.findViewById(R.id.item_mission_award3_sign);
			holder.mAward[0] = (TextView) convertView
					.findViewById(R.id.item_mission_award1);
			holder.mAward[1] = (TextView) convertView
					.findViewById(R.id.item_mission_award2);
			holder.mAward[2] = (TextView) convertView
					.findViewById(R.id.item_mission_award3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Mission task = mMissions.get(position);

		
		holder.mName.setText(task.mName);
		// A date of zero is shown as fixed text instead of being formatted through Util.getDate.
		if(task.mDate==0)
			holder.mDate.setText("06-28");
		else
		holder.mDate.setText(Util.getDate(task.mDate));
		
		// The sponsor counts as missing when it is null, empty or the literal text "null"; a
		// missing sponsor gets a fixed default after the same prefix.
		if(task.mSponsor!=null&&task.mSponsor.length()!=0&&!task.mSponsor.equals("null"))
			holder.mSponsor.setText("赞助商："+task.mSponsor);
		else
			holder.mSponsor.setText("赞助商：示例公司");
		
		// Uses the same missing test as the sponsor; with no winner the line is blanked so a
		// recycled row does not keep the previous winner.
		if(task.mWinner!=null&&task.mWinner.length()!=0&&!task.mWinner.equals("null"))
			holder.mWinner.setText("今日获奖："+task.mWinner);
		else
			holder.mWinner.setText("");
		
		// Slot i is shown only while mAwardType has an entry i; for example, two award types fill
		// slots 0 and 1 and hide slot 2. mAwardType[i] picks the icon through Mission.AWARD_SIGN
		// and mAward[i] gives the amount, so mAward needs at least as many entries as mAwardType.
		for(int i=0; i<holder.mSign.length; i++){
			if(task.mAwardType!=null&&i<task.mAwardType.length){
		        holder.mSign[i].setVisibility(View.VISIBLE);
		        holder.mAward[i].setVisibility(View.VISIBLE);
				holder.mSign[i].setBackgroundResource(Mission.AWARD_SIGN[task.mAwardType[i]]);
				holder.mAward[i].setText(task.mAward[i] + "");
			}else{
		        // INVISIBLE rather than GONE keeps the slot's space in the layout.
		        holder.mSign[i].setVisibility(View.INVISIBLE);
		        holder.mAward[i].setVisibility(View.INVISIBLE);
		        
			}
		}
		
		// The cup depends only on the exact mission name: two names get their own picture and any
		// other name gets cup2. mName must be non-null here, since equals is called on it.
		if(task.mName.equals("伯乐奖"))
		    holder.mCup.setBackgroundResource(R.drawable.cup1);
		else if(task.mName.equals("最佳内容奖"))
			holder.mCup.setBackgroundResource(R.drawable.cup4);
		else
			holder.mCup.setBackgroundResource(R.drawable.cup2);
		
		return convertView;
	}

	private class ViewHolder {
		public View mCup;
		public TextView mName;
		public TextView mDate;

		public TextView mSponsor;
		public TextView mWinner;

		/**
		 * Fixed at three slots, matching the three award views looked up in getView.
		 */
		public View [] mSign = new View[3];
		public TextView [] mAward = new TextView[3];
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
	public void delDataAt(int position) {
		
	}

}
