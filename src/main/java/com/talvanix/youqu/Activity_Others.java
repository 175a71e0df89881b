/*
 * Shows another user's profile, whose id arrives as the "UID" intent extra. A one-time request
 * fills the header, and three tabs show paged lists: Type 1 (GetReviews) and Type 2 (GetGroup)
 * share mData with Others_Adapter, and Type 3 (GetBBS) fills mDataList for Group_Index_Adapter.
 * Tab clicks and pulls reset PageIndex to 1, clear the active list and bump ListVersion. Reaching
 * the last row calls LoadMore, which advances PageIndex while it stays below the server's
 * PageCount. Each loader appends one page, and a failed page rolls PageIndex back so the next
 * LoadMore asks for it again.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.adapter.Others_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.Group_item_Model;
import com.talvanix.view.XCRoundImageViewByXfermode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心页面
 */

public class Activity_Others extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One instance serves tabs 1 and 2, holding review rows (keys id, nickname, content...) or
	 * group rows (keys gGid, name, signs...). It is cleared on every switch between them, so the
	 * two kinds are never mixed.
	 */
	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private LinearLayout btngoback;
	private ListView actualListView;
	private Others_Adapter others_Adapter;
	private Group_Index_Adapter group_index_adapter;
	/**
	 * Rows for tab 3 only. It is created once in initview and only cleared and refilled after
	 * that.
	 */
	private ArrayList<Group_item_Model> mDataList;
	private RequestQueue mQueue;
	/**
	 * Total page count reported by the server. Each response for the list shown overwrites it.
	 */
	private int PageCount = 1;
	/**
	 * 1-based page to request next. Each loader's getParams reads it when the request body is
	 * built, and a failed page undoes the increment made by LoadMore.
	 */
	public int PageIndex = 1;
	/**
	 * Selects the active tab for loading, refreshing and item clicks: 1 reviews, 2 groups, 3
	 * posts. Any other value makes those switches do nothing.
	 */
	private int Type = 1;
	/**
	 * Bumped by every tab switch and pull; a list response to a request sent before the latest
	 * bump belongs to a list no longer shown and is dropped.
	 */
	private int ListVersion = 0;
	private XCRoundImageViewByXfermode id_image;
	private TextView id_Name;
	private TextView id_summary;
	private ImageView id_Sex;
	private TextView id_btn1;
	private TextView id_btn2;
	private TextView id_btn3;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_others);
		initview();
	}

	private void initview() {
		String uid = getIntent().getStringExtra("UID");
		Log.i("哈哈哈哈哈哈", uid);
		// Avatar display options: stub, empty-URI and error drawables, with caching in memory and
		// on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).cacheOnDisc(true)
				.build();
		btngoback = (LinearLayout) findViewById(R.id.btngoback);
		btngoback.setOnClickListener(onClickListener);
		id_image = (XCRoundImageViewByXfermode) findViewById(R.id.id_image);
		id_Name = (TextView) findViewById(R.id.id_Name);
		id_summary = (TextView) findViewById(R.id.id_summary);
		id_Sex = (ImageView) findViewById(R.id.id_Sex);
		id_btn1 = (TextView) findViewById(R.id.id_btn1);
		id_btn2 = (TextView) findViewById(R.id.id_btn2);
		id_btn3 = (TextView) findViewById(R.id.id_btn3);
		id_btn1.setOnClickListener(onClickListener);
		id_btn2.setOnClickListener(onClickListener);
		id_btn3.setOnClickListener(onClickListener);
		// Tab 1 starts selected to match Type = 1 and the GetReviews call at the end of initview.
		id_btn1.setSelected(true);
		// Loads the header independently of the list. It takes no ListVersion, so no tab change or
		// pull ever discards it.
		GetUserInfo();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull restarts at page 1 and clears the list for the active tab before it
				// reloads, telling the adapter at once. Responses append, so anything not cleared
				// is shown twice.
				PageIndex = 1;
				ListVersion++;
				switch (Type) {
				case 1:
					mData.clear();
					others_Adapter.notifyDataSetChanged();
					GetReviews();
					break;
				case 2:
					mData.clear();
					others_Adapter.notifyDataSetChanged();
					GetGroup();
					break;
				case 3:
					mDataList.clear();
					group_index_adapter.notifyDataSetChanged();
					GetBBS();
					break;
				default:
					break;
				}
				// Formats the current time as date and time, abbreviated, to show as the pull
				// header's last-updated label.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				new FinishRefresh(mPullRefreshListView).execute();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						LoadMore();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
						switch (Type) {
						case 1:
							// Click positions run one ahead of data indexes, so position 1 reads
							// element 0 of the active tab's list.
							intent.putExtra("cid", mData.get(arg2 - 1).get("id"));
							intent.setClass(Activity_Others.this,
									Bbs_Details_Activity.class);
							startActivity(intent);
							break;
						case 2:
							intent.putExtra("g_g_id", mData.get(arg2 - 1).get("gGid"));
							intent.setClass(Activity_Others.this,
									Group_Home_Activity.class);
							startActivity(intent);
							break;
						case 3:
							intent.setClass(Activity_Others.this,
									Group_Detail_Activity.class);
							intent.putExtra("bid", mDataList.get(arg2 - 1)
									.getBid());
							startActivity(intent);
							break;

						default:
							break;
						}

					}
				});

		// The inner ListView. Every adapter swap targets it rather than the pull-to-refresh
		// wrapper.
		actualListView = mPullRefreshListView.getRefreshableView();

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// Both tab-3 objects exist before any click, so a pull on tab 3 can clear the list and
		// notify its adapter without a null check.
		mDataList = new ArrayList<Group_item_Model>();
		group_index_adapter = new Group_Index_Adapter(this, mDataList);
		// Others_Adapter receives Type at construction, which is why every tab-1 and tab-2 switch
		// builds a new one.
		others_Adapter = new Others_Adapter(this, mData, Type);
		actualListView.setAdapter(others_Adapter);
		GetReviews();
	}

	/**
	 * With PageIndex 1 and PageCount 3, a call raises PageIndex to 2 and fetches it, a second call
	 * fetches page 3, and a third only shows the "no more" toast. PageIndex rises before the
	 * request is sent, and the loaders lower it again if that page fails.
	 */
	private void LoadMore() {
		Log.e("---------", PageIndex + "------" + PageCount);
		if (PageIndex < PageCount) {
			PageIndex++;
			switch (Type) {
			case 1:
				GetReviews();
				break;
			case 2:
				GetGroup();
				break;
			case 3:
				GetBBS();
				break;
			default:
				break;
			}
		} else {
			MethodUtils.MyToast(this, "没有更多了...");
		}
	}

	/**
	 * Fills name, summary, sex icon and avatar, but only when the response's code is 0. Other
	 * codes change nothing, and parse errors are only printed. Sex 1 shows the male icon, and
	 * every other value shows the female one.
	 */
	private void GetUserInfo() {
		String url = AppConfig.user_info;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("code") == 0) {
								Log.e("----------", response);
								JSONObject jsonObject2 = jsonObject.getJSONObject("result");
								if (jsonObject2.getInt("sex") == 1) {
									id_Sex.setImageResource(R.drawable.ico_male);
								} else {
									id_Sex.setImageResource(R.drawable.famale);
								}
								id_Name.setText(jsonObject2.getString("nickname"));
								id_summary.setText(jsonObject2.getString("summary"));
								ImageLoader.getInstance().displayImage(jsonObject2.getString("url"), id_image, options);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("other_uid", getIntent().getStringExtra("UID"));
				// The parameter map and URL pass through AppConfig.GetToken, and its result is
				// what gets posted.
				return AppConfig.GetToken(map, AppConfig.user_info, Activity_Others.this);
			}
		};
		MyApplication.getQueue().add(stringRequest);
	}

	private void GetGroup() {
		// Snapshot of the list generation when the request is made. The callbacks compare it with
		// ListVersion to decide whether the response still belongs to the visible list.
		final int version = ListVersion;
		String url = AppConfig.list_by_uid;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A tab switch or pull happened after this request was made, so its rows
						// would land in a list that no longer expects them.
						if (version != ListVersion) return;
						try {
							Log.e("---------", response);
							JSONObject jsonObject = new JSONObject(response);
							// Overwritten by every accepted response, so LoadMore's bound always
							// reflects the most recent list.
							PageCount = jsonObject.getJSONObject("result").getInt("pageCount");
							JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("rst");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								HashMap<String, String> json = new HashMap<String, String>();
								json.put("gGid", jsonObject2.getString("gGid"));
								json.put("uid", jsonObject2.getString("uid"));
								json.put("name", jsonObject2.getString("name"));
								json.put("url", jsonObject2.getString("url"));
								json.put("summary", jsonObject2.getString("summary"));
								json.put("signs", jsonObject2.getString("signs"));
								json.put("blogs", jsonObject2.getString("blogs"));
								json.put("ctime", jsonObject2.getString("ctime"));
								mData.add(json);
							}
							// The normal path only notifies, because the adapter already wraps
							// mData. The else branch covers an adapter that was never set.
							if (others_Adapter != null) {
								others_Adapter.notifyDataSetChanged();
							} else {
								others_Adapter = new Others_Adapter(Activity_Others.this, mData, Type);
								actualListView.setAdapter(others_Adapter);
							}

						} catch (Exception e) {
							e.printStackTrace();
							// 这一页没取到：提示，下次仍取这一页
							MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
							// Makes the next LoadMore ask for this page again. With PageIndex 3
							// failing, it becomes 2, and the next LoadMore requests 3. Page 1
							// stays at 1, and a pull reloads it.
							if (PageIndex > 1) PageIndex--;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
						MethodUtils.loadingDialogDismiss();
						// The rollback is skipped for stale requests, since PageIndex has already
						// been reset to 1 for the newer list and must not drop below it.
						if (version == ListVersion && PageIndex > 1) PageIndex--;
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("other_uid", getIntent().getStringExtra("UID"));
				map.put("page", PageIndex + "");
				return AppConfig.GetToken(map, AppConfig.list_by_uid, Activity_Others.this);
			}
		};
		MyApplication.getQueue().add(stringRequest);
	}

	/**
	 * Same paging, version check and rollback as GetGroup, but against the comment list for
	 * other_uid. Rows go into mData under review keys.
	 */
	private void GetReviews() {
		final int version = ListVersion;
		String url = AppConfig.profile_comment_list_by_uid;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (version != ListVersion) return;
						try {
							Log.i("个人页面评论", response);
							JSONObject jsonObject = new JSONObject(response);
							PageCount = jsonObject.getJSONObject("result").getInt("pageCount");
							JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("rst");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								HashMap<String, String> json = new HashMap<String, String>();
								json.put("id", jsonObject2.getString("id"));
								json.put("uid", jsonObject2.getString("uid"));
								json.put("nickname", jsonObject2.getString("nickname"));
								json.put("url", jsonObject2.getString("url"));
								json.put("content", jsonObject2.getString("content"));
								json.put("comment_Type", jsonObject2.getString("comment_Type"));
								json.put("title", jsonObject2.getString("title"));
								// The server's time_str is stored under "ctime", the same key the
								// group rows use for their time.
								json.put("ctime", jsonObject2.getString("time_str"));
								json.put("source", jsonObject2.getString("source"));
								json.put("status", jsonObject2.getString("status"));
								mData.add(json);
							}
							if (others_Adapter != null) {
								others_Adapter.notifyDataSetChanged();
							} else {
								others_Adapter = new Others_Adapter(Activity_Others.this, mData, Type);
								actualListView.setAdapter(others_Adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 这一页没取到：提示，下次仍取这一页
							MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
							if (PageIndex > 1) PageIndex--;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("个人页面请求错误", error.toString());
						MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
						MethodUtils.loadingDialogDismiss();
						if (version == ListVersion && PageIndex > 1) PageIndex--;
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("other_uid", getIntent().getStringExtra("UID"));
				Log.i("用户ID", getIntent().getStringExtra("UID"));
				map.put("page", PageIndex + "");
				return AppConfig.GetToken(map, AppConfig.profile_comment_list_by_uid, Activity_Others.this);

			}
		};
		MyApplication.getQueue().add(stringRequest);
	}

	/**
	 * Loads the user's posts into mDataList as Group_item_Model objects. It uses the same
	 * ListVersion check, PageCount update and PageIndex rollback as the other two loaders.
	 */
	private void GetBBS() {
		final int version = ListVersion;
		String url = AppConfig.list_by_uid_app;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (version != ListVersion) return;
						Log.i("帖子详情------", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							PageCount = jsonObject.getJSONObject("result").getInt("pageCount");
							JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("rst");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								Group_item_Model model = new Group_item_Model();
								// The uid comes from the nested userinfo object, not from the post
								// itself. A post missing that object throws, and the page is
								// treated as failed.
								model.setUid(jsonObject2.getJSONObject("userinfo").getString("uid"));
								model.setBid(jsonObject2.getString("bid"));
								model.setCtime(jsonObject2.getString("time_str"));
								model.setG_g_id(jsonObject2.getString("g_g_id"));
								model.setG_g_name(jsonObject2.getString("g_g_name"));
								model.setI_show_tpl(jsonObject2.getString("i_show_tpl"));
								model.setIs_video(jsonObject2.getString("is_video"));
								model.setVideoUrl(jsonObject2.getString("videoUrl"));
								// The images array is copied string by string into a new list for
								// the model. An empty array yields an empty list.
								JSONArray jsonArray2 = jsonObject2.getJSONArray("images");
								ArrayList<String> data = new ArrayList<String>();
								for (int k = 0; k < jsonArray2.length(); k++) {
									data.add(jsonArray2.getString(k));
								}
								model.setContent(jsonObject2.getString("summary"));
								model.setImages(data);
								model.setIs_top(jsonObject2.getInt("is_top"));
								model.setReply_num(jsonObject2.getInt("reply_num"));
								model.setTitle(jsonObject2.getString("title"));
								model.setType(jsonObject2.getInt("type"));
								// Keeps the author's uid, nickname, avatar URL and summary as a
								// map alongside the post fields.
								HashMap<String, String> userinfo = new HashMap<String, String>();
								userinfo.put("uid", jsonObject2.getJSONObject("userinfo").getString("uid"));
								userinfo.put("nickname",jsonObject2.getJSONObject("userinfo").getString("nickname"));
								userinfo.put("url", jsonObject2.getJSONObject("userinfo").getString("url"));
								userinfo.put("summary", jsonObject2.getJSONObject("userinfo").getString("summary"));
								model.setUserinfo(userinfo);
								model.setVideoUrl(jsonObject2.getString("videoUrl"));
								mDataList.add(model);
							}
							// group_index_adapter is already set, so this notifies the adapter
							// attached in initview or by the tab-3 click.
							if (group_index_adapter != null) {
								group_index_adapter.notifyDataSetChanged();
							} else {
								group_index_adapter = new Group_Index_Adapter(Activity_Others.this, mDataList);
								actualListView.setAdapter(group_index_adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 这一页没取到：提示，下次仍取这一页
							MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
							if (PageIndex > 1) PageIndex--;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MethodUtils.MyToast(Activity_Others.this, "请求失败，请检查网络状态后重试！");
						MethodUtils.loadingDialogDismiss();
						if (version == ListVersion && PageIndex > 1) PageIndex--;
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("other_uid", getIntent().getStringExtra("UID"));
				map.put("page", PageIndex + "");
				return AppConfig.GetToken(map, AppConfig.list_by_uid_app, Activity_Others.this);
			}
		};
		MyApplication.getQueue().add(stringRequest);
	}

	/**
	 * Any click, including back, resets PageIndex to 1. A tab click clears that tab's list and
	 * attaches a fresh adapter before it loads page 1. Responses arriving late from the previous
	 * tab are dropped (ListVersion).
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PageIndex = 1;
			ListVersion++;
			switch (v.getId()) {
			case R.id.btngoback:
				// Back also bumped ListVersion above, so any list response that arrives after
				// finish is ignored.
				finish();
				break;
			case R.id.id_btn1:
				id_btn1.setSelected(true);
				id_btn2.setSelected(false);
				id_btn3.setSelected(false);
				Type = 1;
				// Clears the shared list before the new adapter is attached, so rows from the
				// group tab never appear under reviews.
				mData.clear();
				// A new adapter is built because Type is fixed at construction. It wraps the same
				// mData instance the loaders append to.
				others_Adapter = new Others_Adapter(Activity_Others.this, mData, Type);
				actualListView.setAdapter(others_Adapter);
				GetReviews();
				break;
			case R.id.id_btn2:
				id_btn2.setSelected(true);
				id_btn1.setSelected(false);
				id_btn3.setSelected(false);
				Type = 2;
				// Same reset as tab 1, with Type 2 passed to the adapter so it lays out group
				// rows.
				mData.clear();
				others_Adapter = new Others_Adapter(Activity_Others.this, mData, Type);
				actualListView.setAdapter(others_Adapter);
				GetGroup();
				break;
			case R.id.id_btn3:
				id_btn3.setSelected(true);
				id_btn2.setSelected(false);
				id_btn1.setSelected(false);
				Type = 3;
				// Tab 3 gets its own list and a new Group_Index_Adapter, and GetBBS then appends
				// page 1 to it.
				mDataList.clear();
				group_index_adapter = new Group_Index_Adapter(Activity_Others.this, mDataList);
				actualListView.setAdapter(group_index_adapter);
				GetBBS();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Package-visible menu ids 0 to 3, declared as compile-time constants.
	 */
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;

}
