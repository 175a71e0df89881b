/*
 * Shows a paged, pull-to-refresh list of articles for one game, or a "精选" feed when gid is "0". It
 * also offers a popup list of the user's games and a horizontal bar of column tabs. onCreate runs
 * InitViews, then initPop, then initview. InitViews reads gid, creates the Volley queue and
 * requests the game list; that response later builds the tabs. initview sets up the list and loads
 * page 1. GetData picks its endpoint from gid and fills articleList. gid, TypeID, PageIndex and
 * LoadingMore are shared by the tabs, the popup, the refresh and load-more paths, and the two
 * broadcast receivers.
 */
package com.talvanix.youqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.HomeOneAdapter;
import com.talvanix.adapter.My_Game_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.ClickEvent;
import com.talvanix.models.Constants;
import com.talvanix.models.Home_ArticleModel;
import com.talvanix.models.Home_Images;
import com.talvanix.models.NewsClassify;
import com.talvanix.view.ColumnHorizontalScrollView;
import com.talvanix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTwo_Activity extends FragmentActivity{
    static final int MENU_DEMO = 3;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_SET_MODE = 2;
    private PopupWindow popupWindow;
    private ImageView arrowchose;
    /**
     * Set in onCreate to the instance being created, so other code can reach the running screen
     * through the class.
     */
    public static HomeTwo_Activity HomeTwo_ActivityThis;
    private RequestQueue mQueue;
    LinearLayout home2ContainerLayout;
    /**
     * Game entries as maps with "gid" and "name" keys, shared with my_Game_Adapter. After a
     * successful GetMyGame the first entry is the "精选" entry with gid "0".
     */
    private ArrayList<HashMap<String, String>> MyGame_List;
    private ListViewForScrollView id_My_Game_List;
    private LinearLayout selectmygame, mygame, gosearch, popalpha;
    private TextView id_title;
    private My_Game_Adapter my_Game_Adapter;
    private View inflate;
    public ImageView shade_left, shade_right;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    private RelativeLayout rl_column;
    /**
     * Replaced by Constants.getData() in initColumnData; initTabColumn makes one tab per element,
     * in this order.
     */
    private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
    /**
     * 当前选中的栏目
     */
    private int columnSelectIndex = 0;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth = 0;
    /**
     * Item宽度
     */
    private int mItemWidth = 0;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The current game id. It is overwritten from the launching intent in InitViews and by taps in
     * the game popup. The value "0" selects the 精选 feed in GetData and its getParams.
     */
    private String gid = "";
    /**
     * Index of the column tab tapped last, sent as the "type" parameter for game feeds. It starts
     * at 0, matching columnSelectIndex.
     */
    private int TypeID = 0;
    private LinearLayout id_type;
    private TextView id_topline;
    /**
     * Reassigned for every parsed article, so each model receives its own list of "o_image" URLs.
     */
    ArrayList<String> imagesList;

    @Override
    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout must be set before any findViewById. InitViews must run before
        // initPop, which uses the inflated popup view and its game list. initview comes last
        // because its first GetData changes the visibility of views that InitViews looked up.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home2_activity);
        // Delivers ClickEvent posts to onEvent until onDestroy unregisters this instance.
        EventBus.getDefault().register(this);
        HomeTwo_ActivityThis = this;
        mScreenWidth =MethodUtils.getWindowsWidth(this);
        // One sixth of the screen width; a 1080-pixel-wide screen gives 180.
        mItemWidth = mScreenWidth / 6;
        InitViews();
        initPop();
        initview();
        // Registered once, here, and unregistered in onDestroy, so the screen also hears the
        // broadcasts while another covers it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.RefushMyGame");
        registerReceiver(broadcastReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("action.RefushIndex");
        registerReceiver(broadcastReceiver1, filter1);
    }

    /**
     * Reacts only to the message "点击了home页": it puts the list into its refreshing state and jumps
     * to the first row. Any other message is ignored.
     */
    @Subscribe
    public void onEvent(ClickEvent event){
        if(event.getMsg().equals("点击了home页")){
            mPullRefreshListView.setRefreshing(true);
            ListView actualListView = mPullRefreshListView.getRefreshableView();
            actualListView.setSelection(0);
        }
    }

    private PullToRefreshListView mPullRefreshListView;
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
    private HomeOneAdapter articleAdapter;
    private ArrayList<Home_ArticleModel> articleList;
    private int PageCount = 1;
    /**
     * 1-based page number sent as the "page" parameter. It is reset to 1 by refresh, tab change,
     * game change and RefreshData, raised by HomeLoadMore, and lowered again when that page fails
     * or comes back empty.
     */
    public int PageIndex = 1;
    // True while a load-more page is on its way.
    private boolean LoadingMore = false;

    /**
     * Wires the article list. articleList and its adapter are created after the listeners are
     * attached but before the first GetData(0), which needs both to exist when the response
     * arrives.
     */
    private void initview() {
        id_topline = (TextView) findViewById(R.id.id_topline);
        id_type = (LinearLayout) findViewById(R.id.id_type);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);

        // Only pulling down from the top triggers a refresh. Further pages come from the
        // last-item-visible listener instead.
        mPullRefreshListView.setMode(Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied before the reload because a Type 0 response inserts its rows
                // at the head of articleList; leftover rows would stay below the new ones.
                articleList.clear();
                articleAdapter.notifyDataSetChanged();
                PageIndex = 1;
                GetData(0);
                // Formats the current time as an abbreviated date and time, shown as the header's
                // last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                new FinishRefresh(mPullRefreshListView).execute();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts the pull-to-refresh header as row 0, so position is one
                // more than the index in articleList. Tapping the first article gives position 1,
                // which is index 0.
                Home_ArticleModel model = articleList.get(position - 1);
                Intent intent = new Intent(); // 构建Intent实例
                intent.setClass(HomeTwo_Activity.this, News_Details_Activity.class); // 通过Intent实例指定跳转的目标Activity类
                // The details screen gets the article's aid and its list of "o_image" URLs. The
                // loop below only logs the "z_image" URLs.
                intent.putExtra("aid", model.getAid());
                intent.putStringArrayListExtra("imageList", articleList.get(position - 1).getImages());
                Log.i("传递图片数量",articleList.get(position - 1).getImageArray().size()+"---"+model.getAid());
                for(int i=0;i<articleList.get(position - 1).getImageArray().size();i++){
                    Log.i("图片地址URL",articleList.get(position - 1).getImageArray().get(i).getZ_image());
                }
                startActivity(intent); // 执行

            }
        });


        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible, the next page is asked for, unless one
                // is still loading.
                HomeLoadMore();
            }
        });


        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        articleList = new ArrayList<Home_ArticleModel>();
        articleAdapter = new HomeOneAdapter(this, R.layout.home_article_item, articleList);

        actualListView.setAdapter(articleAdapter);
        // First load for the gid taken from the intent, with PageIndex still at 1.
        GetData(0);

    }

    /**
     * Handles "action.RefushMyGame". The list is cleared first because GetMyGame appends to it,
     * including a new 精选 entry. Its response also rebuilds the column tabs.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MyGame_List.clear();
            GetMyGame();
        }
    };

    /**
     * Handles "action.RefushIndex". The "position" extra holds an article aid, not a row index.
     * Each article whose aid matches gets its comment count raised by one, for example "7" becomes
     * "8", and the list is redrawn.
     */
    private BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                if (intent.getStringExtra("position") != null && articleAdapter != null && articleList != null){
                    for(int i=0;i< articleList.size();i++){
                        Home_ArticleModel articleModel = articleList.get(i);
                        if(articleModel.getAid().equals(intent.getStringExtra("position"))){
                            // The count is stored as a string. Text that is not an integer makes
                            // Integer.valueOf throw NumberFormatException, which nothing here
                            // catches.
                            int commentCount = Integer.valueOf(articleModel.getComment());
                            articleModel.setComment(""+(commentCount+1));
                            if(articleAdapter != null){
                                articleAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
            }else {
                articleList.clear();
                PageIndex = 1;
                GetData(0);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Reverses the three registrations made in onCreate. Both receivers are registered there
        // unconditionally, so both unregister calls have something to remove.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver1);
        super.onDestroy();
    }

    /**
     * Type 0 loads a first page into the head of articleList. Type 1 appends the page after the
     * existing rows and ends a load-more. The gid check below picks the endpoint and toggles the
     * column bar before the POST is queued. The response is parsed on the main thread by Volley's
     * listener.
     */
    private void GetData(final int Type) {
        String url = "";
        // gid "0" stands for the "精选" entry that GetMyGame adds at the top of the game list. Only
        // that entry hides the column bar and shows the top line; a game shows them the other way.
        if (gid.equals("0")) {
            url = AppConfig.HomeArticle;
            id_type.setVisibility(View.GONE);
            rl_column.setVisibility(View.GONE);
            mColumnHorizontalScrollView.setVisibility(View.GONE);
            id_topline.setVisibility(View.VISIBLE);
            mRadioGroup_content.setVisibility(View.GONE);
        } else {
            url = AppConfig.article_list;
            id_type.setVisibility(View.VISIBLE);
            rl_column.setVisibility(View.VISIBLE);
            mColumnHorizontalScrollView.setVisibility(View.VISIBLE);
            id_topline.setVisibility(View.GONE);
            mRadioGroup_content.setVisibility(View.VISIBLE);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // LoadingMore is cleared before parsing, so a malformed response caught below
                // cannot block later load-more calls.
                if (Type == 1) {
                    LoadingMore = false;
                }
                try {
                    Log.e("---------", response);
                    JSONObject object = new JSONObject(response);
                    // A code of 0 means success. Any other code shows the server's message as a
                    // bottom toast, and nothing is added. A missing "code" or "message" key throws
                    // JSONException, which is caught below.
                    int code = object.getInt("code");
                    String message = object.getString("message");
                    if (code == 0) {

                        JSONArray array = null;
                        // The two endpoints answer in different shapes: a flat "result" array when
                        // gid is "0" or empty, and otherwise a "result" object holding an "rst"
                        // array.
                        if (gid.equals("0") || gid.equals("")) {
                            array = object.getJSONArray("result");
                        } else {
                            array = object.getJSONObject("result").getJSONArray("rst");
                        }
                        if(array.length() > 0){
                            for (int i = 0; i < array.length(); i++) {
                                Home_ArticleModel model = new Home_ArticleModel();
                                JSONObject oarticle = new JSONObject(String.valueOf(array.get(i)));
                                model.setAid(oarticle.getString("aid"));
                                model.setGid(oarticle.getString("gid"));
                                model.setTitle(oarticle.getString("title"));
                                model.setSummary(oarticle.getString("summary"));
                                model.setSource(oarticle.getString("source"));
                                model.setAuthor(oarticle.getString("author"));
                                // ctime is not read from the server. It is the device's current
                                // time in whole seconds, milliseconds divided by 1000.
                                model.setCtime(System.currentTimeMillis() / 1000 + "");
                                model.setComment(oarticle.getString("comment"));
                                model.setIs_top(oarticle.getString("is_top"));
                                model.setI_show_tpl(oarticle.getString("i_show_tpl"));
                                model.setPic_num(oarticle.getString("pic_num"));
                                model.setI_type(oarticle.getString("i_type"));
                                ArrayList<Home_Images> arrayImages = new ArrayList<Home_Images>();
                                // Every article must carry an "images" array whose entries have
                                // "o_image" and "z_image". A missing key throws, ending the loop.
                                // Rows added so far stay in articleList, but the adapter is not
                                // notified and the refresh indicator is not stopped.
                                JSONArray arrayArticlePic = oarticle.getJSONArray("images");
                                imagesList = new ArrayList<String>();
                                for (int j = 0; j < arrayArticlePic.length(); j++) {
                                    imagesList.add(arrayArticlePic.getJSONObject(j).getString("o_image"));
                                }
                                model.setImages(imagesList);
                                if (arrayArticlePic.length() > 0) {
                                    for (int j = 0; j < arrayArticlePic.length(); j++) {
                                        JSONObject objimg = new JSONObject(String.valueOf(arrayArticlePic.get(j)));
                                        Home_Images home_Images = new Home_Images();
                                        home_Images.setO_image(objimg.getString("o_image"));
                                        home_Images.setZ_image(objimg.getString("z_image"));
                                        arrayImages.add(home_Images);
                                    }
                                }

                                model.setImageArray(arrayImages);
                                if (Type == 0) {
                                    // Type 0 (refresh, tab change, game change) puts the rows at
                                    // the head of the list, in server order. Type 1 (load more)
                                    // appends them.
                                    articleList.add(i, model);
                                } else {
                                    articleList.add(model);
                                }
                            }
                            // These run only for a non-empty page, so the refresh header and
                            // loading dialog are ended only when rows arrived.
                            articleAdapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                            MethodUtils.loadingDialogDismiss();
                        } else if (Type == 1) {
                            // No such page: the next load-more asks for it again.
                            PageIndex -= 1;
                        }



                    } else {
                        MethodUtils.MyToastBottom(HomeTwo_Activity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A failed load-more page is asked for again next time.
                if (Type == 1) {
                    LoadingMore = false;
                    PageIndex -= 1;
                }
                // Shown for every failed request, whether it was a first page or a load-more.
                MethodUtils.MyToast(HomeTwo_Activity.this, "请求失败，请检查网络状态后重试！");

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // getParams runs when the queue sends the request, not when GetData is called. It
                // reads the PageIndex, gid and TypeID (the column tapped last) in effect at that
                // moment.
                params.put("page", String.valueOf(PageIndex));
                params.put("gid", gid);
                Map<String, String> Token;
                // Game feeds also send the column index as "type". Both branches return whatever
                // map AppConfig.GetToken builds from the parameters and the endpoint used in
                // GetData.
                if (!gid.equals("0")) {
                    params.put("type", String.valueOf(TypeID));
                    Token = AppConfig.GetToken(params, AppConfig.article_list,HomeTwo_Activity.this);
                } else {
                    Token = AppConfig.GetToken(params, AppConfig.HomeArticle,HomeTwo_Activity.this);
                }
                return Token;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 初始化控件
     */
    private void InitViews() {
        // gid must be read before the game adapter is built and before any response compares
        // against it.
        gid = getIntent().getStringExtra("gid");
        // One queue per screen, used by both GetData and GetMyGame.
        mQueue = Volley.newRequestQueue(this); // 创建一个请求队列
        MyGame_List = new ArrayList<HashMap<String, String>>();
        id_title = (TextView) findViewById(R.id.id_title);
        // Popup content inflated without a parent. Its game list is found here, and its backdrop
        // and "mygame" views are found in initPop.
        inflate = LayoutInflater.from(this).inflate(R.layout.my_game_chose, null);
        id_My_Game_List = (ListViewForScrollView) inflate.findViewById(R.id.id_My_Game_List);
        // The adapter receives the starting gid and the title view along with the shared game
        // list.
        my_Game_Adapter = new My_Game_Adapter(this, MyGame_List, gid, id_title);
        id_My_Game_List.setAdapter(my_Game_Adapter);
        // This is fetched in InitViews. The response later builds the column tabs through
        // setChannelView.
        GetMyGame();

        // PopupWindow
        selectmygame = (LinearLayout) findViewById(R.id.selectmygame);
        selectmygame.setOnClickListener(onClickListener);
        home2ContainerLayout = (LinearLayout) findViewById(R.id.homecontainer);

        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        gosearch = (LinearLayout) findViewById(R.id.gosearch);
        gosearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(); // 构建Intent实例
                intent.setClass(HomeTwo_Activity.this, Search_Activity.class); // 通过Intent实例指定跳转的目标Activity类
                startActivity(intent); // 执行
            }
        });

        arrowchose = (ImageView) findViewById(R.id.arrowchose);

    }

    /**
     * Requests the user's games. On code 0 it adds the 精选 entry first, then each game, and sets
     * the title to the game whose gid equals the current one. It then redraws the popup list and
     * rebuilds the column tabs. Entries are appended, so callers that refetch clear MyGame_List
     * first. A failed request only shows a toast.
     */
    private void GetMyGame() {
        String url = AppConfig.My_GameList;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        HashMap<String, String> maptop = new HashMap<String, String>();
                        maptop.put("gid", "0");
                        maptop.put("name", "精选");
                        MyGame_List.add(maptop);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("gid", jsObject.getString("gid"));
                            map.put("name", jsObject.getString("name"));
                            if (gid.equals(jsObject.getString("gid"))) {
                                id_title.setText(jsObject.getString("name"));
                            }

                            MyGame_List.add(map);
                        }
                        my_Game_Adapter.notifyDataSetChanged();
                        setChannelView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(HomeTwo_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The uid is sent only for a logged-in user; otherwise the parameters are empty
                // before GetToken.
                if (MyApplication.getLocalStore().getLogin()) {
                    params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                }
                return AppConfig.GetToken(params, AppConfig.My_GameList, HomeTwo_Activity.this);
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Shared by three views. selectmygame toggles the popup. mygame opens the favourites screen
     * and closes the popup. popalpha, the dimmed backdrop, just closes it.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectmygame:
                    if (popupWindow.isShowing()) {
                        HidePop();
                    } else {
                        ShowPop();
                    }
                    break;
                case R.id.mygame:
                    Intent intent = new Intent();
                    intent.setClass(HomeTwo_Activity.this, Game_FavList_Activity.class);
                    startActivity(intent);
                    // Dismissing also runs the popup's OnDismissListener, which sets the same
                    // arrow image again.
                    popupWindow.dismiss();
                    arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
                    break;
                case R.id.popalpha:
                    popupWindow.dismiss();
                    arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
                    break;
            }
        }
    };

    /**
     * Safe to call before initPop has built the popup, thanks to the null check; it then does
     * nothing.
     */
    private void HidePop() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            arrowchose.setImageResource(R.drawable.choose);
        }
    }

    /**
     * Drops the popup below the header container and flips the arrow to point up.
     */
    private void ShowPop() {
        popupWindow.showAsDropDown(findViewById(R.id.homecontainer));
        arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose_up));
    }

    /**
     * Needs InitViews to have run, since it uses the inflated popup view and its game list. A
     * tapped game sets gid from the row text view's tag and the title from its text. It then
     * empties the articles and reloads page 1 for that game before closing the popup.
     */
    private void initPop() {
        id_My_Game_List.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView id_itemText = (TextView) view.findViewById(R.id.id_itemText);
                gid = id_itemText.getTag().toString();
                id_title.setText(id_itemText.getText().toString());
                articleList.clear();
                articleAdapter.notifyDataSetChanged();
                RefreshData();
                HidePop();
            }
        });
        popalpha = (LinearLayout) inflate.findViewById(R.id.popalpha);
        // Alpha 180 of 255 leaves the backdrop about 71% opaque.
        popalpha.getBackground().setAlpha(180);
        popalpha.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mygame = (LinearLayout) inflate.findViewById(R.id.mygame);
        mygame.setOnClickListener(onClickListener);
        // Focus plus a non-null background let the back key and taps outside the content dismiss
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // The entrance animation is started once here, on the content view, rather than each time
        // ShowPop runs.
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, 0));
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
            }
        });

    }

    /**
     * Reloads page 1 as Type 0. Callers clear articleList beforehand, because Type 0 inserts the
     * new rows at the head of the list.
     */
    public void RefreshData() {
        PageIndex = 1;
        GetData(0);
        Log.i("hah-------", "刷新");
    }

    public void HomeLoadMore() {
        // One page at a time: a call while a page is still loading is ignored. PageIndex goes up
        // before the request; a failed or empty page takes it back down.
        if (LoadingMore) {
            return;
        }
        LoadingMore = true;
        // From page 1, a load-more sets PageIndex to 2 and requests page 2. If that fails or comes
        // back empty, PageIndex goes back to 1.
        PageIndex += 1;
        GetData(1);
    }

    /**
     * Called after every successful game-list response, so the tabs are rebuilt each time.
     */
    private void setChannelView() {
        initColumnData();
        initTabColumn();
    }

    /**
     * 获取Column栏目 数据
     */
    private void initColumnData() {
        newsClassify = Constants.getData();
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
        // Old tabs are removed first, so rebuilding after another game-list response does not
        // double the bar.
        mRadioGroup_content.removeAllViews();
        int count = newsClassify.size();
        mColumnHorizontalScrollView.setParam(HomeTwo_Activity.this, mScreenWidth, mRadioGroup_content, shade_left,
                shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = 50;
            TextView columnTextView = new TextView(HomeTwo_Activity.this);
            columnTextView.setTextAppearance(HomeTwo_Activity.this, R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setLayoutParams(params);
            // The view id equals the index, so tab i maps to TypeID i.
            columnTextView.setId(i);
            columnTextView.setText(newsClassify.get(i).getTitle());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));

            // columnSelectIndex carries the selection across rebuilds of the bar.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked tab is found by identity; its index becomes TypeID. Tapping the
                    // third tab sets TypeID to 2, so the next request sends "type" "2". Only one
                    // child matches, so RefreshData runs once per tap.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            selectTab(i);
                            TypeID = i;
                            articleList.clear();
                            articleAdapter.notifyDataSetChanged();
                            RefreshData();
                        }
                    }
                }
            });

            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * Records the selection and scrolls the bar so the chosen tab sits at the screen's centre:
     * scrollX = left + width/2 - screenWidth/2. A tab at left 900 and 120 wide on a 1080-pixel
     * screen gives 900 + 60 - 540 = 420.
     */
    private void selectTab(int tab_position) {
        columnSelectIndex = tab_position;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            // This reads the child at tab_position, not at i, so each pass computes the same offset
            // and scrolls to the same place.
            View checkView = mRadioGroup_content.getChildAt(tab_position);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            // Every tab is deselected except the one at tab_position.
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_position) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * When the last "press again" hint was shown, in milliseconds. It starts at 0, so the first
     * back press always shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes an open popup before the key is handled further.
        if (popupWindow != null && popupWindow.isShowing()) {
            HidePop();
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back presses less than 2000 ms apart finish the screen and end the process. Pressing
            // at t and again at t+1500 exits; pressing again at t+2500 only shows the hint once
            // more and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                MethodUtils.MyToast(this, "再按一次退出软件");
                exitTime = System.currentTimeMillis();
                return true;
            }
            finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
