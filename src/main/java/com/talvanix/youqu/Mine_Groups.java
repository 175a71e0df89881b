package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Mine_Groups_Adapter;
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的小组
 */
public class Mine_Groups extends Activity {
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout btngoback;
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
    private Mine_Groups_Adapter adapter;
    private int PageCount = 1;
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_groups);
        InitView();
    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                PageIndex = 1;
                GetData();
                new FinishRefresh(mPullRefreshListView).execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (PageIndex < PageCount) {
                    PageIndex++;
                    GetData();
                } else {
                    MethodUtils.MyToast(Mine_Groups.this, "没有更多了...");
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Object item = arg0.getItemAtPosition(arg2);
                if (item instanceof HashMap) {
                    Intent intent = new Intent(Mine_Groups.this, Group_Home_Activity.class);
                    intent.putExtra("g_g_id", ((HashMap<?, ?>) item).get("gGid") + "");
                    startActivity(intent);
                }
            }
        });
        //页脚"共加入了N个小组"按已载入的行数显示
        adapter = new Mine_Groups_Adapter(this, mData);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter);
        GetData();
    }

    //我加入的小组
    private void GetData() {
        final int page = PageIndex;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.list_by_uid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response).getJSONObject("result");
                            PageCount = result.getInt("pageCount");
                            JSONArray jsonArray = result.getJSONArray("rst");
                            if (page == 1) {
                                mData.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                HashMap<String, String> json = new HashMap<String, String>();
                                json.put("gGid", item.getString("gGid"));
                                json.put("uid", item.getString("uid"));
                                json.put("name", item.getString("name"));
                                json.put("url", item.getString("url"));
                                json.put("summary", item.getString("summary"));
                                json.put("signs", item.getString("signs"));
                                json.put("blogs", item.getString("blogs"));
                                json.put("ctime", item.getString("ctime"));
                                mData.add(json);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.MyToast(Mine_Groups.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("other_uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("page", page + "");
                return AppConfig.GetToken(map, AppConfig.list_by_uid, Mine_Groups.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
}
