/*
 * Shows message notifications about replies and likes as swipeable rows. Each row's "Type" and
 * "msgType" strings decide how it reads: either as a like, with the heart icon and the fixed text
 * "赞了你的回帖", or as a reply, with its content and the quoted post. The Type given at construction
 * applies to the whole adapter and decides whether tapping a row opens a news article or a group
 * post. Delete removes the row from the list at once, then posts a Volley request carrying the
 * user id and the message id, signed through AppConfig.GetToken, to the delete_notice endpoint.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordebex.common.MethodUtils;
import com.hongdiangame.youqu.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvanix.config.AppConfig;
import com.talvanix.view.XCRoundImageViewByXfermode;
import com.talvanix.youqu.Group_Detail_Activity;
import com.talvanix.youqu.MyApplication;
import com.talvanix.youqu.News_Details_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Msg_Reviews_Adapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mDataList;
	private Context mContext;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	/**
	 * Overwritten on every bind, so between binds it holds the value of whichever row was bound
	 * last.
	 */
	private String msgType;
	/**
	 * 1 opens news and 2 opens a group post; any other value makes row taps do nothing.
	 */
	private int Type;

	public Msg_Reviews_Adapter(Context mContext, ArrayList<HashMap<String, String>> mDataList,int Type) {
		this.mContext = mContext;
		this.Type = Type;
		this.mDataList = mDataList;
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
	public long getItemId(final int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The child views are looked up once per inflated row and cached in the tag holder.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.msg_reviews_item, null);
			viewHolder.id_author = (TextView) convertView.findViewById(R.id.id_author);
			viewHolder.id_UserName = (TextView) convertView.findViewById(R.id.id_UserName);
			viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);
			viewHolder.iv_msgreview_like = (ImageView) convertView.findViewById(R.id.iv_msgreview_like);
			viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
			viewHolder.id_Image = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.id_Image);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			// Taps on the swipe_context area open the detail screen; tv_delete is the button in
			// the swipe menu.
			viewHolder.content = (LinearLayout) convertView.findViewById(R.id.swipe_context);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the listeners below read this row's map even when they run later.
		final HashMap<String,String> map = mDataList.get(position);

		// Every row must carry "Type": calling equals on a null value throws NullPointerException.
		// The same holds for "msgType" in every branch except "4"/"7".
		String type = map.get("Type");
		msgType = map.get("msgType");  //消息类型
		// Example: Type "1" with msgType "4" shows the heart, "赞了你的回帖" and the content below it.
		// With msgType "3" the heart is hidden, the content is shown, and "p_content" is quoted
		// under it.
		if(type.equals("3")||type.equals("6")||type.equals("1")){
			Log.i("回帖-----------","1----"+msgType+"-------"+map.get("content")+"--------"+map.get("title"));
			if(msgType.equals("4")||msgType.equals("5")){
				viewHolder.iv_msgreview_like.setVisibility(View.VISIBLE);
				Log.i("bsbsb",msgType);
				viewHolder.id_content.setText("赞了你的回帖");
				viewHolder.id_author.setText(map.get("content"));
			}else{
				viewHolder.iv_msgreview_like.setVisibility(View.GONE);
				viewHolder.id_content.setText(map.get("content"));
				viewHolder.id_author.setText(map.get("p_content"));
			}
		}else if(type.equals("2")){
			Log.i("回帖-----------","2----"+msgType+"-------"+map.get("content")+"--------"+map.get("title"));
			if(msgType.equals("4")||msgType.equals("5")){
				viewHolder.iv_msgreview_like.setVisibility(View.VISIBLE);
				viewHolder.id_content.setText("赞了你的回帖");
				viewHolder.id_author.setText(map.get("content"));
			}else{
				viewHolder.iv_msgreview_like.setVisibility(View.GONE);
				viewHolder.id_content.setText(map.get("content"));
				viewHolder.id_author.setText(map.get("title"));
			}
		}else if(type.equals("5")){
			if(msgType.equals("2")){
				Log.i("回帖-----------","3----"+msgType+"-------"+map.get("content")+"--------"+map.get("title"));
					viewHolder.iv_msgreview_like.setVisibility(View.GONE);
					viewHolder.id_content.setText(map.get("content"));
					viewHolder.id_author.setText(map.get("title"));
			}
		}else if(type.equals("4")||type.equals("7")){ //若果是赞
			Log.i("回帖-----------","4----"+msgType+"-------"+map.get("content")+"--------"+map.get("title"));
			viewHolder.iv_msgreview_like.setVisibility(View.VISIBLE);
			viewHolder.id_content.setText("赞了你的回帖");
			viewHolder.id_author.setText(map.get("content"));
		}

		// Name, time and avatar are set the same way for every Type.
		viewHolder.id_UserName.setText(map.get("nickname"));
		viewHolder.id_Time.setText(map.get("stime"));
		ImageLoader.getInstance().displayImage(map.get("head_url"),viewHolder.id_Image,options);

		// The row layout's root has to be a SwipeMenuLayout, or this cast throws
		// ClassCastException; the delete handler uses it to close the menu.
		final SwipeMenuLayout view = (SwipeMenuLayout) convertView;
		viewHolder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The extras carry the row's "aid" for news or "bid" for a group post.
				if (Type == 1) {//1:新闻  2:圈子
					Intent intent = new Intent();
					intent.putExtra("aid",map.get("aid"));
					intent.setClass(mContext,News_Details_Activity.class);
					mContext.startActivity(intent);
				}else if(Type == 2){
					Intent intent = new Intent();
					intent.putExtra("bid",map.get("bid"));
					intent.setClass(mContext,Group_Detail_Activity.class);
					mContext.startActivity(intent);
				}
			}
		});
		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is removed and the menu closed at once, before the server answers; a failed
				// request shows a toast, and the row comes back with the next load. The listener was
				// set at bind time, so position must still match after earlier removals; the refresh
				// rebinds it.
				mDataList.remove(position);
				notifyDataSetChanged();
				view.quickClose();
				// One request is sent per tap, after the local removal has already happened.
				String url = AppConfig.delete_notice;
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only Volley errors, such as network failures or an error HTTP status,
						// reach the error listener; a success response body is only logged and
						// never checked.
						Log.i("删除消息",response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MethodUtils.MyToast(mContext, "删除失败，请检查网络状态后重试！");
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> data = new HashMap<>();
						data.put("uid", MyApplication.getLocalStore().getUserData().getUid());
						data.put("id", map.get("msgid"));
						data = AppConfig.GetToken(data, AppConfig.delete_notice,mContext);
						return data;
					}
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = new HashMap<>();
						return headers;
					}
				};
				// The request runs on the shared application queue, and its listeners are called
				// back on the main thread.
				MyApplication.getQueue().add(stringRequest);

			}
		});
		return convertView;
	}

	/**
	 * Holds the child views cached in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{

		TextView id_author;
		TextView id_UserName;
		TextView id_content;
		ImageView iv_msgreview_like;
		TextView id_Time;
		XCRoundImageViewByXfermode id_Image;
		TextView tv_delete;
		LinearLayout content;


	}
}
