package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.talvanix.adapter.Mine_ReviewsOfMine_Adapter;
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class Mine_ReviewsOfMine_Activity extends Activity {
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout btngoback;
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
    private Mine_ReviewsOfMine_Adapter adapter;
    private int PageCount = 1;
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_reviewsofmine_activity);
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
                    MethodUtils.MyToast(Mine_ReviewsOfMine_Activity.this, "没有更多了...");
                }
            }
        });
        //0 = 打开资讯详情（aid）；小组帖子的评论（comment_Type 2）按行打开帖子（pid）
        adapter = new Mine_ReviewsOfMine_Adapter(this, mData, new Mine_ReviewsOfMine_Adapter.DelCallBack() {
            @Override
            public void click(View v) {
                DelComment((String) v.getTag());
            }
        }, 0);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter);
        GetData();
    }

    //我的评论列表
    private void GetData() {
        final int page = PageIndex;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.profile_comment_list_by_uid,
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
                                json.put("id", item.getString("id"));
                                json.put("uid", item.getString("uid"));
                                json.put("nickname", item.getString("nickname"));
                                json.put("url", item.getString("url"));
                                json.put("content", item.getString("content"));
                                json.put("title", item.getString("title"));
                                json.put("ctime", item.getString("time_str"));
                                json.put("comment_Type", item.getString("comment_Type"));
                                json.put("source", item.getString("source"));
                                json.put("praise_num", item.optString("favor_num", "0"));
                                json.put("aid", item.optString("aid"));
                                json.put("pid", item.optString("aid"));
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
                        MethodUtils.MyToast(Mine_ReviewsOfMine_Activity.this, "请求失败，请检查网络状态后重试！");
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
                return AppConfig.GetToken(map, AppConfig.profile_comment_list_by_uid, Mine_ReviewsOfMine_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    //删除评论
    private void DelComment(final String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.delete_commentreply,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (new JSONObject(response).getInt("code") == 0) {
                                for (int i = 0; i < mData.size(); i++) {
                                    if (id.equals(mData.get(i).get("id"))) {
                                        mData.remove(i);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                MethodUtils.MyToast(Mine_ReviewsOfMine_Activity.this, "删除成功");
                            } else {
                                MethodUtils.MyToast(Mine_ReviewsOfMine_Activity.this, "操作失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.MyToast(Mine_ReviewsOfMine_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("c_id", id);
                return AppConfig.GetToken(map, AppConfig.delete_commentreply, Mine_ReviewsOfMine_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
}
