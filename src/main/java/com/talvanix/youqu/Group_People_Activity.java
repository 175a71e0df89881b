/*
 * Shows the members of one group, whose id arrives as the "ggid" intent extra, in a
 * pull-to-refresh list that loads page by page. GetData posts PageIndex and that ggid, adds each
 * returned member to mDataList (the list Group_People_Adapter draws from), stores the server's
 * pageCount, and hands the adapter a running count of members whose type is not "2". Reaching the
 * last row calls LoadMore, which advances the page until PageIndex reaches PageCount. Pulling down
 * resets the page, the count and the rows, then loads page 1 again.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Group_People_Adapter;
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组成员
 * 
 * 
 */
public class Group_People_Activity extends Activity {

	private LinearLayout btngoback;

	/**
	 * The total page count from the last response. It starts at 1, so LoadMore stops at page 1
	 * until a reply reports more pages.
	 */
	private int PageCount = 1;
	public int PageIndex = 1;
	/**
	 * Counts the loaded rows whose "type" is not "2". It adds up across pages and is reset only by
	 * a refresh.
	 */
	private int ManageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_people_activity);
		InitView();
	}

	private void InitView() {
		leaderRstData = new ArrayList<HashMap<String, String>>();
		managerRstData = new ArrayList<HashMap<String, String>>();
		memberRstData = new ArrayList<HashMap<String, String>>();
		mDataList = new ArrayList<HashMap<String, String>>();

		btngoback = (LinearLayout) this.findViewById(R.id.btngoback);
		btngoback.setOnClickListener(onClickListener);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);
		// Only pull-down refresh is enabled. Paging is driven by the last-item listener instead.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Refresh resets the page and the count before GetData. Otherwise the
						// request would ask for a later page and ManageNum would keep counting
						// from its old total. The list is told at once that its rows are gone.
						PageIndex = 1;
						ManageNum = 0;
						leaderRstData.clear();
						managerRstData.clear();
						memberRstData.clear();
						mDataList.clear();
						mAdapter.SetIsShow();
						mAdapter.notifyDataSetChanged();
						GetData();
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						new FinishRefresh(mPullRefreshListView).execute();
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						mAdapter.SetIsShow();
						LoadMore();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}
				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		// The adapter starts with ManageNum at 0, and each later total reaches it through SetNum.
		mAdapter = new Group_People_Adapter(this, mDataList, ManageNum);
		actualListView.setAdapter(mAdapter);

		// The first request asks for page 1, since PageIndex starts at 1.
		GetData();
	}// InitView END*****************************************************

	public void LoadMore() {
		// PageIndex is incremented only when a page is left, so it stays the last page asked for
		// and the next call, once the server tells a larger PageCount, asks for the page after it.
		if (PageIndex >= PageCount) {
			MethodUtils.MyToast(Group_People_Activity.this, "没有更多了...");
		} else {
			PageIndex += 1;
			GetData();
		}
	}

	private void GetData() {
		String url = AppConfig.member_app;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							int code = jb.getInt("code");
							String msg = jb.getString("message");
							if (code == 0) {
								JSONObject json = jb.getJSONObject("result");
								// Refreshed on every successful reply, so LoadMore's bound follows
								// the server.
								PageCount = json.getInt("pageCount");

								JSONArray array = json.getJSONArray("rst");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);

									// For example, a page whose rows have the types "0", "1", "2"
									// and "2" raises ManageNum by 2.
									if (!object.getString("type").equals("2")) {
										ManageNum += 1;
									}

									HashMap<String, String> member = new HashMap<String, String>();
									member.put("uid", object.getString("uid"));
									member.put("nike_name",
											object.getString("nike_name"));
									member.put("url", object.getString("url"));
									member.put("sign", object.getString("sign"));
									member.put("blog", object.getString("blog"));
									member.put("day", object.getString("day"));
									member.put("type", object.getString("type"));
									// Rows are added, never replaced, so the pages pile up in
									// order. Only a refresh empties the list.
									mDataList.add(member);
								}
								// Hands the adapter the total over all loaded pages, not the count
								// for this page alone.
								mAdapter.SetNum(ManageNum);
								mAdapter.notifyDataSetChanged();

							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed page is asked for again on the next load.
							if (PageIndex > 1) {
								PageIndex -= 1;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MethodUtils.MyToast(Group_People_Activity.this,
								"请求失败，请检查网络状态后重试！");
						if (PageIndex > 1) {
							PageIndex -= 1;
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// PageIndex is read when the request builds its params, which is after LoadMore
				// has raised it.
				params.put("page", String.valueOf(PageIndex));
				// The group id is read from the launching intent on every request.
				params.put("ggid", getIntent().getStringExtra("ggid"));
				return AppConfig.GetToken(params, AppConfig.member_app,
						Group_People_Activity.this);
			}
		};
		MyApplication.getQueue().add(request);
	}// getdata end *********************

	/**
	 * The back view only closes the activity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btngoback:
				finish();
				break;
			}
		}
	};

	private PullToRefreshListView mPullRefreshListView;
	private Group_People_Adapter mAdapter;

	ArrayList<HashMap<String, String>> mDataList;
	ArrayList<HashMap<String, String>> leaderRstData;
	ArrayList<HashMap<String, String>> managerRstData;
	ArrayList<HashMap<String, String>> memberRstData;

	static final int MENU_MANUAL_REFRESH = 0;// 刷新
	static final int MENU_DISABLE_SCROLL = 1;// 禁用刷新
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
}
