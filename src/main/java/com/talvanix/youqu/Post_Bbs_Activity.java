/*
 * Posts a new thread to a group. The send view checks the trimmed title and content, disables
 * itself, and posts uid, ggid, title and content to add_blog on the shared Volley queue. ggid
 * comes from the g_g_id extra of the starting intent. Both the response and the error listener
 * enable the send view again; code 0 closes the page, and any other code shows the server's
 * message.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发帖：标题与内容，发往 g_g_id 小组
 */
public class Post_Bbs_Activity extends Activity {

    private LinearLayout btngoback;
    private EditText id_title, id_content;
    private TextView id_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_bbs_activity);
        InitView();
    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        id_title = (EditText) findViewById(R.id.id_title);
        id_content = (EditText) findViewById(R.id.id_content);
        id_send = (TextView) findViewById(R.id.id_send);
        id_send.setOnClickListener(onClickListener);
    }

    private void PostBbs() {
        // Both fields are trimmed, so text made only of spaces counts as empty and is rejected.
        final String title = id_title.getText().toString().trim();
        final String content = id_content.getText().toString().trim();
        if (title.equals("")) {
            MethodUtils.MyToast(this, "请输入标题！");
            return;
        }
        if (content.equals("")) {
            MethodUtils.MyToast(this, "请输入内容！");
            return;
        }
        // Disabled while the request is in flight, so repeated taps do not send the same post
        // twice.
        id_send.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.add_blog,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Enabled again before parsing, so a bad reply still leaves the button
                        // usable.
                        id_send.setEnabled(true);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("code") == 0) {
                                MethodUtils.MyToast(Post_Bbs_Activity.this, "发布成功！");
                                finish();
                            } else {
                                // message is read with getString, so a reply without it throws and
                                // is only logged.
                                MethodUtils.MyToast(Post_Bbs_Activity.this, object.getString("message"));
                            }
                        } catch (Exception e) {
                            // Malformed JSON is only logged; the page stays open with the button
                            // enabled.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                id_send.setEnabled(true);
                MethodUtils.MyToast(Post_Bbs_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                map.put("title", title);
                map.put("content", content);
                // The map and endpoint go through AppConfig.GetToken before sending, as in the
                // other requests.
                return AppConfig.GetToken(map, AppConfig.add_blog, Post_Bbs_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back view and the send view share this listener, told apart by view id.
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.id_send:
                    PostBbs();
                    break;
                default:
                    break;
            }
        }
    };
}
