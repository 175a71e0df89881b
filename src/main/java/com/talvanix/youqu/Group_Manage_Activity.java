/*
 * Shows a two-tab list of groups loaded from the server by type, and lets a logged-in user join or
 * leave a group by tapping its row. Each tab sets gtid to 1 or 2, restyles both tabs, empties the
 * list and calls GetAllGroup, whose response refills mDataList, the list Add_Group_Adapter draws
 * from. A row's "hasAdd" value picks AddGroup or DelGroup, and each of them reloads the current
 * tab on success. Leaving through the back view or the back key posts an AddGroupEvent on the
 * default EventBus.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Add_Group_Adapter;
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组管理
 * 
 * 
 */
public class Group_Manage_Activity extends Activity {
	private LinearLayout btngoback;
	private ListView id_addGrouoList;// 列表
	/**
	 * Each row is a string map with the keys gid, g_g_id, name, url, summary and hasAdd. The
	 * adapter is built over this same list, so it must be changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private ArrayList<HashMap<String, String>> mDataList;// 数据
	private Add_Group_Adapter add_Group_Adapter;

	private TextView id_btn1;
	private TextView id_btn2;
	/**
	 * Group type of the selected tab: 1 for id_btn1 and 2 for id_btn2. It starts at 1 to match the
	 * first tab, which InitView styles as selected.
	 */
	private int gtid = 1;
	EventBus eventBus;

	@Override
	@Subscribe
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_manage);
		eventBus = EventBus.getDefault();
		InitView();
	}

	/**
	 * Styles the first tab as selected so the view matches gtid 1, wires the row and back
	 * listeners, and then starts the first load.
	 */
	private void InitView() {
		id_btn1 = (TextView) this.findViewById(R.id.id_btn1);
		id_btn2 = (TextView) this.findViewById(R.id.id_btn2);
		id_btn1.setOnClickListener(onClickListener);
		id_btn2.setOnClickListener(onClickListener);

		// The two paints are kept in fields so a tab switch can toggle fake bold without looking
		// the views up again.
		tp2 = id_btn2.getPaint();
		tp1 = id_btn1.getPaint();

		id_btn1.setTextColor(getResources().getColor(
				R.color.groupselectftxtcolor));
		id_btn1.setBackgroundColor(getResources().getColor(R.color.gamechoose));
		tp1.setFakeBoldText(true);
		id_addGrouoList = (ListView) this.findViewById(R.id.id_addGrouoList);
		mDataList = new ArrayList<HashMap<String, String>>();
		add_Group_Adapter = new Add_Group_Adapter(this, mDataList);
		id_addGrouoList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Without a login the tap never reaches AddGroup or DelGroup, so
						// getUserData in their params only runs for a logged-in user.
						if (MyApplication.getLocalStore().getLogin() == true) {
							// A hasAdd of "0" joins the group and any other value leaves it. Both
							// send the row's g_g_id, not its gid.
							if (mDataList.get(arg2).get("hasAdd")
									.equals("0")) {
								// 加入小组
								AddGroup(mDataList.get(arg2)
										.get("g_g_id"));
							} else {
								// 退出小组
								DelGroup(mDataList.get(arg2)
										.get("g_g_id"));
							}
						} else {
							MethodUtils.MyToast(Group_Manage_Activity.this,
									"请先登录！");
							Intent intent = new Intent();
							// Passes Login_Activity the IsOpen flag and the name of this activity
							// as extras.
							intent.putExtra("IsOpen", true);
							intent.putExtra("ActivityName",
									"Group_Manage_Activity");
							intent.setClass(Group_Manage_Activity.this,
									Login_Activity.class);
							startActivity(intent);
						}
					}

				});
		id_addGrouoList.setAdapter(add_Group_Adapter);

		btngoback = (LinearLayout) this.findViewById(R.id.btngoback);
		btngoback.setOnClickListener(onClickListener);
		// The first load uses the initial gtid of 1.
		GetAllGroup();
	}// initview end*****************************************************

	/**
	 * One listener serves both tabs and the back view and branches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.id_btn1:
				// The list is cleared before the new type is fetched, so old rows never stay under
				// the new tab while the request is in flight; the list is told of the change at once.
				mDataList.clear();
				add_Group_Adapter.notifyDataSetChanged();
				// gtid has to be set before GetAllGroup, because GetAllGroup reads it for the
				// request.
				gtid = 1;
				id_btn1.setTextColor(getResources().getColor(
						R.color.groupselectftxtcolor));
				id_btn1.setBackgroundColor(getResources().getColor(
						R.color.gamechoose));
				id_btn2.setBackgroundColor(getResources().getColor(
						R.color.manageGroupBackground));
				id_btn2.setTextColor(getResources().getColor(R.color.black));
				tp1.setFakeBoldText(true);
				tp2.setFakeBoldText(false);
				GetAllGroup();
				break;
			// Mirrors the id_btn1 case with type 2, and the styles of the two tabs swapped.
			case R.id.id_btn2:
				mDataList.clear();
				add_Group_Adapter.notifyDataSetChanged();
				gtid = 2;
				id_btn2.setTextColor(getResources().getColor(
						R.color.groupselectftxtcolor));
				id_btn2.setBackgroundColor(getResources().getColor(
						R.color.gamechoose));
				id_btn1.setBackgroundColor(getResources().getColor(
						R.color.manageGroupBackground));
				id_btn1.setTextColor(getResources().getColor(R.color.black));
				tp2.setFakeBoldText(true);
				tp1.setFakeBoldText(false);
				GetAllGroup();
				break;
			// Same exit as the back key: the activity closes and an AddGroupEvent is posted.
			case R.id.btngoback:
				finish();
				eventBus.post(new AddGroupEvent("AddGroup"));
				break;

			}
		}
	};
	/**
	 * Both are assigned in InitView, before any click can reach the listener that toggles them.
	 */
	TextPaint tp2;
	TextPaint tp1;

	/**
	 * Posts the stored user's uid and the group's ggid to delete_group, after AppConfig.GetToken
	 * has processed them with the endpoint and this context. Code 0 shows a toast, broadcasts
	 * "action.RefushGroup" and reloads the current tab, so the row's hasAdd reflects the change.
	 * Any other code shows the server's "message", a parse error is only printed, and a network
	 * error shows a retry toast.
	 */
	private void DelGroup(final String ggid) {
		String url = AppConfig.delete_group;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							int code = jb.getInt("code");
							if (code == 0) {
								MethodUtils.MyToast(
										Group_Manage_Activity.this, "退出小组成功!");
								Intent intent = new Intent();
								intent.setAction("action.RefushGroup");
								sendBroadcast(intent);

								// The reload replaces the rows, because GetAllGroup clears
								// mDataList before it adds.
								GetAllGroup();
							} else {
								MethodUtils.MyToast(
										Group_Manage_Activity.this,
										jb.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MethodUtils.MyToast(Group_Manage_Activity.this,
								"请求失败，请检查网络状态后重试！");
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
				params.put("uid", MyApplication.getLocalStore().getUserData()
						.getUid());
				params.put("ggid", String.valueOf(ggid));
				return AppConfig.GetToken(params, AppConfig.delete_group,
						Group_Manage_Activity.this);
			}
		};

		MyApplication.getQueue().add(request);
	}

	/**
	 * Works like DelGroup, but calls the add_group endpoint and shows the join text.
	 */
	private void AddGroup(final String ggid) {
		String url = AppConfig.add_group;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							int code = jb.getInt("code");
							if (code == 0) {
								MethodUtils.MyToast(
										Group_Manage_Activity.this, "加入小组成功!");
								Intent intent = new Intent();
								intent.setAction("action.RefushGroup");
								sendBroadcast(intent);

								// The reload is what turns the joined row's hasAdd from "0" to the
								// new value, so a second tap leaves the group.
								GetAllGroup();
							} else {
								MethodUtils.MyToast(
										Group_Manage_Activity.this,
										jb.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MethodUtils.MyToast(Group_Manage_Activity.this,
								"请求失败，请检查网络状态后重试！");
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
				params.put("uid", MyApplication.getLocalStore().getUserData()
						.getUid());
				params.put("ggid", String.valueOf(ggid));
				return AppConfig.GetToken(params, AppConfig.add_group,
						Group_Manage_Activity.this);
			}
		};

		MyApplication.getQueue().add(request);
	}

	/**
	 * Loads all groups of the current gtid. The list is replaced only when the code is 0 and the
	 * tab is still the one the request was made for. On other codes or on a parse error the
	 * current rows stay and nothing is shown to the user.
	 */
	private void GetAllGroup() {
		// The tab is captured when the request is built, and getParams sends this copy. If the
		// user is on tab 1 and taps tab 2 before the reply comes, the request carried type 1 while
		// gtid is now 2, so the check below drops the reply.
		final int type = gtid;
		String url = AppConfig.all_group_by_type;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							int code = jb.getInt("code");
							if (code == 0 && type == gtid) {
								// Clearing inside the success branch replaces the rows rather than
								// adding to them, both for tab loads and for reloads after a join
								// or leave.
								mDataList.clear();
								JSONObject resultObject = jb
										.getJSONObject("result");
								// The response is expected to hold the rows at result.rst. A
								// missing key throws, and the catch leaves the rows as they were.
								JSONArray array = resultObject
										.getJSONArray("rst");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									String gid = object.getString("gid");
									String name = object.getString("name");
									// This local url shadows the endpoint url of the enclosing
									// method and holds only the row's own value.
									String url = object.getString("url");
									String summary = object
											.getString("summary");
									String hasAdd = object.getString("hasAdd");
									String g_g_id = object.getString("g_g_id");

									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("gid", gid);
									hashMap.put("g_g_id", g_g_id);
									hashMap.put("name", name);
									hashMap.put("url", url);
									hashMap.put("summary", summary);
									hashMap.put("hasAdd", hasAdd);

									mDataList.add(hashMap);
								}
								add_Group_Adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						MethodUtils.MyToast(Group_Manage_Activity.this,
								"请求失败，请检查网络状态后重试！");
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
				params.put("type", String.valueOf(type));
				return AppConfig.GetToken(params, AppConfig.all_group_by_type,
						Group_Manage_Activity.this);
			}
		};

		MyApplication.getQueue().add(request);
	}

	/**
	 * Carries one message string. Both exit paths post it with "AddGroup".
	 */
	public class AddGroupEvent {
		private String mMsg;

		public AddGroupEvent(String msg) {
			mMsg = msg;
		}

		public String getMsg() {
			return mMsg;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the first back-key event, with repeat count 0, is handled. It posts the event,
	 * finishes, and returns true so the default back handling does not also run. Other keys go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			eventBus.post(new AddGroupEvent("AddGroup"));
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
