/*
 * Binds the user's own review rows, held as string maps, to list rows. Each row shows an avatar
 * loaded through Universal Image Loader, a nickname, the time twice, the content, a bold title and
 * the like count. Tapping the title starts a detail activity. Tapping delete is passed to the
 * DelCallBack given at construction, and the row's "id" is stored on the delete view's tag so the
 * callback can tell which entry it was. The adapter never removes rows itself.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.talvanix.youqu.Group_Detail_Activity;
import com.talvanix.youqu.News_Details_Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's own reviews; Type decides where a title tap goes: 0 opens a news article, 1
 * opens a group post, and any other value does nothing. A comment on a group post (row
 * "comment_Type" "2") always opens its post.
 */
public class Mine_ReviewsOfMine_Adapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mDataList;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	/**
	 * Set once in the constructor; the title click handler can override it for a single row.
	 */
	private int Type;
	

	/**
	 * delCallBack is only called when delete is tapped, so it must be non-null whenever delete can
	 * be tapped.
	 */
	public Mine_ReviewsOfMine_Adapter(Context mContext, ArrayList<HashMap<String, String>> mDataList,DelCallBack delCallBack,int type) {
		this.mCallBack=delCallBack;
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.Type=type;
		this.layoutInflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder()   //配置Options，创建显示图片所需要的配置；
				.cacheInMemory(true)                      //是否缓存到内存
				.showStubImage(R.drawable.loginlogo)    //在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.loginlogo)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loginlogo)	//设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisc(true)						//是否缓存到磁盘
				.build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is created only for a freshly inflated row; recycled rows get it back from
		// the tag.
		if (null == convertView) {
			 convertView = layoutInflater.inflate(R.layout.mine_reviews_item, null);
			 viewHolder = new ViewHolder();
			 viewHolder.ll_reviews_showIcon = (LinearLayout) convertView.findViewById(R.id.ll_reviews_showIcon);
			 viewHolder.tv_reviews_like = (TextView) convertView.findViewById(R.id.tv_reviews_like);
			 viewHolder.tv_reviews_reply = (TextView) convertView.findViewById(R.id.tv_reviews_reply);

			 viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);

			 viewHolder.id_Image = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.id_Image);
			 viewHolder.id_Name = (TextView) convertView.findViewById(R.id.id_Name);
			 viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
			 viewHolder.id_Title = (TextView) convertView.findViewById(R.id.id_Title);
			 viewHolder.id_del = (TextView) convertView.findViewById(R.id.id_del);
			 viewHolder.id_Time_Title = (TextView) convertView.findViewById(R.id.id_Time_Title);
			 convertView.setTag(viewHolder);
		 }else{
			 viewHolder = (ViewHolder) convertView.getTag();
		 }
		// trim() is called directly on the value, so every row must carry "url"; a missing one
		// throws NullPointerException, unlike the text fields below.
		ImageLoader.getInstance().displayImage(mDataList.get(position).get("url").trim(), viewHolder.id_Image, options);
		viewHolder.id_Name.setText(mDataList.get(position).get("nickname"));

		viewHolder.id_Time.setText(mDataList.get(position).get("ctime"));
		viewHolder.id_content.setText(mDataList.get(position).get("content"));
		viewHolder.id_Title.setText(mDataList.get(position).get("title"));
		// This is set on each bind and never cleared, so every title in a recycled view stays
		// bold.
		viewHolder.id_Title.getPaint().setFakeBoldText(true);
		// The row id rides on the delete view, which is the View the callback receives.
		viewHolder.id_del.setTag(mDataList.get(position).get("id"));

		// The same "ctime" value also fills id_Time above.
		viewHolder.id_Time_Title.setText(mDataList.get(position).get("ctime"));
		viewHolder.tv_reviews_like.setText(mDataList.get(position).get("praise_num"));

		// A new listener is set on every bind, so a recycled view always refers to its current
		// position.
		viewHolder.id_Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with Type 0, a row whose "comment_Type" is "2" gets rowType 1 and opens
				// the group post. A row with no "comment_Type" fails the equals test (which
				// handles null) and keeps Type.
				int rowType = "2".equals(mDataList.get(position).get("comment_Type")) ? 1 : Type;
				if(rowType ==0){
					Intent intent = new Intent(mContext, News_Details_Activity.class);
					intent.putExtra("aid",mDataList.get(position).get("aid"));
					mContext.startActivity(intent);
				}else{
					if(rowType ==1){
						Intent intent = new Intent(mContext, Group_Detail_Activity.class);
						// The group screen reads the extra "bid", but here it carries the row's
						// "pid".
						intent.putExtra("bid",mDataList.get(position).get("pid"));
						mContext.startActivity(intent);
					}

				}

			}
		});

				// No state changes here: the callback decides what to do with the row whose id is
				// in v's tag.
				viewHolder.id_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallBack.click(v);
					}
				});
		return convertView;
	}
	/* 删除接口
         * */
	public  interface  DelCallBack
	{
		/**
		 * v is the delete view; its tag is the "id" of the row that was tapped.
		 */
		void click(View v);
	}

	/**
	 * Assigned in the constructor and read only by the delete listener.
	 */
	private DelCallBack mCallBack;
	class ViewHolder{
		LinearLayout ll_reviews_showIcon;
		TextView tv_reviews_like;
		TextView tv_reviews_reply;

		TextView id_content;
		TextView id_Time;
		TextView id_Name;
		TextView id_del;
		XCRoundImageViewByXfermode id_Image;
		TextView id_Title;
		TextView id_Time_Title;
	}


}
