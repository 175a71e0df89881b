/*
 * Binds a list of group post models to recycled list rows and sends taps to other screens. Each
 * row's child views are looked up once and kept in a ViewHolder stored as the row's tag. getView
 * fills in the avatar, a top or essence badge, the group name, up to three pictures, summary,
 * reply count, time, title and nickname. Taps on the group name open Group_Home_Activity with the
 * group id, and taps on the header open Activity_Others with the user id. Taps on a picture open
 * ImageDetail_Activity with the picture list and a 1-based page. Pictures load through Universal
 * Image Loader with the shared options, except a lone non-video picture, which Picasso loads.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.talvanix.models.Group_item_Model;
import com.talvanix.view.XCRoundImageViewByXfermode;
import com.talvanix.youqu.Activity_Others;
import com.talvanix.youqu.Group_Home_Activity;
import com.talvanix.youqu.ImageDetail_Activity;

import java.util.ArrayList;

/**
 * 小组列表    
 */
public class Group_Index_Adapter extends BaseAdapter {

    /**
     * Kept as the caller passed it, not copied, so getCount and getView always read the caller's
     * current list.
     */
    private ArrayList<Group_item_Model> mDataList;
    private Context mContext ;

    /**
     * Overwritten on every getView call. The click listeners never read it; they read view tags or
     * captured final strings, so a later overwrite does not change what an earlier row opens.
     */
    Group_item_Model mModel;

    private LayoutInflater inflater;
    /**
     * Shared by every Universal Image Loader call in this adapter: memory and disc caching plus
     * stub, empty and failure drawables.
     */
    private DisplayImageOptions options;

    public Group_Index_Adapter(Context context, ArrayList<Group_item_Model> modelList){
        mContext = context;
        mDataList = modelList;
		inflater = LayoutInflater.from(context);
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null ;
		if( convertView==null ){
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the root's layout_ attributes from the XML are not
			// applied here.
			convertView = inflater.inflate(R.layout.group_item, null);
			viewHolder.id_essence_Image = (ImageView) convertView.findViewById(R.id.id_essence_Image);
			viewHolder.id_essence_Text = (TextView) convertView.findViewById(R.id.id_essence_Text);
			viewHolder.id_groupname = (TextView) convertView.findViewById(R.id.id_groupname);
			viewHolder.id_headimage = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.id_headimage);
			viewHolder.rl_group_head = (RelativeLayout) convertView.findViewById(R.id.rl_group_head);
			viewHolder.id_Image1 = (ImageView) convertView.findViewById(R.id.id_Image1);
			viewHolder.id_Image2 = (ImageView) convertView.findViewById(R.id.id_Image2);
			viewHolder.id_Image3 = (ImageView) convertView.findViewById(R.id.id_Image3);
			viewHolder.id_jinghua = (LinearLayout) convertView.findViewById(R.id.id_jinghua);
			viewHolder.id_summary = (TextView) convertView.findViewById(R.id.id_summary);
			viewHolder.id_tiezinum = (TextView) convertView.findViewById(R.id.id_tiezinum);
			viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
			viewHolder.id_Title = (TextView) convertView.findViewById(R.id.id_Title);
            // Set only when the row is created; the paint flag stays on the TextView across reuse.
            viewHolder.id_Title.getPaint().setFakeBoldText(true);
            viewHolder.id_username = (TextView) convertView.findViewById(R.id.id_username);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mModel  =mDataList.get(position);

		// The group id is read from the view's tag at tap time. The tag is set further down in
		// this same call, so a tap always uses the group of the row as currently bound.
		viewHolder.id_groupname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("g_g_id",v.getTag().toString());
				intent.setClass(mContext, Group_Home_Activity.class);
				mContext.startActivity(intent);
			}
		});
		// The user id rides on the header's tag for the same reason: the listener reads the tag
		// when tapped, not a value captured here.
		viewHolder.rl_group_head.setTag(mModel.getUid());
		viewHolder.rl_group_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("UID",v.getTag().toString());
				intent.setClass(mContext, Activity_Others.class);
				mContext.startActivity(intent);
			}
		});

		//用户头像
		if(!mModel.getUserinfo().get("url").equals("")){
			ImageLoader.getInstance().displayImage(mModel.getUserinfo().get("url"), viewHolder.id_headimage,
					options);
		} else {
			// Without a URL the loader cancels a pending load and shows the empty-URI image, so a
			// recycled row drops the previous user's avatar.
			ImageLoader.getInstance().displayImage(null, viewHolder.id_headimage, options);
		}
		//是否精华
		if (mModel.getIs_top()==1){
			viewHolder.id_jinghua.setVisibility(View.VISIBLE);
			viewHolder.id_essence_Image.setImageResource(R.drawable.ico_hot);
			viewHolder.id_essence_Text.setText("置顶");
			viewHolder.id_essence_Text.setTextColor(Color.parseColor("#FF4D4D"));
		}else if (mModel.getType()==1){//1精品
			viewHolder.id_jinghua.setVisibility(View.VISIBLE);
			viewHolder.id_essence_Image.setImageResource(R.drawable.ico_essence);
            viewHolder.id_essence_Text.setText("精华");
            viewHolder.id_essence_Text.setTextColor(Color.parseColor("#ffae00"));
		} else {
			// Hiding the badge here clears a badge left over from a recycled row.
			viewHolder.id_jinghua.setVisibility(View.GONE);
		}
		//小组名称  
		viewHolder.id_groupname.setText(mModel.getG_g_name()+"小组");
		viewHolder.id_groupname.setTag(mModel.getG_g_id());
		//文章图片   
		// A recycled first slot may still wait on the other loader; both requests are cancelled
		// before this row's pictures load.
		Picasso.with(mContext).cancelRequest(viewHolder.id_Image1);
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.id_Image1);
		// Branches on the picture count. With 0, all three slots hide. With 1, Picasso loads it
		// unless it is a video. With 2, two slots load. With 3 or more, only the first three load;
		// for example, 5 pictures give three slots and a list of three with pageTotal 3.
		if (mModel.getImages().size()==0){
			viewHolder.id_Image1.setVisibility(View.GONE);
			viewHolder.id_Image2.setVisibility(View.GONE);
			viewHolder.id_Image3.setVisibility(View.GONE);
		}else if (mModel.getImages().size()==1){
			// Only a non-video single image is shown and made clickable; for a video the first
			// slot is hidden.
			if(mModel.getIs_video().equals("0")){
				viewHolder.id_Image1.setVisibility(View.VISIBLE);
				Picasso.with(mContext).load(mModel.getImages().get(0)).into(viewHolder.id_Image1);
				// Copied to a final local so the anonymous listener can capture it.
				final String url = mModel.getImages().get(0) ;
				viewHolder.id_Image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ArrayList<String> ImageList = new ArrayList<>();
						ImageList.add(0,url);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("ImageUrl",ImageList);
						// With one picture the viewer gets a list of one, pageTotal 1, page 1.
						bundle.putInt("pageTotal",ImageList.size());
						bundle.putInt("page",1);
						intent.putExtras(bundle);
						intent.setClass(mContext, ImageDetail_Activity.class);
						mContext.startActivity(intent);
					}});
			} else {
				viewHolder.id_Image1.setVisibility(View.GONE);
			}
			viewHolder.id_Image2.setVisibility(View.GONE);
			viewHolder.id_Image3.setVisibility(View.GONE);
		}else if (mModel.getImages().size()==2){
			viewHolder.id_Image1.setVisibility(View.VISIBLE);
			viewHolder.id_Image2.setVisibility(View.VISIBLE);
			// One list is built per bind and shared by both listeners. Only the page value (1 or
			// 2) tells the viewer which picture to open first.
			final ArrayList<String> ImageList = new ArrayList<>();
			ImageList.add(0,mModel.getImages().get(0));
			ImageList.add(1,mModel.getImages().get(1));
			viewHolder.id_Image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ImageUrl",ImageList);
					bundle.putInt("pageTotal",ImageList.size());
					bundle.putInt("page",1);
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageDetail_Activity.class);
					mContext.startActivity(intent);
				}});
			viewHolder.id_Image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ImageUrl",ImageList);
					bundle.putInt("pageTotal",ImageList.size());
					bundle.putInt("page",2);
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageDetail_Activity.class);
					mContext.startActivity(intent);
				}});
			viewHolder.id_Image3.setVisibility(View.GONE);
			// The URLs are trimmed for loading, but the list handed to the viewer keeps the
			// strings untrimmed.
			ImageLoader.getInstance().displayImage(mModel.getImages().get(0).trim(), viewHolder.id_Image1,options);
			ImageLoader.getInstance().displayImage(mModel.getImages().get(1).trim(), viewHolder.id_Image2,options);
		}else{
			viewHolder.id_Image1.setVisibility(View.VISIBLE);
			viewHolder.id_Image2.setVisibility(View.VISIBLE);
			viewHolder.id_Image3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mModel.getImages().get(0).trim(), viewHolder.id_Image1,options);
			ImageLoader.getInstance().displayImage(mModel.getImages().get(1).trim(), viewHolder.id_Image2,options);
			ImageLoader.getInstance().displayImage(mModel.getImages().get(2).trim(), viewHolder.id_Image3,options);
			final ArrayList<String> ImageList = new ArrayList<>();
			ImageList.add(0,mModel.getImages().get(0));
			ImageList.add(1,mModel.getImages().get(1));
			ImageList.add(2,mModel.getImages().get(2));
			viewHolder.id_Image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ImageUrl",ImageList);
					bundle.putInt("pageTotal",ImageList.size());
					bundle.putInt("page",1);
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageDetail_Activity.class);
					mContext.startActivity(intent);
				}});
			viewHolder.id_Image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ImageUrl",ImageList);
					bundle.putInt("pageTotal",ImageList.size());
					bundle.putInt("page",2);
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageDetail_Activity.class);
					mContext.startActivity(intent);
				}});
			viewHolder.id_Image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ImageUrl",ImageList);
					bundle.putInt("pageTotal",ImageList.size());
					bundle.putInt("page",3);
					intent.putExtras(bundle);
					intent.setClass(mContext, ImageDetail_Activity.class);
					mContext.startActivity(intent);
				}});
		}
		// With empty content the summary is hidden, so the row shrinks instead of showing a blank
		// line.
		if( mModel.getContent().isEmpty() ){
			viewHolder.id_summary.setVisibility(View.GONE);
		}else {
			viewHolder.id_summary.setVisibility(View.VISIBLE);
			//文章摘要  
			viewHolder.id_summary.setText(mModel.getContent());
		}

		//回复数量 
		viewHolder.id_tiezinum.setText(String.valueOf(mModel.getReply_num()));
		//发送时间  
		viewHolder.id_Time.setText(mModel.getCtime());
		//文章标题  
		viewHolder.id_Title.setText(mModel.getTitle());

		// The nickname comes from the same userinfo map as the avatar URL.
		viewHolder.id_username.setText(mModel.getUserinfo().get("nickname"));




		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		public TextView id_essence_Text, id_groupname, 
		id_summary, id_tiezinum, id_Time, id_Title, id_username;
		public LinearLayout id_jinghua;
		public ImageView id_essence_Image, id_Image1,id_Image2, id_Image3;
        public RelativeLayout rl_group_head ;
		XCRoundImageViewByXfermode id_headimage ;
	}
}
