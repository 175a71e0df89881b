/*
 * Turns a list of string maps into list rows, each showing a group's image, name, summary and post
 * and member counts. The constructor builds one set of image options that every row reuses; the
 * image is drawn with rounded corners and falls back to the login logo. getView inflates the row
 * layout only when no recycled view is offered, and keeps its child views in a ViewHolder stored
 * as the view's tag. Only the last row shows a footer with the total number of groups.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class Mine_Groups_Adapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> mDataList;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;

	public Mine_Groups_Adapter(Context mContext, ArrayList<HashMap<String, String>> mDataList) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.layoutInflater = LayoutInflater.from(mContext);
		// Built once and shared by every row, so each getView call reuses the same cache, stub
		// image and corner radius of 30.
		options = new DisplayImageOptions.Builder()   //配置Options，创建显示图片所需要的配置；
				.cacheInMemory(true)                      //是否缓存到内存
				.showStubImage(R.drawable.loginlogo)    //在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.loginlogo)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loginlogo)	//设置图片加载/解码过程中错误时候显示的图片
				.displayer(new RoundedBitmapDisplayer(30))
				.cacheOnDisc(true)						//是否缓存到磁盘
				.build();
	}
	@Override
	public int getCount() {
		// The list is kept by reference, so the caller's later changes show once the list is
		// notified of them.
		return mDataList.size();
	}
	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a row if the list is reordered.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row layout is inflated only when the list offers no recycled view; the holder kept
		// as the tag saves findViewById on every later bind.
		if(null==convertView){
			viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.mine_groups_item, null);

            viewHolder.id_GroupImage = (ImageView) convertView.findViewById(R.id.id_GroupImage);
            viewHolder.id_GroupName = (TextView) convertView.findViewById(R.id.id_GroupName);
            viewHolder.id_Num = (TextView) convertView.findViewById(R.id.id_Num);
            viewHolder.id_summary = (TextView) convertView.findViewById(R.id.id_summary);
            viewHolder.id_Nums = (LinearLayout) convertView.findViewById(R.id.id_Nums);
            viewHolder.id_Sum = (TextView) convertView.findViewById(R.id.id_Sum);

           convertView.setTag(viewHolder);
         }else {
                 // A recycled view is assumed to carry this adapter's ViewHolder as its tag.
                 viewHolder = (ViewHolder) convertView.getTag();
          }

		// If a row has no "url", the library gets a null URI and shows the login logo set by
		// showImageForEmptyUri.
		ImageLoader.getInstance().displayImage(mDataList.get(position).get("url"), viewHolder.id_GroupImage,options);
		Log.e("------------",mDataList.get(position).get("url"));
		viewHolder.id_GroupName.setText(mDataList.get(position).get("name"));
		viewHolder.id_summary.setText(mDataList.get(position).get("summary"));
		// For "blogs" = "12" and "signs" = "5" this shows "12帖子   5成员"; a missing key appears as
		// the text "null".
		viewHolder.id_Num.setText(mDataList.get(position).get("blogs")+"帖子   "+mDataList.get(position).get("signs")+"成员");
		// 只在最后一项显示加入的小组总数
		if(position+1==mDataList.size()){
			viewHolder.id_Nums.setVisibility(View.VISIBLE);
			// With 3 rows, only position 2 passes the test and shows "共加入了3个小组".
			viewHolder.id_Sum.setText("共加入了"+mDataList.size()+"个小组");
		}else{
			// A recycled view may still show the footer from when it was the last row, so it has
			// to be hidden here.
			viewHolder.id_Nums.setVisibility(View.GONE);
		}
		return convertView;
	}
	class ViewHolder{
		ImageView id_GroupImage;                 
		TextView id_GroupName;
		TextView id_Num;
         
		TextView id_summary;  
		LinearLayout id_Nums;
		TextView id_Sum;  
	}
}
