/*
 * Lists the current user's comments on a Mine_List_Activity page and lets each one be deleted. The
 * adapter's delete callback passes the comment id from the tapped view's tag to DelComment.
 * DelComment posts it to delete_commentreply and, on code 0, removes the first row with that id
 * from mData and refreshes the list. Each row is a string map with fixed keys.
 */
package com.talvanix.youqu;

import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Mine_ReviewsOfMine_Adapter;
import com.talvanix.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class Mine_ReviewsOfMine_Activity extends Mine_List_Activity<HashMap<String, String>> {

    @Override
    protected int layout() {
        return R.layout.mine_reviewsofmine_activity;
    }

    //我的评论列表
    @Override
    protected String url() {
        return AppConfig.profile_comment_list_by_uid;
    }

    //0 = 打开资讯详情（aid）；小组帖子的评论（comment_Type 2）按行打开帖子（pid）
    @Override
    protected BaseAdapter createAdapter() {
        return new Mine_ReviewsOfMine_Adapter(this, mData, new Mine_ReviewsOfMine_Adapter.DelCallBack() {
            @Override
            public void click(View v) {
                // The tag is cast to String, so the delete view must carry the comment id as a
                // String; any other tag type throws ClassCastException.
                DelComment((String) v.getTag());
            }
        }, 0);
    }

    @Override
    protected HashMap<String, String> parse(JSONObject item) throws JSONException {
        HashMap<String, String> json = new HashMap<String, String>();
        json.put("id", item.getString("id"));
        json.put("uid", item.getString("uid"));
        json.put("nickname", item.getString("nickname"));
        json.put("url", item.getString("url"));
        json.put("content", item.getString("content"));
        json.put("title", item.getString("title"));
        // ctime holds the server's time_str text.
        json.put("ctime", item.getString("time_str"));
        json.put("comment_Type", item.getString("comment_Type"));
        json.put("source", item.getString("source"));
        json.put("praise_num", item.optString("favor_num", "0"));
        json.put("aid", item.optString("aid"));
        // Both aid and pid take the reply's aid field.
        json.put("pid", item.optString("aid"));
        return json;
    }

    //删除评论
    private void DelComment(final String id) {
        // The row is removed only after the server confirms, so a failed or rejected call leaves
        // the list unchanged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.delete_commentreply,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (new JSONObject(response).getInt("code") == 0) {
                                // A linear search by id that removes only the first match; if no
                                // row has the id, nothing is removed but the success toast still
                                // shows.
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
                            // Malformed JSON or a missing code is only logged, with no toast.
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
                // uid names the requester and c_id the comment to delete; both go through
                // AppConfig.GetToken with the endpoint.
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("c_id", id);
                return AppConfig.GetToken(map, AppConfig.delete_commentreply, Mine_ReviewsOfMine_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
}
