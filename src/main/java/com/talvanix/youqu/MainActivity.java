/*
 * Hosts four tab screens in one frame: a tab click calls ShowTab, which starts that tab's activity
 * through the LocalActivityManager under the id "tab" plus its index and puts its window into
 * main_content. The home target depends on the starting intent's home and ID extras. Through
 * EventBus, ShowTab posts ClickEvent and GetNoticeEvent, while ReadNoticeEvent and LoginEvent
 * received here adjust or refetch the unread badge.
 */
package com.talvanix.youqu;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.talvanix.config.AppConfig;
import com.talvanix.models.ClickEvent;
import com.talvanix.models.GetNoticeEvent;
import com.talvanix.models.LoginEvent;
import com.talvanix.models.ReadNoticeEvent;
import com.talvanix.models.UserLocalStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面：底部四个标签（首页、小组、消息、我的），各标签页面嵌在 main_content 中
 */
public class MainActivity extends ActivityGroup {

    private FrameLayout main_content;
    private TextView[] tabs;
    private TextView tab_msg_num;
    private Intent[] tabIntents;
    /**
     * -1 matches no tab, so the first ShowTab(0) always switches instead of being treated as a
     * repeat tap.
     */
    private int current = -1;
    /**
     * Last badge count, never below 0; ReadNoticeEvent subtracts from it.
     */
    private int unread = 0;
    private UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        EventBus.getDefault().register(this);
        userLocalStore = MyApplication.getLocalStore();
        main_content = (FrameLayout) findViewById(R.id.main_content);
        tab_msg_num = (TextView) findViewById(R.id.tab_msg_num);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_group),
                (TextView) findViewById(R.id.tab_msg), (TextView) findViewById(R.id.tab_mine)};
        //首页：home 为 two 时用第二种首页，ID 作为 gid 交给首页
        Intent home = new Intent(this, "two".equals(getIntent().getStringExtra("home")) ? HomeTwo_Activity.class : HomeOne_Activity.class);
        String gid = getIntent().getStringExtra("ID");
        // A missing or empty ID becomes "0": ID "12" passes gid 12, and no ID passes 0.
        home.putExtra("gid", gid == null || gid.equals("") ? "0" : gid);
        tabIntents = new Intent[]{home, new Intent(this, Group_Activity.class),
                new Intent(this, Msg_Activity.class), new Intent(this, Mine_Activity.class)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowTab(index);
                }
            });
        }
        ShowTab(0);
        GetUnRead();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //切换标签；再点当前的首页、小组标签时刷新该页
    public void ShowTab(int index) {
        // A tap on the tab already shown does not restart it: home and group get a refresh event,
        // while message and mine do nothing.
        if (index == current) {
            if (index == 0) {
                EventBus.getDefault().post(new ClickEvent("点击了home页"));
            } else if (index == 1) {
                EventBus.getDefault().post(new ClickEvent("点击了group页"));
            }
            return;
        }
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.menuselected : R.color.black));
        }
        // Only the previous tab's view is removed; its activity stays with the manager under its
        // id, so switching back reuses it.
        main_content.removeAllViews();
        main_content.addView(getLocalActivityManager().startActivity("tab" + index, tabIntents[index]).getDecorView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The message tab is told to load notices each time it becomes the shown tab, but not on
        // repeat taps.
        if (index == 2) {
            EventBus.getDefault().post(new GetNoticeEvent("获取未读消息"));
        }
    }

    //未读消息总数
    private void GetUnRead() {
        // When logged out, no request is sent; the badge is set to 0 and hidden.
        if (!userLocalStore.getLogin()) {
            ShowUnRead(0);
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.unread_msg, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        // The badge is the sum of three counts: system 2, comment 3 and blog 0
                        // show 5.
                        ShowUnRead(result.getInt("system") + result.getInt("comment") + result.getInt("blog"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", userLocalStore.getUserData().getUid());
                return AppConfig.GetToken(map, AppConfig.unread_msg, MainActivity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    private void ShowUnRead(int num) {
        // Negative input is clamped: unread 2 minus a read count of 5 shows 0 and hides the badge.
        unread = Math.max(num, 0);
        tab_msg_num.setText("" + unread);
        tab_msg_num.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    // 读了消息，总数减少
    @Subscribe
    public void onEvent(ReadNoticeEvent event) {
        ShowUnRead(unread - event.getNum());
    }

    // 登录后取未读数
    @Subscribe
    public void onEvent(LoginEvent event) {
        // A new login refetches the whole count instead of adjusting the stored one.
        GetUnRead();
    }

    //返回键交给当前标签页（双击退出）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the shown tab's activity and its return value is used as is; this activity
        // handles them itself only when no tab activity exists.
        if (getLocalActivityManager().getCurrentActivity() != null) {
            return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
