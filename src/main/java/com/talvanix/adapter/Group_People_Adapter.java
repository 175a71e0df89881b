/*
 * Binds a list of discussion-group members, each a string map, to rows that show a round avatar, a
 * nickname and a role badge, and places section headers by row position. The constructor takes the
 * member list and ManageNum, the count of leading entries that form the moderator/admin section.
 * SetNum changes that count, and the headers move only when the list is redrawn. getView inflates
 * a row once, caches its views in a ViewHolder kept in the view's tag, and stores each member's
 * uid on the avatar, which a click passes to Activity_Others as the "UID" extra.
 */
package com.talvanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvanix.view.XCRoundImageViewByXfermode;
import com.talvanix.youqu.Activity_Others;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 社区讨论组 成员列表
 *
 */
public class Group_People_Adapter extends BaseAdapter {

	/**
	 * Options for every avatar: memory and disk caching, a stub drawable while loading, and an
	 * error drawable for an empty URI or a failed load.
	 */
	private DisplayImageOptions options;

	private LayoutInflater layoutInflater;

	public ArrayList<HashMap<String, String>> mDataList;

	public Context mContext;

	private Boolean IsShowChildren = false;

	/**
	 * Number of entries at the start of mDataList that belong to the moderator/admin section; 0
	 * means only the member header is shown.
	 */
	private int ManageNum = 0;

	public Group_People_Adapter(Context context, ArrayList<HashMap<String, String>> DataList, int manageNum) {
		mDataList = DataList;
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_error).showImageOnFail(R.drawable.icon_error).cacheOnDisc(true).build();
		this.ManageNum = manageNum;
	}

	public void SetIsShow() {
		IsShowChildren = false;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.group_people_item, null);

			mViewHolder.id_Image = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.id_Image);
			// The listener is attached once per inflated row and reads the uid from the avatar's
			// tag at click time, so a recycled row opens the member it currently shows.
			mViewHolder.id_Image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mintent = new Intent();
					mintent.putExtra("UID", v.getTag().toString());
					mintent.setClass(mContext, Activity_Others.class);
					mContext.startActivity(mintent);
				}
			});
			mViewHolder.id_Name = (TextView) convertView.findViewById(R.id.id_Name);

			mViewHolder.id_part = (TextView) convertView.findViewById(R.id.id_part);

			mViewHolder.id_Title = (LinearLayout) convertView.findViewById(R.id.id_Title);
			mViewHolder.id_TitleText = (TextView) convertView.findViewById(R.id.id_TitleText);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}


		// With ManageNum 2, row 0 shows the moderator/admin header, row 1 shows no header, row 2
		// shows the member header, and later rows show none. Each branch sets visibility, because
		// a recycled row keeps its last state.
		if (ManageNum == 0) {
			if (position == 0) {
				mViewHolder.id_Title.setVisibility(View.VISIBLE);
				mViewHolder.id_TitleText.setText("成员（按最新加入排序）");
			} else {
				mViewHolder.id_Title.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				mViewHolder.id_Title.setVisibility(View.VISIBLE);
				mViewHolder.id_TitleText.setText("版主/管理员");
			} else {
				if (position == ManageNum) {
					mViewHolder.id_Title.setVisibility(View.VISIBLE);
					mViewHolder.id_TitleText.setText("成员（按最新加入排序）");
				} else {
					mViewHolder.id_Title.setVisibility(View.GONE);
				}
			}
		}

		ImageLoader.getInstance().displayImage(mDataList.get(position).get("url"), mViewHolder.id_Image, options);

		mViewHolder.id_Name.setText(mDataList.get(position).get("nike_name"));
		mViewHolder.id_Image.setTag(mDataList.get(position).get("uid"));
		// type picks the badge: "0" group leader, "1" admin, "2" no badge. Each map must hold a
		// type value, since equals is called on it.
		if (mDataList.get(position).get("type").equals("0")) {
			mViewHolder.id_part.setVisibility(View.VISIBLE);
			mViewHolder.id_part.setText("组长");
			mViewHolder.id_part.setBackgroundColor(Color.parseColor("#f39800"));
		} else if (mDataList.get(position).get("type").equals("1")) {
			mViewHolder.id_part.setVisibility(View.VISIBLE);
			mViewHolder.id_part.setText("管理员");
			mViewHolder.id_part.setBackgroundColor(Color.parseColor("#8fc31f"));
		} else if (mDataList.get(position).get("type").equals("2")) {
			mViewHolder.id_part.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Only getView calls made after this see the new section boundary.
	 */
	public void SetNum(int manageNum) {
		ManageNum = manageNum;

	}

	class ViewHolder {
		XCRoundImageViewByXfermode id_Image;
		TextView id_Name;
		TextView id_part;
		LinearLayout id_Title;
		TextView id_TitleText;
	}

}
