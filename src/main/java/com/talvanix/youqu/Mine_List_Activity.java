/*
 * Base for the paged "mine" lists. A subclass supplies the layout, endpoint, adapter, row parser
 * and optional tap action, and this class wires a pull-to-refresh ListView to them. GetData posts
 * other_uid and page to url() through the shared Volley queue. The reply sets PageCount, replaces
 * mData for page 1 or appends for later pages, and then notifies the adapter. PageIndex and
 * PageCount hold the paging state: pulling down resets to page 1, and reaching the last row moves
 * forward one page while PageIndex is below PageCount.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小组、帖子、评论共用的分页列表：按 other_uid 取自己的第 page 页，下拉刷新第一页，到底加载下一页
 */
public abstract class Mine_List_Activity<T> extends Activity {
    protected PullToRefreshListView mPullRefreshListView;
    private LinearLayout btngoback;
    /**
     * The backing list shared with the subclass adapter. It is cleared and refilled in place,
     * never replaced, so the adapter built on it stays in step.
     */
    protected ArrayList<T> mData = new ArrayList<T>();
    protected BaseAdapter adapter;
    /**
     * Total pages from the last reply. It starts at 1, so reaching the bottom before the first
     * reply only shows the toast.
     */
    private int PageCount = 1;
    /**
     * The 1-based page requested most recently.
     */
    private int PageIndex = 1;

    protected abstract int layout();

    protected abstract String url();

    /**
     * Called once in InitView after mData exists; the adapter has to read mData, since only that
     * list is filled.
     */
    protected abstract BaseAdapter createAdapter();

    //列表的一行
    protected abstract T parse(JSONObject item) throws JSONException;

    //点击一行
    protected void open(Object item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout());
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
        // Only pull-down from the top is enabled; the next page is loaded by the last-item
        // listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the reply clear mData before adding rows.
                PageIndex = 1;
                GetData();
                // The refresh indicator is ended right after the request is queued, not from the
                // response listener.
                new FinishRefresh(mPullRefreshListView).execute();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, with PageCount 3, reaching the bottom on page 1 requests page 2,
                // then page 3, and on page 3 only the "no more" toast appears.
                if (PageIndex < PageCount) {
                    PageIndex++;
                    GetData();
                } else {
                    MethodUtils.MyToast(Mine_List_Activity.this, "没有更多了...");
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView, so header positions are resolved by
                // the list instead of by indexing mData.
                open(parent.getItemAtPosition(position));
            }
        });
        adapter = createAdapter();
        mPullRefreshListView.getRefreshableView().setAdapter(adapter);
        // First load, of page 1.
        GetData();
    }

    private void GetData() {
        // Captured so that the listener and getParams use the page this request was made for, even
        // if PageIndex changes before the reply arrives.
        final int page = PageIndex;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response).getJSONObject("result");
                            // Updated on every reply, so the limit follows the server's current
                            // total.
                            PageCount = result.getInt("pageCount");
                            JSONArray jsonArray = result.getJSONArray("rst");
                            // Page 1 replaces the list; any other page appends, so page 2's rows
                            // follow page 1's.
                            if (page == 1) {
                                mData.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mData.add(parse(jsonArray.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // JSON or parse failures are only logged; no toast is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.MyToast(Mine_List_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // other_uid is the signed-in user's own uid, so every subclass lists that user's
                // items.
                map.put("other_uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("page", page + "");
                // url() is called again here, so it must return the same endpoint on each call.
                return AppConfig.GetToken(map, url(), Mine_List_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
}
