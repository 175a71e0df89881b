/*
 * Lists games by name for a choice list, shown in the menu colour when the row's "gid" matches the
 * gid given at construction and in black otherwise. The row's only view, a TextView, serves as its
 * own holder through the convertView tag, and the row's gid is also stored on that TextView's tag.
 */
package com.talvanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hongdiangame.youqu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class My_Game_Adapter extends BaseAdapter{
	public Context mContext;
	public ArrayList<HashMap<String, String>> mGameList;
	private LayoutInflater inflater;
	private String mgid;
	public My_Game_Adapter(Context mContext,ArrayList<HashMap<String, String>> mGameList,
			String gid,TextView tv_choose) {
		this.mContext = mContext;
		this.mGameList = mGameList;
		// Fixed for the adapter's lifetime and compared on every bind, so it must not be null.
		this.mgid = gid;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mGameList.size();
	}
	@Override
	public Object getItem(int position) {
		return mGameList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView id_itemText = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.my_game_choose_item, null);
			id_itemText = (TextView) convertView.findViewById(R.id.id_itemText);
			// The TextView itself is the tag, so no separate holder class is needed.
			convertView.setTag(id_itemText);
		}else {
			id_itemText = (TextView) convertView.getTag();
		}
		id_itemText.setText(mGameList.get(position).get("name"));
		id_itemText.setTag(mGameList.get(position).get("gid"));

		// 当前选中的游戏高亮显示
		if (mgid.equals(mGameList.get(position).get("gid"))) {
			id_itemText.setTextColor(mContext.getResources().getColor(R.color.menuselected));
		}else {
			// A recycled view may still carry the highlight colour, so the default colour is set
			// again here.
			id_itemText.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	
}
