/*
 * Runs one group's home screen. It shows a header with a background image, the group name and
 * counts, up to five member avatars, a hot-post list and a paged post feed that switches between
 * all and featured posts. It also offers join or leave and a floating bottom menu for posting,
 * signing in and the user's own posts. Each piece of data comes from its own Volley POST request
 * keyed by the intent extra g_g_id, and each response writes straight into its views.
 * HomeDataList, its adapter, PageIndex and feed_type are shared: every reset clears the list and
 * sets PageIndex to 1 before page 1 is requested, while pull-up appends the next page. The bottom
 * popup is rebuilt on window focus changes, GetIsSign and Signed fill its sign-in views, and
 * member-only requests run only when logged in.
 */
package com.talvanix.youqu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvanix.adapter.Group_Hot_Adapter;
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.adapter.Head_ListImage_adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.config.ShareUtil;
import com.talvanix.models.Group_item_Model;
import com.talvanix.view.ListViewForScrollView;
import com.talvanix.view.UpHideScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小组主页
 */
public class Group_Home_Activity extends Activity {

    private LinearLayout postbbs, id_signed, mybbs;
    private LinearLayout grouppeople;
    private ListViewForScrollView hotListView, id_Home_List;
    private LinearLayout closedialog, id_SelectAll, id_SelectFree;
    private TextView id_groupname, id_qiandaoNum, id_tiezinum, id_MemberNum;
    private ImageView id_Bg_ImageView, id_signed_image;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ShareUtil shareUtil;
    /**
     * Only GetAddGroup's response writes this. The join/leave button reads it to choose between
     * AddGroup and DelGroup, so until that response arrives it stays 0 and a tap tries to join.
     */
    private int IsInGroup = 0;// (0=未加入小组     1=已加入小组)
    private ImageView iv_grouphome_back, iv_grouphome_more;
    private PopupWindow popupWindow, SharepopupWindow;
    private GridView HeadImages;
    private TextView id_in_group, id_signed_text;// 加入小组、签到文字
    /**
     * Sent unchanged as the feed_type request parameter. Only the two tab cases change it, and
     * each change is followed by a page-1 reload, so posts from the two feeds never mix in
     * HomeDataList.
     */
    private String feed_type = "0";// ( 0全部帖子    1精华帖子)
    /**
     * The adapter is built on this exact instance in InitView. Requests append to it, resets clear
     * it in place, and the receiver edits its items, each time followed by notifyDataSetChanged.
     */
    private ArrayList<Group_item_Model> HomeDataList;
    private Group_Index_Adapter group_index_adapter;
    /**
     * Page counter: pull-up increments it before requesting; pull-down, tab switches and
     * onRestart reset it to 1.
     */
    private int PageIndex = 1;
    /**
     * Holds today's sign-in count as the raw text from group_info. Signed parses it and adds one
     * to redraw the count without fetching the header again.
     */
    private String signsNum;
    private TextView id_FreeText, id_AllText;
    private DisplayImageOptions options;
    /**
     * ShowSharePop and ShowBottomPop both reassign inflate, so it holds whichever popup layout was
     * built last. contentView is the bottom-menu copy that InitView adds once into
     * upHideScrollView.
     */
    View inflate, contentView;
    private UpHideScrollView upHideScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_home_activity);
        InitView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads page 1 from scratch when the user returns to this screen, for example after
        // posting, so counts and new posts show up.
        HomeDataList.clear();
        group_index_adapter.notifyDataSetChanged();
        PageIndex = 1;
        // The literal 1 matches the counter just reset. Because the list is cleared before the
        // request, page 1 is not appended after stale posts.
        GetListData(String.valueOf(1));
    }

    @Override
    protected void onStart() {
        // 广播注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.RefushGroup");
        // The receiver listens only for action.RefushGroup and is unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
        super.onStart();
    }

    // 广播接收器
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver acts only on intents that carry a "position" extra, which it compares
            // with each post's bid. AddGroup and DelGroup send this same action with no extras, so
            // the early return ignores them here.
            if (intent == null || intent.getStringExtra("position") == null || group_index_adapter == null
                    || HomeDataList == null) {
                return;
            }
            // Every post whose bid equals the extra gets its reply count raised by one, for
            // example from 4 to 5, locally and without a reload. The loop does not stop at the
            // first match.
            for (int i = 0; i < HomeDataList.size(); i++) {
                Group_item_Model articleModel = HomeDataList.get(i);
                if (articleModel.getBid().equals(intent.getStringExtra("position"))) {
                    articleModel.setReply_num(articleModel.getReply_num() + 1);
                    if (group_index_adapter != null) {
                        group_index_adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registerReceiver call in onStart. The bottom popup is
        // dismissed so its window closes together with the activity.
        unregisterReceiver(broadcastReceiver);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 显示动画
     */
    private void setShowAnimation(final View view, int duration) {
        // Null views and negative durations are ignored. Zero passes through and starts an
        // animation that ends at once.
        if (view == null || duration < 0) {
            return;
        }
        // Only one show animation is tracked, so a new call cancels the previous one, whichever
        // view it was running on.
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }
        // All four deltas are zero, so the view does not move. It only runs an in-place animation
        // of the given duration.
        mShowAnimation = new TranslateAnimation(0, 0, 0, 0);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(mShowAnimation);
    }

    /**
     * 隐藏动画
     */
    private void setHideAnimation(final View view, int duration) {
        if (view == null || duration < 0) {
            return;
        }
        // As in setShowAnimation, the previously started hide animation is cancelled before a new
        // one replaces it.
        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }
        // Slides the view up by its own measured height, so a 180 px tall view ends 180 px above
        // its place. fillAfter is not set, so the view is drawn back at its layout position when
        // the animation ends. A view not yet laid out has height 0 and does not move.
        mHideAnimation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        mHideAnimation.setDuration(duration);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(mHideAnimation);
    }

    /**
     * These hold the last animations started, so the next call can cancel them.
     */
    private TranslateAnimation mHideAnimation = null;
    private TranslateAnimation mShowAnimation = null;

    /**
     * Binds views and listeners, sets up pull-to-refresh and then starts the first requests. It
     * runs once from onCreate, so HomeDataList and its adapter exist before onRestart, the
     * receiver or any response touches them.
     */
    private void InitView() {
        upHideScrollView = (UpHideScrollView) findViewById(R.id.upHideScrollView);
        // This copy of the bottom menu layout goes into upHideScrollView. ShowBottomPop inflates
        // separate copies for the popup, and only those copies get click listeners.
        contentView = LayoutInflater.from(this).inflate(R.layout.group_bottom_menu, null);
        upHideScrollView.addView(contentView);

        id_in_group = (TextView) findViewById(R.id.id_in_group);
        id_in_group.setOnClickListener(onClickListener);

        id_SelectAll = (LinearLayout) findViewById(R.id.id_SelectAll);
        id_SelectFree = (LinearLayout) findViewById(R.id.id_SelectFree);
        id_AllText = (TextView) findViewById(R.id.id_AllText);
        id_FreeText = (TextView) findViewById(R.id.id_FreeText);
        id_SelectAll.setOnClickListener(onClickListener);
        id_SelectFree.setOnClickListener(onClickListener);
        iv_grouphome_back = (ImageView) findViewById(R.id.iv_grouphome_back);
        iv_grouphome_back.setOnClickListener(onClickListener);
        hotListView = (ListViewForScrollView) findViewById(R.id.id_ListViewForScrollview);
        id_Home_List = (ListViewForScrollView) findViewById(R.id.id_Home_List);
        HomeDataList = new ArrayList<Group_item_Model>();
        // Binding the adapter here means GetListData's else branch normally never runs.
        group_index_adapter = new Group_Index_Adapter(this, HomeDataList);
        id_Home_List.setAdapter(group_index_adapter);
        id_Home_List.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.setClass(Group_Home_Activity.this, Group_Detail_Activity.class);
                // arg2 is the tapped row's position and indexes HomeDataList directly, which holds
                // because the adapter was built on this same list. The detail screen receives the
                // post's bid.
                intent.putExtra("bid", HomeDataList.get(arg2).getBid());
                startActivity(intent);
            }
        });
        HeadImages = (GridView) findViewById(R.id.HeadImages);// 头像列表
        HeadImages.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // A tap on any avatar opens the full member screen. The group id is passed on
                // under the key "ggid", not "g_g_id".
                intent.putExtra("ggid", getIntent().getStringExtra("g_g_id"));
                intent.setClass(Group_Home_Activity.this, Group_People_Activity.class);
                startActivity(intent);
            }
        });

        // 异步加载背景图片
        id_Bg_ImageView = (ImageView) findViewById(R.id.id_Bg_Image);
        // 显示图片的配置
        options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty).showImageOnFail(R.drawable.icon_error)
                .cacheOnDisc(true).build();

        // 小组名称、签到人数、帖子数、成员数量
        id_groupname = (TextView) findViewById(R.id.id_groupname);
        id_qiandaoNum = (TextView) findViewById(R.id.id_qiandaoNum);
        id_tiezinum = (TextView) findViewById(R.id.id_tiezinum);
        id_MemberNum = (TextView) findViewById(R.id.id_MemberNum);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.id_Group_Home_List);
        // BOTH turns on the pull-down and pull-up gestures, which the OnRefreshListener2 below
        // splits into a reload and a next-page load.
        mPullToRefreshScrollView.setMode(Mode.BOTH);
        mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                GetListData(String.valueOf(PageIndex));
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 结束刷新状态
                new FinishRefresh(mPullToRefreshScrollView).execute();
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        // ScrollView的滑动事件
        mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts paging. The counter returns to 1 and the list is emptied
                // before the request, so page 1 replaces the old posts instead of being appended
                // to them.
                PageIndex = 1;
                HomeDataList.clear();
                group_index_adapter.notifyDataSetChanged();
                GetListData(String.valueOf(PageIndex));
                // The label is the current date and time in abbreviated form, shown as the
                // last-updated text of the refresh header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 结束刷新状态
                new FinishRefresh(mPullToRefreshScrollView).execute();
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up increments the counter before requesting: after pages 1 and 2 are shown
                // it becomes 3 and page 3 is appended. The counter keeps its new value whatever
                // the response holds.
                PageIndex++;
                GetListData(String.valueOf(PageIndex));
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 结束刷新状态
                new FinishRefresh(mPullToRefreshScrollView).execute();
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });

        // 小组成员条目点击
        grouppeople = (LinearLayout) findViewById(R.id.grouppeople);
        // Tapping the member row opens the same member screen as tapping an avatar.
        grouppeople.setOnClickListener(onClickListener);

        // 获取小组头部信息
        GetHeadData();
        // 获取头像
        GetMember();
        // 获取热门帖子
        GetHotData();
        // 获取列表数据
        GetListData(String.valueOf(PageIndex));
        // The four loads above need only the group id. Membership and sign-in state need a user
        // id, so they are requested only when logged in. Otherwise IsInGroup stays 0 and the
        // sign-in views keep their layout defaults.
        if (MyApplication.getLocalStore().getLogin()) {
            // 判断用户是否加入小组
            GetAddGroup();
            // 查询用户是否签到
            GetIsSign();
        }
    }

    /***
     * 查询用户是否加入小组
     */
    private void GetAddGroup() {
        String url = AppConfig.user_in_group;
        // Volley delivers both callbacks on the main thread, so they can write to views directly.
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 0 is read. The first element of the result array decides the
                    // button: status 1 shows the leave text and sets IsInGroup to 1, any other
                    // status shows the join text and sets 0. A non-zero code changes nothing.
                    if (object.getInt("code") == 0) {
                        if (object.getJSONArray("result").getJSONObject(0).getInt("status") == 1) {
                            id_in_group.setText("退出小组");
                            IsInGroup = 1;
                        } else {
                            id_in_group.setText("加入小组");
                            IsInGroup = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                return AppConfig.GetToken(map, AppConfig.user_in_group, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /***
     * 查询用户是否签到
     */
    private void GetIsSign() {
        String url = AppConfig.user_is_sign;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only status 1 touches the views. Each ShowBottomPop builds fresh views from
                    // the layout, so with any other status the new copy keeps its default look.
                    if (object.getInt("code") == 0) {

                        if (object.getJSONObject("result").getInt("status") == 1) {
                            // Writes into views that ShowBottomPop creates. If this response
                            // arrives before the window first gains focus, those views are still
                            // null; the NullPointerException is caught and only logged, and
                            // ShowBottomPop asks again once the views exist.
                            id_signed_image.setImageResource(R.drawable.ico_check_s);
                            id_signed_text.setText("已签到");
                            id_signed_text.setTextColor(Color.parseColor("#8fc31f"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                return AppConfig.GetToken(map, AppConfig.user_is_sign, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 获取热门帖子
     */
    private void GetHotData() {
        String url = AppConfig.blog_top;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        // Each hot post becomes a map holding only its bid and title. Each success
                        // sets a new adapter on hotListView, so the list shows exactly the latest
                        // response.
                        ArrayList<HashMap<String, String>> HotDataList = new ArrayList<HashMap<String, String>>();
                        JSONArray jsonArray = object.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("bid", jsonArray.getJSONObject(i).getString("bid"));
                            map.put("title", jsonArray.getJSONObject(i).getString("title"));
                            HotDataList.add(map);
                        }
                        Group_Hot_Adapter group_Hot_Adapter = new Group_Hot_Adapter(Group_Home_Activity.this, HotDataList);
                        hotListView.setAdapter(group_Hot_Adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                return AppConfig.GetToken(map, AppConfig.blog_top, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /***
     * 获取头部头像
     */
    private void GetMember() {
        String url = AppConfig.member_app;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = object.getJSONObject("result").getJSONArray("rst");
                        int count = 0;
                        // The avatar count is capped at five: eight members give five avatars,
                        // three give three.
                        if (jsonArray.length() > 5) {
                            count = 5;
                        } else {
                            count = jsonArray.length();
                        }
                        ArrayList<String> ImageList = new ArrayList<String>();
                        for (int i = 0; i < count; i++) {
                            ImageList.add(jsonArray.getJSONObject(i).getString("url"));
                        }
                        // 设置可缩放的GridView的宽度
                        // 每个头像占用的宽度(dp)
                        int width = 25;
                        // 间距
                        int space = MethodUtils.dip2px(Group_Home_Activity.this, 5);
                        // 头像数量
                        int gridviewcount = ImageList.size();
                        // gridview的总宽度
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        float density = dm.density;
                        // The grid is sized to fit the avatars exactly. Each avatar takes 25 dp,
                        // so at density 2.0 five avatars give 5 × 25 × 2 = 250 px. Each column is
                        // 20 dp, which is 40 px, and the rest of each slot is taken by the
                        // spacing. With no members the width is 0.
                        int gridviewWidth = (int) (gridviewcount * (width) * density);
                        int itemWidth = (int) (20 * density);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        HeadImages.setLayoutParams(params); // 重点
                        HeadImages.setColumnWidth(itemWidth); // 重点
                        HeadImages.setHorizontalSpacing(space); // 间距
                        // NO_STRETCH keeps the columns at the set width instead of spreading them
                        // over the grid.
                        HeadImages.setStretchMode(GridView.NO_STRETCH);
                        // One column per avatar keeps them all in a single row.
                        HeadImages.setNumColumns(gridviewcount); // 重点
                        Head_ListImage_adapter head_ListImage_adapter = new Head_ListImage_adapter(Group_Home_Activity.this,
                                ImageList);
                        HeadImages.setAdapter(head_ListImage_adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                return AppConfig.GetToken(map, AppConfig.member_app, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);

    }

    /***
     * 获取头部数据
     */
    private void GetHeadData() {
        String url = AppConfig.group_info;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONObject result = object.getJSONObject("result");
                        // The shared ImageLoader loads the background with the options built in
                        // InitView.
                        ImageLoader.getInstance().displayImage(result.getString("url"), id_Bg_ImageView, options);
                        Log.i("背景图--------------", result.getString("url"));
                        id_groupname.setText(result.getString("name"));
                        // The raw text is kept so Signed can add one later.
                        signsNum = result.getString("signs");
                        id_qiandaoNum.setText("今日签到  " + signsNum + "  人");
                        // The post and member counts are shown as returned, without parsing.
                        id_tiezinum.setText(result.getString("blog_num") + "  帖子");
                        id_MemberNum.setText(result.getString("user_num") + "  成员");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                return AppConfig.GetToken(map, AppConfig.group_info, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 获取列表数据
     */
    private void GetListData(final String PageIndex) {
        String url = AppConfig.blog_app;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i("列表数据", response);
                    // The loading dialog is dismissed on both the success path and the error path.
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 0, each post in result.rst becomes a Group_item_Model appended to
                    // HomeDataList. Any other code shows the server's message instead.
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("rst");
                        // getString and getInt throw when a key is missing, so one post without a
                        // field ends the loop. The catch only logs it, and posts parsed before it
                        // stay in the list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Group_item_Model group_item_Model = new Group_item_Model();
                            group_item_Model.setUid(jsonObject2.getJSONObject("userinfo").getString("uid"));
                            group_item_Model.setBid(jsonObject2.getString("bid"));
                            group_item_Model.setCtime(jsonObject2.getString("time_str"));
                            group_item_Model.setG_g_id(jsonObject2.getString("g_g_id"));
                            group_item_Model.setG_g_name(jsonObject2.getString("g_g_name"));
                            group_item_Model.setI_show_tpl(jsonObject2.getString("i_show_tpl"));
                            // 图片
                            JSONArray jsonArray2 = jsonObject2.getJSONArray("images");
                            ArrayList<String> imagesList = new ArrayList<String>();
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                imagesList.add(jsonArray2.getJSONObject(j).getString("z_image"));
                            }
                            group_item_Model.setContent(jsonObject2.getString("summary"));
                            group_item_Model.setImages(imagesList);
                            group_item_Model.setIs_top(jsonObject2.getInt("is_top"));
                            group_item_Model.setIs_video(jsonObject2.getString("is_video"));
                            group_item_Model.setVideoUrl(jsonObject2.getString("videoUrl"));
                            group_item_Model.setVideo_screen(jsonObject2.getString("video_screen"));
                            group_item_Model.setReply_num(jsonObject2.getInt("reply_num"));
                            group_item_Model.setTitle(jsonObject2.getString("title"));
                            group_item_Model.setType(jsonObject2.getInt("type"));
                            // The poster's uid, nickname, url and summary are copied into a map
                            // stored on the model.
                            HashMap<String, String> userinfo = new HashMap<String, String>();
                            userinfo.put("uid",jsonObject2.getJSONObject("userinfo").getString("uid"));
                            userinfo.put("nickname",jsonObject2.getJSONObject("userinfo").getString("nickname"));
                            userinfo.put("url",jsonObject2.getJSONObject("userinfo").getString("url"));
                            userinfo.put("summary",jsonObject2.getJSONObject("userinfo").getString("summary"));
                            group_item_Model.setUserinfo(userinfo);
                            group_item_Model.setVideoUrl(jsonObject2.getString("videoUrl"));
                            HomeDataList.add(group_item_Model);
                        }
                        // The adapter normally exists from InitView. The else branch builds and
                        // binds one only if it is missing.
                        if (group_index_adapter != null) {
                            group_index_adapter.notifyDataSetChanged();
                        } else {
                            group_index_adapter = new Group_Index_Adapter(Group_Home_Activity.this, HomeDataList);
                            id_Home_List.setAdapter(group_index_adapter);
                        }
                    } else {
                        MethodUtils.MyToast(Group_Home_Activity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.i("失败原因----", error.toString());
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
                MethodUtils.loadingDialogDismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Logged-out requests carry no uid. Both branches send num as 20.
                if (MyApplication.getLocalStore().getLogin()) {
                    map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                    map.put("page", PageIndex);
                    map.put("num", String.valueOf(20));
                } else {
                    map.put("num", String.valueOf(20));
                }
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                map.put("feed_type", feed_type);
                // page is put again after the branch, so it is sent whether or not the user is
                // logged in.
                map.put("page", PageIndex);
                Log.i("token--------", map.toString());
                return AppConfig.GetToken(map, AppConfig.blog_app, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /***
     * 签到
     */
    private void Signed() {
        // A logged-out user is sent to the login screen with IsOpen true and this screen's name,
        // and no request is made.
        if (!MyApplication.getLocalStore().getLogin()) {
            Intent intent = new Intent();
            MethodUtils.MyToast(Group_Home_Activity.this,"请先登录！");
            intent.putExtra("IsOpen", true);
            intent.putExtra("ActivityName", "Group_Home_Activity");
            intent.setClass(this, Login_Activity.class);
            startActivity(intent);
        } else {
            String url = AppConfig.sign;
            StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("签到----", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        // On code 0 the sign-in icon, label and today's count update locally. Any
                        // other code shows nothing.
                        if (code == 0) {
                            MethodUtils.MyToast(Group_Home_Activity.this,"签到成功！");
                            id_signed_image.setImageResource(R.drawable.ico_check_s);
                            id_signed_text.setText("已签到");
                            id_signed_text.setTextColor(Color.parseColor("#8fc31f"));
                            // If signsNum is "12", the label shows 13. If the header response has
                            // not arrived, signsNum is still null and parseInt throws; the same
                            // happens with non-numeric text. The catch logs the exception after
                            // the icon and label have already switched, so the count text stays as
                            // it was.
                            id_qiandaoNum.setText("今日签到  "+ (Integer.parseInt(signsNum) + 1) + "  人");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    return map;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ggid", getIntent().getStringExtra("g_g_id"));
                    map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                    return AppConfig.GetToken(map, AppConfig.sign, Group_Home_Activity.this);
                }
            };
            MyApplication.getQueue().add(stringRequest);
        }
    }

    /**
     * 显示分享弹框
     */
    private void ShowSharePop() {
        // Each call inflates a new share layout, dims the activity window and shows the popup at
        // the bottom. poponDismissListener restores full opacity when the popup closes.
        inflate = LayoutInflater.from(this).inflate(R.layout.share_chose_activity, null);
        // 分享到朋友圈
        LinearLayout id_shareToFriendAll = (LinearLayout) inflate.findViewById(R.id.id_shareToFriendAll);
        LinearLayout id_shareToFriend = (LinearLayout) inflate.findViewById(R.id.id_shareToFriend);
        // The first option shares through ShareUtil and then closes the popup.
        id_shareToFriendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil = new ShareUtil(Group_Home_Activity.this, "http://www.jb51.net/article/89453.htm",
                        "朋友圈", "hshhsh", "http://www.jb51.net/article/89453.htm");
                shareUtil.wechatShare(1);
                if (SharepopupWindow != null) {
                    SharepopupWindow.dismiss();
                }
            }
        });
        id_shareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second option shares a text through Umeng's ShareAction on the WEIXIN
                // platform. Only a successful result shows a toast; errors and cancels are silent.
                // The popup closes right after the share starts, not after its result.
                new ShareAction(Group_Home_Activity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText("hello")
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                Toast.makeText(Group_Home_Activity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        }).share();
                if (SharepopupWindow != null) {
                    SharepopupWindow.dismiss();
                }
            }
        });
        closedialog = (LinearLayout) inflate.findViewById(R.id.closedialog);
        closedialog.setOnClickListener(onClickListener);
        SharepopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes window focus from the activity, which also triggers
        // onWindowFocusChanged.
        SharepopupWindow.setFocusable(true);
        SharepopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // Window alpha is a float from 0 to 1.
        backgroundAlpha(0.95f);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        SharepopupWindow.getContentView()
                .startAnimation(AnimationUtil.createInAnimation(Group_Home_Activity.this, 0));
        SharepopupWindow.showAtLocation((View) findViewById(R.id.upHideScrollView), Gravity.BOTTOM, 0, 0);
        SharepopupWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 点击事件监听
     */
    @SuppressLint("ResourceAsColor")
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The screen's own views and the inflated popup layouts all share this listener. It
            // dispatches on view id, so every copy of an inflated layout reaches the same case.
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                // 小组成员
                case R.id.grouppeople:
                    Intent intent4 = new Intent();
                    intent4.putExtra("ggid", getIntent().getStringExtra("g_g_id"));
                    intent4.setClass(Group_Home_Activity.this, Group_People_Activity.class);
                    startActivity(intent4);
                    break;
                // 发帖
                case R.id.postbbs:
                    Intent intent = new Intent();
                    // Posting requires login. The login screen gets IsOpen and this screen's name,
                    // as in Signed and the mybbs case.
                    if (MyApplication.getLocalStore().getLogin()) {
                        intent.putExtra("g_g_id", getIntent().getStringExtra("g_g_id"));
                        intent.setClass(Group_Home_Activity.this, Post_Bbs_Activity.class);
                    } else {
                        MethodUtils.MyToast(Group_Home_Activity.this,"请先登录！");
                        intent.putExtra("ActivityName", "Group_Home_Activity");
                        intent.putExtra("IsOpen", true);
                        intent.setClass(Group_Home_Activity.this, Login_Activity.class);
                    }
                    startActivity(intent);
                    break;
                // 签到
                case R.id.id_signed:
                    Signed();
                    break;
                // 我的贴子
                case R.id.mybbs:
                    Intent intent3 = new Intent();
                    if (MyApplication.getLocalStore().getLogin()) {
                        intent3.setClass(Group_Home_Activity.this, Mine_BBS.class);
                    } else {
                        MethodUtils.MyToast(Group_Home_Activity.this,"请先登录！");
                        intent3.putExtra("IsOpen", true);
                        intent3.putExtra("ActivityName", "Group_Home_Activity");
                        intent3.setClass(Group_Home_Activity.this, Login_Activity.class);
                    }
                    startActivity(intent3);
                    break;
                case R.id.iv_grouphome_back:
                    finish();
                    break;
                // 关闭分享弹框
                case R.id.closedialog:
                    if (SharepopupWindow != null) {
                        SharepopupWindow.dismiss();
                    }
                    break;
                case R.id.id_in_group:
                    // Both calls end by asking GetAddGroup again, so the button text and IsInGroup
                    // change only after the server answers.
                    if (IsInGroup == 0) {
                        // 加入小组
                        AddGroup();
                    } else {
                        // 退出小组
                        DelGroup();
                    }
                    break;
                // Switching tabs clears the loaded posts and asks for page 1 of the chosen feed.
                case R.id.id_SelectAll:
                    // The selected tab gets the red underline and black text. The other tab loses
                    // its background and gets the hint color.
                    id_SelectAll.setBackgroundResource(R.drawable.redline_selected);
                    id_SelectFree.setBackgroundResource(0);
                    id_AllText.setTextColor(getResources().getColor(R.color.black));
                    id_FreeText.setTextColor(getResources().getColor(R.color.logininputhintcolor));
                    feed_type = "0";
                    HomeDataList.clear();
                    group_index_adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    GetListData(String.valueOf(1));
                    break;
                case R.id.id_SelectFree:
                    id_SelectFree.setBackgroundResource(R.drawable.redline_selected);
                    id_SelectAll.setBackgroundResource(0);
                    id_FreeText.setTextColor(getResources().getColor(R.color.black));
                    id_AllText.setTextColor(getResources().getColor(R.color.logininputhintcolor));
                    feed_type = "1";
                    HomeDataList.clear();
                    group_index_adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    GetListData(String.valueOf(1));
                    break;
                // 帖子详情
                case R.id.bbsdetails:
                    Intent intent2 = new Intent();
                    intent2.setClass(Group_Home_Activity.this, Bbs_Details_Activity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /***
     * 退出小组
     */
    private void DelGroup() {
        String url = AppConfig.delete_group;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 0 the action.RefushGroup broadcast is sent with no extras, so this
                    // screen's receiver ignores it, and membership is asked again to refresh the
                    // button. Any other code shows the server's message.
                    if (jsonObject.getInt("code") == 0) {
                        MethodUtils.MyToast(Group_Home_Activity.this,"退出小组成功!");
                        Intent intent = new Intent();
                        intent.setAction("action.RefushGroup");
                        // 发送一条广播
                        sendBroadcast(intent);
                        // 判断用户是否加入小组
                        GetAddGroup();
                    } else {
                        MethodUtils.MyToast(Group_Home_Activity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                return AppConfig.GetToken(map, AppConfig.delete_group, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);

    }

    /***
     * 加入小组
     */
    private void AddGroup() {
        String url = AppConfig.add_group;
        StringRequest stringRequest = new StringRequest(Method.POST, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Works like DelGroup but against add_group: on success it broadcasts the same
                    // action, then asks for membership again.
                    if (jsonObject.getInt("code") == 0) {
                        MethodUtils.MyToast(Group_Home_Activity.this,"加入小组成功!");
                        Intent intent = new Intent();
                        intent.setAction("action.RefushGroup");
                        // 发送一条广播
                        sendBroadcast(intent);
                        // 判断用户是否加入小组
                        GetAddGroup();
                    } else {
                        MethodUtils.MyToast(Group_Home_Activity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Home_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("ggid", getIntent().getStringExtra("g_g_id"));
                return AppConfig.GetToken(map, AppConfig.add_group, Group_Home_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key ret stays false and super is not called. Other keys return super's
        // result.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 头部显示时直接退出，否则先显示头部并回到顶部
            if (upHideScrollView.mShowing) {
                finish();
            } else {
                upHideScrollView.ShowHeader();
                // Scrolling the inner ScrollView moves the content itself back to the top.
                ScrollView refreshableView = mPullToRefreshScrollView.getRefreshableView();
                refreshableView.scrollTo(0, 0);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 自定义浮动底部
     */
    private void ShowBottomPop() {
        // Inflates a new bottom menu on every call and sends the sign-in views to the new copy;
        // GetIsSign at the end applies the sign-in state to that copy.
        inflate = LayoutInflater.from(this).inflate(R.layout.group_bottom_menu, null);
        // 发贴
        postbbs = (LinearLayout) inflate.findViewById(R.id.postbbs);
        postbbs.setOnClickListener(onClickListener);
        // 签到
        id_signed = (LinearLayout) inflate.findViewById(R.id.id_signed);
        id_signed.setOnClickListener(onClickListener);
        // 我的帖子
        mybbs = (LinearLayout) inflate.findViewById(R.id.mybbs);
        mybbs.setOnClickListener(onClickListener);
        // 签到图片
        id_signed_image = (ImageView) inflate.findViewById(R.id.id_signed_image);
        // 签到文字
        id_signed_text = (TextView) inflate.findViewById(R.id.id_signed_text);
        // PopupWindow sizes are in pixels, so the height is 120 px and the width fills the parent.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, 120);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupWindow.getContentView()
                .startAnimation(AnimationUtil.createInAnimation(Group_Home_Activity.this, 0));
        // 点击外部消失
        popupWindow.setOutsideTouchable(true);
        // By the time onWindowFocusChanged calls this, the activity window is attached, which
        // showAtLocation needs.
        popupWindow.showAtLocation(upHideScrollView, Gravity.BOTTOM, 300, 0);
        popupWindow.setOnDismissListener(new poponDismissListener());
        // Each new copy asks GetIsSign again, but only when logged in.
        if (MyApplication.getLocalStore().getLogin()) {
            GetIsSign();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window alpha runs from 0 to 1, where 1 is opaque. The share popup lowers it to dim the
        // screen, and the dismiss listener sets it back to 1.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 弹框消失时恢复屏幕背景
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            // 消失动画
            popupWindow.getContentView()
                    .startAnimation(AnimationUtil.createOutAnimation(Group_Home_Activity.this, 0));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, both gained and lost, including when a dialog or popup opens
        // or closes; a new bottom popup is created only when none is showing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            ShowBottomPop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. The field is cleared so the next
        // focus change builds a new popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results lets the Umeng share API finish the share flows it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
