package com.talvanix.youqu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Msg_Notice_Adapter;
import com.talvanix.adapter.Msg_Reviews_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.GetNoticeEvent;
import com.talvanix.models.LoginEvent;
import com.talvanix.models.ReadNoticeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_Activity extends Activity implements OnClickListener {

    ViewPager mViewPager;

    private int currIndex = 0;// 当前页卡编号

    private int textViewW = 0;// 水平滚动条宽度
    private int CurrentHeight = 0;// 当前屏幕高度
    /**
     * 添加下拉刷新控件
     */
    private PullToRefreshListView mPullToRefreshListView1;
    private PullToRefreshListView mPullToRefreshListView2;
    private PullToRefreshListView mPullToRefreshListView3;
    /**
     * 添加ListView
     */

    ListView ReviewListView;
    private ArrayList<HashMap<String, String>> mDataListGroup;
    private ArrayList<HashMap<String, String>> mDataListReview;
    private ArrayList<HashMap<String, String>> mDataListNotice;
    /**
     * 得到全部评论消息
     */
    private Msg_Reviews_Adapter msg_Reviews_Adapter;
    /**
     * 得到全部小组消息
     */
    private Msg_Reviews_Adapter msg_Group_Adapter;
    private Msg_Notice_Adapter msg_Notice_Adapter;
    private TextView review, group, notice;
    /**
     * 为每个tab赋予下标
     */
    private static final int TAB_REVIEWS = 0;

    private static final int TAB_GROUP = 1;
    private static final int TAB_NOTICE = 2;

    private View viewReview, viewGroup, viewNotice;
    View review_bottom, group_bottom, notice_bottom;
    private List<View> listViews;
    /**
     * 得到全部消息根据类型显示相应内容
     */
    private int GetIndexType;
    // 页数
    private int PageIndex = 1;
    // 各列表的总页数：0系统消息，1评论消息，2小组消息
    private int[] PageCount = new int[3];
    int system_unread, comment_unread, blog_unread;// 分别为系统消息，评论消息，和小组消息未读数量

    TextView tv_review_chooseText, tv_group_chooseItemText;
    LinearLayout rl_review_chooseItem, iv_msggroup_choose;
    ImageView iv_msgreview_review;
    PopupWindow reviewPopWindow;// 弹窗视图
    PopupWindow groupPopWindow;// 小组弹窗视图
    RelativeLayout rl_group_chooseItem;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PageIndex = 1;
            if (mDataListReview != null) {
                mDataListReview.clear();
            }
            if (mDataListGroup != null) {
                mDataListGroup.clear();
            }
            if (mDataListNotice != null) {
                mDataListNotice.clear();
            }
            GetAllData(0, PageIndex);
            GetAllData(1, PageIndex);
            GetAllData(2, PageIndex);
        }
    };
    private TextView notice_reviewnum, notice_groupnum, notice_noticenum;// 角标未读数量
    EventBus eventBus;

    protected static final int ALBUM_OK = 0;

    /**
     * 当Activity被第一次创建的时候会调用onCreate()方法
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_activity);
        CurrentHeight = MethodUtils.px2dip(this,
                MethodUtils.getWindowHeight(this));// 当前屏幕高度
        // Views, pages and unread counts are set up only when logged in. A logged-out start leaves
        // them null until a LoginEvent arrives. Clicks and broadcasts before that would reach null
        // fields.
        if (MyApplication.getLocalStore().getLogin()) {
            GetUnReadMsg();
            InitView();
            InitViewPager();
        }

        // Registration happens whatever the login state, so a later LoginEvent can build the
        // screen.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    // 获取读消息事件
    @Subscribe
    public void onEvent(GetNoticeEvent dt) {
        GetUnReadMsg();

    }

    // 登录成功事件
    @Subscribe
    public void onEvent(LoginEvent dt) {
        comment_unread = 0;
        system_unread = 0;
        blog_unread = 0;
        GetUnReadMsg();
        InitView();
        InitViewPager();

    }

    /**
     * 初始化头标
     */
    @SuppressWarnings("deprecation")
    private void InitView() {

        mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
        // A limit of 2 keeps all three pages alive, so a list is never torn down while its request
        // is in flight.
        mViewPager.setOffscreenPageLimit(2);
        review = (TextView) findViewById(R.id.tv_review);
        group = (TextView) findViewById(R.id.tv_group);
        notice = (TextView) findViewById(R.id.tv_notice);
        notice_reviewnum = (TextView) findViewById(R.id.notice_reviewnum);
        notice_groupnum = (TextView) findViewById(R.id.notice_groupnum);
        notice_noticenum = (TextView) findViewById(R.id.notice_noticenum);
        review_bottom = findViewById(R.id.review_bottom);
        group_bottom = findViewById(R.id.group_bottom);
        notice_bottom = findViewById(R.id.notice_bottom);
        review.setOnClickListener(this);
        group.setOnClickListener(this);
        notice.setOnClickListener(this);
    }

    /**
     * 通过ViewPager对象调用setAdapter()
     */
    private void InitViewPager() {

        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();

        viewReview = mInflater.inflate(R.layout.msg_reviews, null);
        viewGroup = mInflater.inflate(R.layout.msg_group, null);
        viewNotice = mInflater.inflate(R.layout.msg_notice, null);
        tv_review_chooseText = (TextView) viewReview
                .findViewById(R.id.tv_review_chooseText);
        rl_review_chooseItem = (LinearLayout) viewReview
                .findViewById(R.id.rl_review_chooseItem);
        iv_msgreview_review = (ImageView) viewReview
                .findViewById(R.id.iv_msgreview_review);
        rl_review_chooseItem.setOnClickListener(this);

        tv_group_chooseItemText = (TextView) viewGroup
                .findViewById(R.id.tv_group_chooseItemText);
        iv_msggroup_choose = (LinearLayout) viewGroup
                .findViewById(R.id.iv_msggroup_choose);
        iv_msggroup_choose.setOnClickListener(this);
        listViews.add(viewReview);
        listViews.add(viewGroup);
        listViews.add(viewNotice);
        // The pager has a fixed set of three views. instantiateItem adds the stored view and
        // destroyItem removes it, so each page keeps its list and scroll state.
        mViewPager.setAdapter(new MsgPagerAdapter(listViews));
        mViewPager.setCurrentItem(TAB_REVIEWS);
        // The listener is attached after setCurrentItem, so selecting tab 0 at start does not fire
        // onPageSelected.
        mViewPager.setOnPageChangeListener(new MsgOnPageChangeListener());
        initPage1();
        initPage2();
        initPage3();
    }

    public class MsgPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MsgPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    // 滑动切换卡
    public class MsgOnPageChangeListener implements OnPageChangeListener {

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

        /**
         * The tab underline moves by textViewW per tab. With 120 px tabs, going from tab 0 to tab
         * 2 animates 0 to 240. The width is read on first use because views have no width before
         * layout. The animation is created but never started.
         */
        public void onPageSelected(int position) {
            if (textViewW == 0)
                textViewW = review.getWidth();
            Animation animation = new TranslateAnimation(
                    textViewW * currIndex,// 起始位置
                    textViewW * position, 0, 0// 终点位置
            );
            currIndex = position;// 把当前页卡编号赋给currIndex来改变
            animation.setFillAfter(true);
            animation.setDuration(300);

            InitTextViewBg();// 滑动页卡后对应头标的字体和水平滚动条颜色发生改变
            // Each tab switch clears its list and reloads page 1 with its "all" query, dropping
            // any filter chosen from the popup. The tabs 0, 1 and 2 ask GetAllData for types 1, 2
            // and 0.
            if (position == TAB_REVIEWS) {// 对应TAB index从0开始
                PageIndex = 1;
                mDataListReview.clear();
                GetIndexType = 1;
                GetAllData(1, PageIndex);

            } else if (position == TAB_GROUP) {
                PageIndex = 1;
                mDataListGroup.clear();
                GetIndexType = 2;
                GetAllData(2, PageIndex);

            } else if (position == TAB_NOTICE) {
                mDataListNotice.clear();
                PageIndex = 1;
                GetAllData(0, PageIndex);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Review-popup choices set GetIndexType 1, 3 or 4 so that refresh and paging repeat
            // the same query. The "all" choice uses GetAllData. The others call GetDataList with
            // types 1 and 4.
            case R.id.tv_allreviewMsg:
                mDataListReview.clear();
                tv_review_chooseText.setText("全部评论消息");
                PageIndex = 1;
                GetIndexType = 1;
                GetAllData(1, 1);
                reviewPopWindow.dismiss();
                break;
            case R.id.tv_showall:
                mDataListReview.clear();
                tv_review_chooseText.setText("评论回复");
                PageIndex = 1;
                GetIndexType = 3;
                GetDataList(1, 1);
                reviewPopWindow.dismiss();
                break;
            case R.id.tv_showreview:
                mDataListReview.clear();
                tv_review_chooseText.setText("评论的赞");
                PageIndex = 1;
                GetIndexType = 4;
                GetDataList(4, 1);
                reviewPopWindow.dismiss();
                break;
            // Group-popup choices set GetIndexType 5, 6, 7 or 2. These map to GetDataList types 2,
            // 3 and 5, or to GetAllData(2).
            case R.id.tv_group_showall:
                mDataListGroup.clear();
                tv_group_chooseItemText.setText("收到的回帖");
                PageIndex = 1;
                GetIndexType = 5;
                GetDataList(2, PageIndex);
                groupPopWindow.dismiss();
                break;
            case R.id.tv_group_showreview:
                mDataListGroup.clear();
                tv_group_chooseItemText.setText("回帖的回复");
                PageIndex = 1;
                GetIndexType = 6;
                GetDataList(3, 1);
                groupPopWindow.dismiss();
                break;

            case R.id.tv_group_reply:
                mDataListGroup.clear();
                tv_group_chooseItemText.setText("回帖的赞");
                GetIndexType = 7;
                PageIndex = 1;
                GetDataList(5, 1);
                groupPopWindow.dismiss();
                break;
            case R.id.tv_group_allreply_BBsMsg:
                mDataListGroup.clear();
                GetIndexType = 2;
                tv_group_chooseItemText.setText("全部小组消息");
                PageIndex = 1;
                GetAllData(2, PageIndex);
                groupPopWindow.dismiss();
                break;
            case R.id.tv_review:
                PageIndex = 1;
                group_bottom.setVisibility(View.GONE);
                review_bottom.setVisibility(View.VISIBLE);
                notice_bottom.setVisibility(View.GONE);
                tv_review_chooseText.setText("全部评论消息");
                EventBus.getDefault().post(
                        new ReadNoticeEvent(Integer.parseInt(String.valueOf(notice_reviewnum.getText()))));
                mViewPager.setCurrentItem(TAB_REVIEWS);
                notice_reviewnum.setVisibility(View.GONE);
                notice_reviewnum.setText("0");
                break;
            case R.id.tv_group:
                PageIndex = 1;
                group_bottom.setVisibility(View.VISIBLE);
                review_bottom.setVisibility(View.GONE);
                notice_bottom.setVisibility(View.GONE);
                tv_group_chooseItemText.setText("全部小组消息");
                EventBus.getDefault().post(
                        new ReadNoticeEvent(Integer.parseInt(String.valueOf(notice_groupnum.getText()))));
                mViewPager.setCurrentItem(TAB_GROUP);
                notice_groupnum.setVisibility(View.GONE);
                notice_groupnum.setText("0");
                break;

            case R.id.tv_notice:
                PageIndex = 1;
                group_bottom.setVisibility(View.GONE);
                review_bottom.setVisibility(View.GONE);
                notice_bottom.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(
                        new ReadNoticeEvent(Integer.parseInt(String.valueOf(notice_noticenum.getText()))));
                mViewPager.setCurrentItem(TAB_NOTICE);
                notice_noticenum.setVisibility(View.GONE);
                notice_noticenum.setText("0");
                break;
            case R.id.iv_msggroup_choose:
                showGroupPopWindow();
                break;
            case R.id.rl_review_chooseItem:
                showReviewPopWindow();
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择下拉弹窗
     */
    private void showGroupPopWindow() {
        // A new popup and its view are built on every tap. The field is replaced each time and
        // always points at the latest one, which the menu clicks dismiss.
        View grouppop = getLayoutInflater().inflate(R.layout.grouppop, null);
        groupPopWindow = new PopupWindow(grouppop);
        // The width is a fixed 400 pixels, so it differs on screen by density.
        groupPopWindow.setWidth(400);
        groupPopWindow.setHeight(LayoutParams.WRAP_CONTENT);/* 设置窗口高度 */
        /* 设置背景图片 */
        groupPopWindow.setBackgroundDrawable(new BitmapDrawable());
        /* 设置点击窗口外边窗口消失 */
        groupPopWindow.setOutsideTouchable(true);

        TextView tv_group_allreply_BBsMsg, tv_group_showall, tv_group_showreview, tv_group_reply;
        tv_group_allreply_BBsMsg = (TextView) grouppop
                .findViewById(R.id.tv_group_allreply_BBsMsg);
        tv_group_showall = (TextView) grouppop
                .findViewById(R.id.tv_group_showall);
        tv_group_showreview = (TextView) grouppop
                .findViewById(R.id.tv_group_showreview);
        tv_group_reply = (TextView) grouppop
                .findViewById(R.id.tv_group_reply);

        tv_group_allreply_BBsMsg.setOnClickListener(this);
        tv_group_showall.setOnClickListener(this);
        tv_group_showreview.setOnClickListener(this);
        tv_group_reply.setOnClickListener(this);

        /* 显示弹出窗口 */
        groupPopWindow.showAsDropDown(iv_msggroup_choose);
    }

    /**
     * 显示选择下拉弹窗
     */
    private void showReviewPopWindow() {
        View reviewpop = getLayoutInflater().inflate(R.layout.reviewpop, null);
        reviewPopWindow = new PopupWindow(reviewpop);
        reviewPopWindow.setWidth(400);
        reviewPopWindow.setHeight(LayoutParams.WRAP_CONTENT);/* 设置窗口高度 */
        /* 设置背景图片 */
        reviewPopWindow.setBackgroundDrawable(new BitmapDrawable());
        /* 设置点击窗口外边窗口消失 */
        reviewPopWindow.setOutsideTouchable(true);
        /**
         * tv_allreviewMsg全部评论消息，tv_showall评论回复消息，tv_showreview评论赞的消息
         */
        TextView tv_allreviewMsg, tv_showall, tv_showreview;
        tv_allreviewMsg = (TextView) reviewpop
                .findViewById(R.id.tv_allreviewMsg);
        tv_showall = (TextView) reviewpop.findViewById(R.id.tv_showall);
        tv_showreview = (TextView) reviewpop
                .findViewById(R.id.tv_showreview);
        tv_showall.setOnClickListener(this);
        tv_showreview.setOnClickListener(this);
        tv_allreviewMsg.setOnClickListener(this);

        /* 显示弹出窗口 */
        reviewPopWindow.showAsDropDown(iv_msgreview_review);

    }

    // 分页
    private void PageMore(int Type) {
        // PageIndex is shared by all three tabs; each list (Type 0 notices, 1 comments, 2 groups)
        // has its own PageCount, and the notices load their own next page.
        PageIndex += 1;
        // PageIndex goes up before the check. When there are no more pages it stays past
        // PageCount, so every later scroll to the end shows the toast again until a refresh resets
        // PageIndex to 1.
        if (PageIndex > PageCount[Type]) {
            MethodUtils.MyToast(this, "没有更多了...");
        } else if (Type == 0) {
            GetAllData(0, PageIndex);
        } else if (GetIndexType == 1) { // 全部
            GetAllData(1, PageIndex);
        } else if (GetIndexType == 2) {
            GetAllData(2, PageIndex);
        } else if (GetIndexType == 3) {
            GetDataList(1, PageIndex);
        } else if (GetIndexType == 4) {
            GetDataList(4, PageIndex);
        } else if (GetIndexType == 5) {
            GetDataList(2, PageIndex);
        } else if (GetIndexType == 6) {
            GetDataList(3, PageIndex);
        } else if (GetIndexType == 7) {
            GetDataList(5, PageIndex);
        }
    }

    /**
     * 获取消息列表
     *
     * @param Type      类型，1为评论回复，2为小组回复，3为回复的回复，4为评论赞，5为小组赞
     * @param PageIndex 第几页
     */
    private void GetDataList(final int Type, int PageIndex) {
        String url = AppConfig.msg_list;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("全部回复" + Type, s);
                try {
                    JSONObject jsrst = new JSONObject(s);
                    if (jsrst.getInt("code") == 0) {

                        PageCount[Type == 1 || Type == 4 ? 1 : 2] = jsrst.getJSONObject("result").getInt("pageCount");
                        JSONArray jsonArray = jsrst.getJSONObject("result").getJSONArray("rst");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonmsg = jsonArray.getJSONObject(j).getJSONObject("msg");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("stime", jsonArray.getJSONObject(j).getString("timeString"));
                            map.put("msgid", jsonArray.getJSONObject(j).getString("msgid"));
                            map.put("msgType", jsonArray.getJSONObject(j).getString("msgType"));
                            map.put("content", jsonmsg.getString("content"));
                            map.put("cid", jsonmsg.getString("cid"));
                            map.put("uid", jsonmsg.getString("uid"));
                            map.put("nickname", jsonmsg.getString("nickname"));
                            map.put("head_url", jsonmsg.getString("head_url"));
                            map.put("title", jsonmsg.getString("title"));
                            map.put("type", jsonmsg.getString("type"));
                            // An item is kept only when its msgType equals the requested Type. Any
                            // other item is dropped, so a page can add fewer rows than the server
                            // returned.
                            if (Type == Integer.parseInt(jsonArray.getJSONObject(j).getString("msgType"))) {
                                // 收到的回帖，回帖的回复，回帖的赞
                                if (Type == 1) {
                                    map.put("Type", "3");
                                    map.put("p_content", jsonmsg.getString("p_content"));
                                    map.put("aid", jsonmsg.getString("aid"));
                                    mDataListReview.add(map);
                                    msg_Reviews_Adapter.notifyDataSetChanged();
                                } else if (Type == 2) {// 收到的回帖
                                    map.put("Type", "5");
                                    map.put("bid", jsonmsg.getString("bid"));
                                    mDataListGroup.add(map);
                                    msg_Group_Adapter.notifyDataSetChanged();
                                } else if (Type == 3) {// 回帖的回复
                                    map.put("Type", "6");
                                    map.put("p_content", jsonmsg.getString("p_content"));
                                    map.put("bid", jsonmsg.getString("bid"));
                                    mDataListGroup.add(map);
                                    msg_Group_Adapter.notifyDataSetChanged();
                                } else if (Type == 4) {// 赞评论
                                    map.put("Type", "4");
                                    map.put("aid", jsonmsg.getString("aid"));
                                    mDataListReview.add(map);
                                    msg_Reviews_Adapter.notifyDataSetChanged();

                                    Log.i("评论的点赞", s);
                                } else if (Type == 5) {// 赞帖子
                                    map.put("Type", "7");
                                    map.put("bid", jsonmsg.getString("bid"));
                                    mDataListGroup.add(map);
                                    msg_Group_Adapter.notifyDataSetChanged();
                                    Log.i("帖子的点赞", s);
                                } else if (Type == 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject noticejson = jsonArray.getJSONObject(j).getJSONObject("msg");
                                        map.put("timeString", jsonArray.getJSONObject(j).getString("timeString"));
                                        map.put("content", noticejson.getString("content"));
                                        map.put("url", noticejson.getString("url"));
                                        map.put("page", String.valueOf(PageIndex));
                                        Log.i("系统消息", noticejson.getString("url"));
                                        mDataListNotice.add(map);
                                    }
                                    msg_Notice_Adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        MethodUtils.MyToast(Msg_Activity.this, "暂时还没有赞");
                        // Types 1 and 4 belong to the review tab. Types 2, 3 and 5 belong to the
                        // group tab, matching where the success branch adds their rows.
                        if (Type == 1 || Type == 4) {
                            mDataListReview.clear();
                            msg_Reviews_Adapter.notifyDataSetChanged();

                        } else if (Type == 2 || Type == 3 || Type == 5) {
                            mDataListGroup.clear();
                            msg_Group_Adapter.notifyDataSetChanged();
                        }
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                params.put("type", String.valueOf(Type));
                // PageIndex here is the method parameter captured when the request was made,
                // unlike GetAllData, which reads the shared field.
                params.put("page", String.valueOf(PageIndex));
                Log.i("请参数", "uid:" + MyApplication.getLocalStore().getUserData().getUid() + ",type:" + String.valueOf(Type) + ",page" + String.valueOf(PageIndex));
                return AppConfig.GetToken(params, AppConfig.msg_list, Msg_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 获取全部消息消息列表
     *
     * @param Type 0为系统消息，1为评论消息，2为小组评论
     */
    private void GetAllData(final int Type, int pageIndex) {
        String url = AppConfig.msg_all_list;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i("消息--------" + Type, response);
                    JSONObject jsrst = new JSONObject(response);
                    if (jsrst.getInt("code") == 0) {
                        PageCount[Type] = jsrst.getJSONObject("result").getInt("pageCount");
                        JSONArray jsonArray = jsrst.getJSONObject("result").getJSONArray("rst");

                        if (Type == 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject noticejson = jsonArray.getJSONObject(j).getJSONObject("msg");
                                HashMap<String, String> noticemap = new HashMap<String, String>();
                                noticemap.put("Type", "0");
                                // This second put replaces the "Type" key just set, so it ends as
                                // String.valueOf(Type), which is "0" in this branch anyway.
                                noticemap.put("Type", String.valueOf(Type));
                                noticemap.put("timeString", jsonArray.getJSONObject(j).getString("timeString"));
                                noticemap.put("content", noticejson.getString("content"));
                                noticemap.put("url", noticejson.getString("url"));
                                Log.i("系统消息", noticejson.getString("url"));
                                mDataListNotice.add(noticemap);
                            }
                            msg_Notice_Adapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("stime", jsonObject.getString("timeString"));
                                map.put("msgid", jsonObject.getString("msgid"));
                                map.put("msgType", jsonObject.getString("msgType"));
                                map.put("content", jsonObject.getJSONObject("msg").getString("content"));
                                map.put("cid", jsonObject.getJSONObject("msg").getString("cid"));
                                map.put("uid", jsonObject.getJSONObject("msg").getString("uid"));
                                map.put("nickname", jsonObject.getJSONObject("msg").getString("nickname"));
                                map.put("head_url", jsonObject.getJSONObject("msg").getString("head_url"));
                                map.put("title", jsonObject.getJSONObject("msg").getString("title"));
                                map.put("type", jsonObject.getJSONObject("msg").getString("type"));
                                // For group messages the post id comes from "bid" and is stored
                                // under "bid", which the group adapter reads.
                                if (Type == 2) {
                                    map.put("bid", jsonObject.getJSONObject("msg").getString("bid"));
                                } else {
                                    map.put("aid", jsonObject.getJSONObject("msg").getString("aid"));
                                }
                                map.put("content", jsonObject.getJSONObject("msg").getString("content"));
                                map.put("cid", jsonObject.getJSONObject("msg").getString("cid"));
                                // 收到的评论，收到的回复
                                if (Type == 1) {
                                    map.put("Type", "1");
                                    // Only msgType "1" carries "p_content". Other rows get an
                                    // empty string so the adapter always finds the key.
                                    if (jsonObject.getString("msgType").equals("1")) {
                                        map.put("p_content", jsonObject.getJSONObject("msg").getString("p_content"));
                                    } else {
                                        map.put("p_content", "");
                                    }
                                    mDataListReview.add(map);
                                    // The review adapter is null-checked here but dereferenced
                                    // without a check a few lines down, so a null adapter still
                                    // throws. That throw is caught and only printed.
                                    if (msg_Reviews_Adapter != null)
                                        msg_Reviews_Adapter.notifyDataSetChanged();
                                } else if (Type == 2) {
                                    // 收回收到的回帖
                                    map.put("Type", "2");
                                    mDataListGroup.add(map);
                                    msg_Group_Adapter.notifyDataSetChanged();
                                }
                            }

                            // This notifies once more after the loop. The per-item calls above
                            // have already notified for every row.
                            if (Type == 1) {
                                msg_Reviews_Adapter.notifyDataSetChanged();
                            } else if (Type == 2) {
                                msg_Group_Adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Msg_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", MyApplication.getLocalStore()
                        .getUserData().getUid());
                params.put("type", String.valueOf(Type));
                // This sends the field PageIndex, not the pageIndex argument, read when Volley
                // builds the body. The page sent is the value at send time, which can differ from
                // the value at the call.
                params.put("page", String.valueOf(PageIndex));
                return AppConfig.GetToken(params, AppConfig.msg_all_list, Msg_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 获取未读消息数
     */
    private void GetUnReadMsg() {
        String url = AppConfig.unread_msg;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("三种未读消息数", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        system_unread = result.getInt("system");
                        comment_unread = result.getInt("comment");
                        blog_unread = result.getInt("blog");
                        Log.i("未读数", system_unread + "--" + comment_unread + "--" + blog_unread);
                        // Badge text is set from the count. onClick later parses this text back
                        // with Integer.parseInt, so it must stay a plain number.
                        if (comment_unread > 0) {
                            notice_reviewnum.setVisibility(View.VISIBLE);
                            notice_reviewnum.setText("" + comment_unread);
                        }
                        if (blog_unread > 0) {
                            Log.i("ddjjdd----------", "" + blog_unread);
                            notice_groupnum.setVisibility(View.VISIBLE);
                            notice_groupnum.setText("" + blog_unread);
                        }
                        if (system_unread > 0) {
                            notice_noticenum.setVisibility(View.VISIBLE);
                            notice_noticenum.setText("" + system_unread);
                        }
                    }
                } catch (JSONException e) {
                    Log.i("json解析错误", e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                return AppConfig.GetToken(params, AppConfig.unread_msg, Msg_Activity.this);

            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 评论消息页
     */
    private void initPage1() {
        mPullToRefreshListView1 = (com.handmark.pulltorefresh.library.PullToRefreshListView) viewReview
                .findViewById(R.id.PullToRefreshListView);
        mPullToRefreshListView1
                .setBackgroundResource(R.drawable.tab_bar_shadown);
        mPullToRefreshListView1.setMode(Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView1
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        new FinishRefresh(mPullToRefreshListView1).execute();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // The refresh clears the review list but dispatches on the shared
                        // GetIndexType. If a group filter was chosen last, the reload fills the
                        // group list while this one stays empty.
                        mDataListReview.clear();
                        PageIndex = 1;
                        if (GetIndexType == 1) { // 全部
                            GetAllData(1, PageIndex);
                        } else if (GetIndexType == 2) {
                            GetAllData(2, PageIndex);
                        } else if (GetIndexType == 3) {
                            GetDataList(1, PageIndex);
                        } else if (GetIndexType == 4) {
                            GetDataList(4, PageIndex);
                        } else if (GetIndexType == 5) {
                            GetDataList(2, PageIndex);
                        } else if (GetIndexType == 6) {
                            GetDataList(3, PageIndex);
                        } else if (GetIndexType == 7) {
                            GetDataList(5, PageIndex);
                        }
                    }
                });
        // 上拉监听
        mPullToRefreshListView1
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        PageMore(1);
                    }
                });

        // Only this page keeps its list view in a field; the other two use a local variable.
        ReviewListView = mPullToRefreshListView1.getRefreshableView();
        registerForContextMenu(ReviewListView);
        // The lists and adapters are created here, not in onCreate. Any use of mDataList* or the
        // adapters before InitViewPager runs throws, which is why the broadcast receiver checks
        // for null.
        mDataListReview = new ArrayList<HashMap<String, String>>();
        msg_Reviews_Adapter = new Msg_Reviews_Adapter(Msg_Activity.this, mDataListReview, 1);
        ReviewListView.setAdapter(msg_Reviews_Adapter);
        PageIndex = 1;
        GetIndexType = 1;
        GetAllData(1, PageIndex);
    }

    /**
     * 新帖子和补帖的消息，根据类型判断
     */

    private void initPage2() {
        mPullToRefreshListView2 = (com.handmark.pulltorefresh.library.PullToRefreshListView) viewGroup
                .findViewById(R.id.PullToRefreshListView);
        mPullToRefreshListView2
                .setBackgroundResource(R.drawable.tab_bar_shadown);
        mPullToRefreshListView2.setMode(Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView2
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        new FinishRefresh(mPullToRefreshListView2).execute();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        PageIndex = 1;
                        // The same shared dispatch as the review tab. The group list is cleared,
                        // but a review GetIndexType sends the data to the review list.
                        mDataListGroup.clear();
                        if (GetIndexType == 1) { // 全部
                            GetAllData(1, PageIndex);
                        } else if (GetIndexType == 2) {
                            GetAllData(2, PageIndex);
                        } else if (GetIndexType == 3) {
                            GetDataList(1, PageIndex);
                        } else if (GetIndexType == 4) {
                            GetDataList(4, PageIndex);
                        } else if (GetIndexType == 5) {
                            GetDataList(2, PageIndex);
                        } else if (GetIndexType == 6) {
                            GetDataList(3, PageIndex);
                        } else if (GetIndexType == 7) {
                            GetDataList(5, PageIndex);
                        }
                    }
                });

        // 上拉监听
        mPullToRefreshListView2
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        PageMore(2);
                    }
                });
        ListView GroupListView = mPullToRefreshListView2.getRefreshableView();
        registerForContextMenu(GroupListView);
        mDataListGroup = new ArrayList<HashMap<String, String>>();
        msg_Group_Adapter = new Msg_Reviews_Adapter(Msg_Activity.this, mDataListGroup, 2);
        GroupListView.setAdapter(msg_Group_Adapter);
        // This reuses PageIndex as initPage1 left it. It is 1 unless a reply has changed it since.
        GetAllData(2, PageIndex);
    }

    /**
     * 系统消息
     */
    private void initPage3() {
        mPullToRefreshListView3 = (com.handmark.pulltorefresh.library.PullToRefreshListView) viewNotice
                .findViewById(R.id.PullToRefreshListView);
        mPullToRefreshListView3
                .setBackgroundResource(R.drawable.tab_bar_shadown);
        mPullToRefreshListView3.setMode(Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView3
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        new FinishRefresh(mPullToRefreshListView3).execute();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        mDataListNotice.clear();
                        PageIndex = 1;
                        // The refresh sets GetIndexType to 0, which matches none of the branches
                        // below, and reloads the notices itself.
                        GetIndexType = 0;
                        GetAllData(0, PageIndex);
                        if (GetIndexType == 1) { // 全部
                            GetAllData(1, PageIndex);
                        } else if (GetIndexType == 2) {
                            GetAllData(2, PageIndex);
                        } else if (GetIndexType == 3) {
                            GetDataList(1, PageIndex);
                        } else if (GetIndexType == 4) {
                            GetDataList(4, PageIndex);
                        } else if (GetIndexType == 5) {
                            GetDataList(2, PageIndex);
                        } else if (GetIndexType == 6) {
                            GetDataList(3, PageIndex);
                        } else if (GetIndexType == 7) {
                            GetDataList(5, PageIndex);
                        }
                    }
                });

        // 上拉监听
        mPullToRefreshListView3
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        PageMore(0);
                    }
                });

        // 系统消息详情
        mPullToRefreshListView3
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The list view has a header row from the pull-to-refresh wrapper, so the
                        // click position is one ahead of the data index. Position 1 maps to
                        // mDataListNotice.get(0). An item with an empty "url" does not open a
                        // detail screen.
                        if (!mDataListNotice.get(position - 1).get("url").equals("")) {
                            Intent intent = new Intent();
                            intent.putExtra("Url", mDataListNotice.get(position - 1).get("url"));
                            intent.setClass(Msg_Activity.this, Msg_Notice_Detail_Activity.class);
                            startActivity(intent);
                        }
                    }
                });
        ListView NoticeListView = mPullToRefreshListView3.getRefreshableView();
        registerForContextMenu(NoticeListView);
        mDataListNotice = new ArrayList<HashMap<String, String>>();
        msg_Notice_Adapter = new Msg_Notice_Adapter(Msg_Activity.this,
                mDataListNotice);
        NoticeListView.setAdapter(msg_Notice_Adapter);
        PageIndex = 1;
        GetAllData(0, PageIndex);
    }

    /**
     * 重置所有文本的选中状态
     */

    @SuppressWarnings("deprecation")
    private void InitTextViewBg() {
        review.setTextColor(getResources().getColor(R.color.groupreviewscount));
        group.setTextColor(getResources().getColor(R.color.groupreviewscount));
        notice.setTextColor(getResources().getColor(R.color.groupreviewscount));
    }

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.RefushNotice");
        // The receiver is registered in onStart but removed only in onDestroy. If onStart runs
        // again after onStop, registerReceiver is called twice for the same receiver.
        registerReceiver(broadcastReceiver, intentFilter);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        eventBus.unregister(this);
        super.onDestroy();
    }

    private long exitTime = 0;

    /**
     * Back press needs two presses within 2000 ms to quit; the first press only shows a toast and
     * records the time. A held key repeats with getRepeatCount() above 0 and is ignored, so
     * holding Back never counts as the second press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // exitTime starts at 0, so the first Back press always gives a gap far above 2000 ms
            // and shows the toast instead of exiting.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                MethodUtils.MyToast(Msg_Activity.this, "再按一次退出软件");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                // After finish(), System.exit(0) ends the whole process, not only this screen.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
