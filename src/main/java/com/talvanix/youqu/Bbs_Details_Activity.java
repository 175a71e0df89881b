/*
 * Shows one comment and its replies: onCreate builds the views and an empty reply list, then
 * GetData posts one request to the comment detail endpoint with the cid extra from the starting
 * intent. On success the header views are filled from result.comment, and each item of result.list
 * is appended as a map to mDataList before the adapter is notified. A non-zero code shows the
 * server message and leaves the screen empty; a network failure shows a fixed toast.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordebex.common.ImageLoaderOptions;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Bbs_Adapter;
import com.talvanix.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论详情：评论本身及其全部回复（自己的回复可删除）
 */
public class Bbs_Details_Activity extends Activity {

    private LinearLayout btngoback;
    private ImageView id_headimage;
    private TextView id_UserName, id_content, id_Time;
    /**
     * InitView hands this exact list to the adapter and GetData only adds to it, so both refer to
     * the same object.
     */
    private ArrayList<HashMap<String, String>> mDataList;
    private Bbs_Adapter bbs_Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bbs_details_activity);
        // InitView must run first, because GetData's callback writes into the views and the list
        // that InitView creates.
        InitView();
        GetData();
    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        id_headimage = (ImageView) findViewById(R.id.id_headimage);
        id_UserName = (TextView) findViewById(R.id.id_UserName);
        id_content = (TextView) findViewById(R.id.id_content);
        id_Time = (TextView) findViewById(R.id.id_Time);
        mDataList = new ArrayList<HashMap<String, String>>();
        bbs_Adapter = new Bbs_Adapter(this, mDataList);
        ((ListView) findViewById(R.id.id_reply_list)).setAdapter(bbs_Adapter);
    }

    private void GetData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.comment_detail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any code other than 0 stops here, so neither the header nor the
                            // reply list is filled.
                            if (object.getInt("code") != 0) {
                                MethodUtils.MyToast(Bbs_Details_Activity.this, object.getString("message"));
                                return;
                            }
                            JSONObject result = object.getJSONObject("result");
                            // Each getString throws if its key is missing, and the catch below
                            // skips everything after it, so a missing field can leave the header
                            // partly filled and no replies added.
                            JSONObject comment = result.getJSONObject("comment");
                            id_UserName.setText(comment.getString("nickname"));
                            id_content.setText(comment.getString("content"));
                            id_Time.setText(comment.getString("time_str"));
                            ImageLoader.getInstance().displayImage(comment.getString("url"), id_headimage, ImageLoaderOptions.getListOptions());
                            JSONArray list = result.getJSONArray("list");
                            // Each reply becomes a map with seven string keys; a bad item partway
                            // through aborts the loop, keeping rows already added but skipping the
                            // notify call.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", item.getString("id"));
                                map.put("uid", item.getString("uid"));
                                map.put("username", item.getString("username"));
                                map.put("toUsername", item.getString("toUsername"));
                                map.put("content", item.getString("content"));
                                map.put("ctime", item.getString("ctime"));
                                map.put("userhead", item.getString("userhead"));
                                mDataList.add(map);
                            }
                            bbs_Adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Bbs_Details_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // String.valueOf turns a missing extra into the text "null" rather than a null
                // value.
                map.put("cid", String.valueOf(getIntent().getStringExtra("cid")));
                // The map returned by AppConfig.GetToken, given the parameters, endpoint and
                // context, is what gets posted.
                return AppConfig.GetToken(map, AppConfig.comment_detail, Bbs_Details_Activity.this);
            }
        };
        // Queued on the shared application queue; Volley delivers the callbacks above on the main
        // thread.
        MyApplication.getQueue().add(stringRequest);
    }
}
