/*
 * Shows a pull-to-refresh feed of group posts, topped by a horizontal strip of the user's own
 * groups. InitView builds both lists and calls GetMyGroup; once that response is handled, it calls
 * GetData for the first feed page. Pulling down reloads page 1 into the feed, and reaching the
 * last row appends the next page. PageIndex is the shared page counter for all of these paths.
 * EventBus events and the "action.RefushGroup" broadcast either reload both lists or raise a
 * post's reply count in place. Two back presses within two seconds end the app.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.adapter.Mygroup_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.ClickEvent;
import com.talvanix.models.Group_item_Model;
import com.talvanix.models.UserLocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity keeps the feed rows, the header groups and the page counter in fields, so the
 * network callbacks and listeners all work on the same state.
 */
public class Group_Activity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView group_index_listview;
	private Group_Index_Adapter group_index_adapter;
	private int PageCount = 1;
	int clickItem;
	ArrayList<String> imagesList;
	private UserLocalStore userLocalStore;
	/**
	 * Holds the feed rows in display order and is handed to Group_Index_Adapter. Item taps and the
	 * broadcast receiver look rows up by their index or bid.
	 */
	private ArrayList<Group_item_Model> mDataList;
	private LinearLayout showgrouplist,gosearch,group,groupitem;
	private RecyclerView rv_group_hearder;
	private Mygroup_Adapter mygroup_adapter;
	/**
	 * Each map holds the keys g_g_id, name and url, and Mygroup_Adapter draws the header strip
	 * straight from this list.
	 */
	private ArrayList<HashMap<String, String>> MyGroupList;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;

	/**
	 * Holds the page number of the most recent feed request; refresh sets it back to 1, and
	 * LoadMore increments it.
	 */
	public int PageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activity);
		// Registration here is matched by the unregister in onDestroy, so subscriber methods only
		// run while the activity exists.
		EventBus.getDefault().register(this);
		InitView();

	}

	@Subscribe
	public void onEvent(Group_Manage_Activity.AddGroupEvent event) {
		// The header list is cleared before reloading, because GetMyGroup only appends; without
		// the clear every event would duplicate the groups, and the strip is told at once, so it
		// never shows groups the list no longer holds. The feed then reloads from page 1.
		MyGroupList.clear();
		mygroup_adapter.notifyDataSetChanged();
		PageIndex = 1;
		GetMyGroup(1);
	}

	@Subscribe
	public void onEvent(ClickEvent event) {
		// Only this exact message string triggers the reload; every other ClickEvent is ignored.
		if (event.getMsg().equals("点击了group页")) {
			mPullRefreshListView.setRefreshing(true);
			// This fetches page 1 again to replace the list (setRefreshing has already run the
			// refresh listener, which resets PageIndex).
			GetData(String.valueOf(1), 0);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			// Jumps the list back to its first row so the reloaded page is seen from the top.
			actualListView.setSelection(0);
		}
	}

	private void InitView() {
		mDataList = new ArrayList<Group_item_Model>();
		MyGroupList = new ArrayList<HashMap<String, String>>();
		userLocalStore = new UserLocalStore(this);
		gosearch = (LinearLayout) findViewById(R.id.gosearch);
		gosearch.setOnClickListener(onClickListener);
		//绑定PullToRefreshListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.group_list);
		// Only pulling down is enabled; paging forward comes from the last-item-visible listener
		// instead of a pull from the end.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 下拉刷新事件
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						PageIndex = 1;
						GetData(String.valueOf(PageIndex), 0);
						// Builds an abbreviated date-and-time string for the current moment and
						// shows it as the refresh header's last-updated label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						new FinishRefresh(mPullRefreshListView)
								.execute();
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

					}
				});
		// 上拉加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Runs each time the last row scrolls into view, so every arrival at the end asks
				// for one more page.
				LoadMore();
			}
		});
		//监听listview
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.i("点击-----",arg2+"---");
				// The list view carries the pull-to-refresh header plus the header added below, so
				// adapter position 2 is data row 0; a tap on a header opens nothing.
				if (arg2 < 2) {
					return;
				}
				clickItem = arg2-2;
				Intent intent = new Intent();
				intent.setClass(Group_Activity.this,Group_Detail_Activity.class);
				intent.putExtra("bid",mDataList.get(arg2-2).getBid());
				startActivity(intent);
			}
		});
		//获取ListView
		group_index_listview = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(group_index_listview);

		// The header is inflated without a parent and holds a horizontal RecyclerView of the
		// user's groups plus the showgrouplist button.
		View header=LayoutInflater.from(this).inflate(R.layout.group_home_header,null);
		rv_group_hearder=(RecyclerView)header.findViewById(R.id.rv_group_hearder);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_group_hearder.setLayoutManager(linearLayoutManager);
		mygroup_adapter = new Mygroup_Adapter(Group_Activity.this,MyGroupList);
		mygroup_adapter.setOnItemClickListener(new Mygroup_Adapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				// Opens the home page of the tapped group by passing that entry's g_g_id.
				intent.putExtra("g_g_id",MyGroupList.get(position).get("g_g_id"));
				intent.setClass(Group_Activity.this,Group_Home_Activity.class);
				startActivity(intent);
			}
		});
		rv_group_hearder.setAdapter(mygroup_adapter);

		showgrouplist=(LinearLayout)header.findViewById(R.id.showgrouplist);
		showgrouplist.setOnClickListener(onClickListener);

		// Adds the header now, before GetData first sets the list adapter. This header is the
		// second header row that shifts feed positions in the item click handler.
		group_index_listview.addHeaderView(header);

		// Starts the load chain: the groups request runs first, and its response handler then
		// requests the first feed page.
		GetMyGroup(1);
	}


	@Override
	protected void onStart() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.RefushGroup");
		// Registers the receiver on each start; onDestroy is where it is unregistered.
		registerReceiver(broadcastReceiver, intentFilter);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null) {
				// A reply update needs the "position" extra, an adapter that has already been
				// created, and a data list.
				if (intent.getStringExtra("position") != null && group_index_adapter != null && mDataList != null) {
					for (int i = 0; i < mDataList.size(); i++) {
						Group_item_Model articleModel = mDataList.get(i);
						// Each row whose bid equals the extra gets its reply count raised by one,
						// for example from 3 to 4, and the feed is redrawn.
						if (articleModel.getBid().equals(intent.getStringExtra("position"))) {
							articleModel.setReply_num(articleModel.getReply_num() + 1);
							if (group_index_adapter != null) {
								group_index_adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}else {
				// Without an intent, clears the group strip and reloads it, then reloads feed page
				// 1 directly. Because GetMyGroup also requests the feed, page 1 can be fetched
				// twice.
				MyGroupList.clear();
				GetMyGroup(1);
				PageIndex = 1;
				GetData(String.valueOf(PageIndex),0);
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Chooses the target screen from the clicked view's id; ids not listed fall through
			// and do nothing.
			switch (v.getId()) {
			case R.id.showgrouplist: //到小组管理页面
				intent = new Intent();
				intent.setClass(Group_Activity.this, Group_Manage_Activity.class);
				startActivity(intent);
				break;
			case R.id.group: //到小组首页
				intent = new Intent();
				intent.setClass(Group_Activity.this, Group_Home_Activity.class);
				startActivity(intent);
				break;
			case R.id.gosearch: //到搜索页
				intent = new Intent();
				intent.setClass(Group_Activity.this, Search_Activity.class);
				startActivity(intent);
				break;
			case R.id.gogroup: //到收藏页
				intent = new Intent();
				intent.setClass(Group_Activity.this, Game_FavList_Activity.class);
				startActivity(intent);
				break;
			}
		}
	};
	private void LoadMore() {
		// The page number is advanced before the request and rolled back if it fails, so the
		// next load asks for the failed page again.
		PageIndex = PageIndex + 1;
		GetData(String.valueOf(PageIndex),1);
	}

	private void GetData(final String NowPageIndex, final int Type) {
		String url = AppConfig.recommend;
		StringRequest stringRequest;
		// Type picks how the page is merged into the list, and NowPageIndex is the page sent to
		// the server.
		stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					MethodUtils.loadingDialogDismiss();
					JSONObject jsonObject = new JSONObject(response);
					// Reads the "result" array of posts; if the key is missing, a JSON exception
					// jumps to the catch.
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					Log.e("------------",response);
					// Refresh (Type 0) replaces the list with the page; load-more (Type 1) appends.
					if (Type == 0) {
						mDataList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Group_item_Model group_item_Model = new Group_item_Model();
						group_item_Model.setUid(jsonObject2.getJSONObject("userinfo").getString("uid"));
						group_item_Model.setBid(jsonObject2.getString("bid"));
						group_item_Model.setCtime(jsonObject2.getString("time_str"));
						group_item_Model.setG_g_id(jsonObject2.getString("g_g_id"));
						group_item_Model.setG_g_name(jsonObject2.getString("g_g_name"));
						group_item_Model.setI_show_tpl(jsonObject2.getString("i_show_tpl"));
						// Collects the o_image value of each image object, in order, as the post's
						// image list.
						JSONArray jsonArray2 = jsonObject2.getJSONArray("images");
						imagesList = new ArrayList<>();
						for (int j = 0;j<jsonArray2.length();j++){
							imagesList.add(jsonArray2.getJSONObject(j).getString("o_image"));
						}
						group_item_Model.setContent(jsonObject2.getString("summary"));
						group_item_Model.setImages(imagesList);
						group_item_Model.setIs_top(jsonObject2.getInt("is_top"));
						group_item_Model.setIs_video(jsonObject2.getString("is_video"));
						group_item_Model.setVideoUrl(jsonObject2.getString("videoUrl"));
						group_item_Model.setVideo_screen(jsonObject2.getString("video_screen"));
						group_item_Model.setReply_num(jsonObject2.getInt("reply_num"));
						group_item_Model.setTitle(jsonObject2.getString("title"));
						group_item_Model.setType(jsonObject2.getInt("type"));
						group_item_Model.setCanDelete(jsonObject2.getString("canDelete"));
						HashMap<String, String> userinfo = new HashMap<>();
						userinfo.put("uid",jsonObject2.getJSONObject("userinfo").getString("uid"));
						userinfo.put("nickname",jsonObject2.getJSONObject("userinfo").getString("nickname"));
						userinfo.put("url",jsonObject2.getJSONObject("userinfo").getString("url"));
						userinfo.put("summary",jsonObject2.getJSONObject("userinfo").getString("summary"));
						group_item_Model.setUserinfo(userinfo);
						group_item_Model.setVideoUrl(jsonObject2.getString("videoUrl"));
						if (Type == 0){
							// The list was cleared first, so index i always equals its current
							// size and this adds the rows in server order. For example, rows 0, 1,
							// 2 go to positions 0, 1, 2.
							mDataList.add(i, group_item_Model);
						}else {
							mDataList.add(group_item_Model);
						}
					}
					// The first successful response creates and attaches the adapter; later
					// responses only notify it. Both paths close the refresh indicator.
					if (group_index_adapter != null){
						group_index_adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}
					else {
						group_index_adapter = new Group_Index_Adapter(Group_Activity.this,mDataList);
						group_index_listview.setAdapter(group_index_adapter);
						mPullRefreshListView.onRefreshComplete();

					}
				} catch (Exception e) {
					// Parsing stops at the first bad field. Rows added before it stay in
					// mDataList, but the adapter is not notified.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MethodUtils.MyToast(Group_Activity.this,"请求失败，请检查网络状态后重试！");
				MethodUtils.loadingDialogDismiss();
				// A failed refresh leaves PageIndex and the current rows as they are.
				if (Type == 1) {
					PageIndex = PageIndex - 1;
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Returns an empty map, so the request carries no extra headers.
				HashMap<String, String> params = new HashMap<String, String>();
				return params;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// A logged-in user also sends uid; otherwise only page is sent.
				if (userLocalStore.getLogin()) {
					params.put("uid",userLocalStore.getUserData().getUid());
					params.put("page", NowPageIndex);
				}else {
					params.put("page", NowPageIndex);
				}
				// The map returned by AppConfig.GetToken for this endpoint is what goes out as the
				// POST parameters.
				return AppConfig.GetToken(params, AppConfig.recommend,Group_Activity.this);
			}

		};
		MyApplication.getQueue().add(stringRequest);
	}

	//获取我的小组
	private void GetMyGroup(final int pageIndex) {
		String url = AppConfig.my_group;
		StringRequest stringRequest;
		stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The strip is filled only when code is 0; any other code leaves MyGroupList
					// unchanged.
					if(jsonObject.getInt("code")==0) {
						Log.i("管理小组",response);
						jsonObject = jsonObject.getJSONObject("result");
						JSONArray jsonArray = jsonObject.getJSONArray("rst");
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("g_g_id", jsonObject.getString("g_g_id"));
							map.put("name",jsonObject.getString("name"));
							map.put("url",jsonObject.getString("url"));
							// Appends to the list without clearing it, so any caller that wants a
							// fresh list must clear MyGroupList first.
							MyGroupList.add(map);
						}
						mygroup_adapter.notifyDataSetChanged();
					}
					// Loading my groups always goes on to fetch the post feed with the current
					// PageIndex, replacing the list, even when code is not 0, so startup shows page 1
					// only after the group request succeeds.
					GetData(String.valueOf(PageIndex),0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MethodUtils.MyToast(Group_Activity.this,"请求失败，请检查网络状态后重试！");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				return params;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// When logged out, no uid or num is put into the map before it is passed to
				// GetToken.
				if (userLocalStore.getLogin()) {
					params.put("uid",userLocalStore.getUserData().getUid());
					params.put("num", String.valueOf(100));
				}
				return AppConfig.GetToken(params, AppConfig.my_group,Group_Activity.this);
			}

		};
		MyApplication.getQueue().add(stringRequest);
	}


	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			// exitTime starts at 0, so the first press always shows the toast. For example, a
			// press at t shows the toast and stores t; a second press at t+1500 ms is within 2000
			// ms and exits.
			if((System.currentTimeMillis()-exitTime) > 2000){
				MethodUtils.MyToast(Group_Activity.this,"再按一次退出软件");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// After finishing the activity, the whole process is ended, not just this screen.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
