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
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.Group_item_Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的帖子
 */
public class Mine_BBS extends Activity {
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout btngoback;
    private ArrayList<Group_item_Model> mDataList = new ArrayList<Group_item_Model>();
    private Group_Index_Adapter adapter;
    private int PageCount = 1;
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_bbs);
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
                    MethodUtils.MyToast(Mine_BBS.this, "没有更多了...");
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Object item = arg0.getItemAtPosition(arg2);
                if (item instanceof Group_item_Model) {
                    Intent intent = new Intent(Mine_BBS.this, Group_Detail_Activity.class);
                    intent.putExtra("bid", ((Group_item_Model) item).getBid());
                    startActivity(intent);
                }
            }
        });
        adapter = new Group_Index_Adapter(this, mDataList);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter);
        GetData();
    }

    //我的帖子列表
    private void GetData() {
        final int page = PageIndex;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.list_by_uid_app,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response).getJSONObject("result");
                            PageCount = result.getInt("pageCount");
                            JSONArray jsonArray = result.getJSONArray("rst");
                            if (page == 1) {
                                mDataList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                JSONObject user = item.getJSONObject("userinfo");
                                Group_item_Model model = new Group_item_Model();
                                model.setUid(user.getString("uid"));
                                model.setBid(item.getString("bid"));
                                model.setCtime(item.getString("time_str"));
                                model.setG_g_id(item.getString("g_g_id"));
                                model.setG_g_name(item.getString("g_g_name"));
                                model.setI_show_tpl(item.getString("i_show_tpl"));
                                model.setIs_video(item.getString("is_video"));
                                model.setVideoUrl(item.getString("videoUrl"));
                                JSONArray images = item.getJSONArray("images");
                                ArrayList<String> data = new ArrayList<String>();
                                for (int k = 0; k < images.length(); k++) {
                                    data.add(images.getString(k));
                                }
                                model.setImages(data);
                                model.setContent(item.getString("summary"));
                                model.setIs_top(item.getInt("is_top"));
                                model.setReply_num(item.getInt("reply_num"));
                                model.setTitle(item.getString("title"));
                                model.setType(item.getInt("type"));
                                HashMap<String, String> userinfo = new HashMap<String, String>();
                                userinfo.put("uid", user.getString("uid"));
                                userinfo.put("nickname", user.getString("nickname"));
                                userinfo.put("url", user.getString("url"));
                                userinfo.put("summary", user.getString("summary"));
                                model.setUserinfo(userinfo);
                                mDataList.add(model);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.MyToast(Mine_BBS.this, "请求失败，请检查网络状态后重试！");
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
                return AppConfig.GetToken(map, AppConfig.list_by_uid_app, Mine_BBS.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
}
