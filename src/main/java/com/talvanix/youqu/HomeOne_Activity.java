/*
 * Shows the home feed of articles in a pull-to-refresh list, loaded page by page from a POST
 * endpoint and filtered by a game id (gid), with a popup list of games above it. GetData parses
 * each response into articleList and imageList. These two lists are appended in step, so one index
 * refers to the same article in both, and they back the adapter and item clicks. A pull, the
 * "home" ClickEvent, a game pick while logged out or the "action.RefushMyGame" broadcast each set
 * PageIndex to 1, empty both lists and reload. Reaching the last row requests the next page
 * through HomeLoadMore. GetMyGame fills the popup's game list.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.HomeOneAdapter;
import com.talvanix.adapter.My_Game_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.config.SysApplication;
import com.talvanix.models.ClickEvent;
import com.talvanix.models.Home_ArticleModel;
import com.talvanix.models.Home_Images;
import com.talvanix.models.UserLocalStore;
import com.talvanix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/*
*
*这个是游趣主界面的整体架构
*
*
* */
public class HomeOne_Activity extends Activity {

    private PullToRefreshListView mPullRefreshListView;
    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_SET_MODE = 2;
    static final int MENU_DEMO = 3;
    private HomeOneAdapter articleAdapter;
    private ArrayList<Home_ArticleModel> articleList;   //所有帖子列表
    /**
     * The adapter never reads this list; item clicks do, sending entry i to the details screen for
     * articleList entry i.
     */
    private ArrayList<ArrayList> imageList;             //所有帖子列表中的对应图片
    /**
     * GetData replaces this with a new list for each parsed article, so between calls it holds
     * only the last article's addresses.
     */
    ArrayList<String> oImageList;
    private RequestQueue mQueue;
    private LinearLayout gosearch;
    /**
     * Content view of the game popup, inflated once from my_game_chose. It holds the game list,
     * the dimmed backdrop popalpha and the mygame row.
     */
    private View inflate;
    private ListViewForScrollView id_My_Game_List;
    private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
    /**
     * Rows with keys "gid" and "name", shared by reference with my_Game_Adapter. GetMyGame only
     * appends, so each caller empties it first. Row 0 is always the fixed gid "0" entry.
     */
    private ArrayList<HashMap<String, String>> MyGame_List;


    private My_Game_Adapter my_Game_Adapter;

    private  PopupWindow popupWindow;
    private  ImageView arrowchose;
    private  LinearLayout popalpha;
    private  LinearLayout selectmygame;
    private  LinearLayout mygame;

    private int PageCount = 1;
    /**
     * 1-based page sent as "page". Each fresh load resets it to 1 and HomeLoadMore adds one. A
     * failed or empty load-more page takes it back down, for example 4 → 3.
     */
    public int PageIndex =1;
    // True while a load-more page is on its way.
    private boolean LoadingMore = false;
    /**
     * Game filter sent with every article request; "0" unless the launching intent carries a "gid"
     * extra. GetMyGame also uses it to pick the title text.
     */
    private String gid = "0";
    private  TextView id_title;

    /**
     * Both statics are overwritten by each onCreate, so they point at the most recently created
     * instance.
     */
    public  static UserLocalStore userLocalStore;
    public static   HomeOne_Activity homeOne_ActivityThis;
    @Override
    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
        setContentView(R.layout.home1_activity);
        userLocalStore=new UserLocalStore(this);
        EventBus.getDefault().register(this);
        homeOne_ActivityThis=this;
        if (getIntent().getStringExtra("gid")!=null){
            gid=getIntent().getStringExtra("gid");
        }
        // InitView must run before registerReceiver: the RefushMyGame branch of broadcastReceiver
        // uses articleList, imageList, articleAdapter and MyGame_List with no null checks.
        InitView();
        IntentFilter intentFilter=new IntentFilter();
        // "action.RefushIndex" bumps one article's comment count; "action.RefushMyGame" (games
        // saved) triggers a full reload, as handled in broadcastReceiver. Registered once, here,
        // and unregistered in onDestroy, so the screen also hears them while another covers it.
        intentFilter.addAction("action.RefushIndex");
        intentFilter.addAction("action.RefushMyGame");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("哈哈哈----","hshhhhdhd");
    }

    @Subscribe
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ClickEvent event){
        // Only this exact message is acted on. With true, the pull-to-refresh library shows the
        // header and calls the refresh listener, so page one is reloaded as if pulled.
        if(event.getMsg().equals("点击了home页")){
            mPullRefreshListView.setRefreshing(true);  // true代表在加载后执行刷新动作

            ListView listView = mPullRefreshListView.getRefreshableView();
            // Jumps the list back to its first row.
            listView.setSelection(0);
        }
    }

    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than RefushMyGame, in practice RefushIndex, takes the comment-count
            // path.
            if(!"action.RefushMyGame".equals(intent.getAction())){
                if (intent.getStringExtra("position")!=null) {
                    if (articleAdapter!=null&&articleList!=null){
                        for (int i = 0; i < articleList.size(); i++) {
                            Home_ArticleModel articleModel = articleList.get(i);
                            // The "position" extra holds an article aid, not a list index. Every
                            // row with that aid is bumped, because the loop has no break; for
                            // example, comment "12" becomes "13".
                            if (articleModel.getAid().equals(intent.getStringExtra("position"))) {
                                int commentCount = Integer.valueOf(articleModel.getComment());
                                articleModel.setComment((commentCount + 1) + "");
                                if (articleAdapter!=null){
                                    articleAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }else {
                // The lists are emptied and the adapter notified before GetData, so old rows are
                // not shown during the request. MyGame_List is cleared before GetMyGame because
                // that method appends.
                PageIndex=1;
                articleList.clear();
                imageList.clear();
                articleAdapter.notifyDataSetChanged();
                GetData(0);
                MyGame_List.clear();
                GetMyGame();
            }
        }
    };

    /**
     * POSTs to My_GameList and appends the fixed "精选" row plus, when logged in, one row per
     * returned game. If a returned gid equals the current gid, that game's name becomes the title.
     */
    private void GetMyGame() {
        final String url = AppConfig.My_GameList;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() { // 获取到网络访问得到的内容使用Response监听
                    @Override
                    public void onResponse(String response) {
                        try{
                            Log.e("----------",response);
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");// 外层的JSON分为code 和 result
                            // On any non-zero code nothing is appended, and the list keeps
                            // whatever it had.
                            if (code == 0)
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                HashMap<String,String>maptop=new HashMap<String, String>();
                                maptop.put("gid","0");
                                maptop.put("name","精选");
                                MyGame_List.add(maptop);
                                // The login check is made again here, so games from a response are
                                // shown only if the user is still logged in when it arrives.
                                if (MyApplication.getLocalStore().getLogin()){
                                    int len =  jsonArray.length();
                                    for(int i = 0; i < len; i++){
                                        JSONObject jsObject = jsonArray.getJSONObject(i);
                                        HashMap<String,String>map=new HashMap<String, String>();
                                        map.put("gid",jsObject.getString("gid"));
                                        map.put("name",jsObject.getString("name"));

                                        if (gid.equals(jsObject.getString("gid"))){
                                            id_title.setText(jsObject.getString("name"));
                                        }
                                        MyGame_List.add(map);
                                    }
                                }
                                my_Game_Adapter.notifyDataSetChanged();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                MethodUtils.MyToast(HomeOne_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                if (MyApplication.getLocalStore().getLogin()){
                    map.put("uid",MyApplication.getLocalStore().getUserData().getUid());
                }
                return AppConfig.GetToken(map,AppConfig.My_GameList,HomeOne_Activity.this);
            }
        };
        // 将访问加入队列
        mQueue.add(stringRequest);
    }


    /**
     * Setup order matters. The queue comes first because GetData and GetMyGame enqueue on it.
     * articleList and MyGame_List exist before their adapters wrap them. The first GetData and
     * GetMyGame run only after all listeners are attached. Both adapters hold these same list
     * objects, so changing the lists in place is what they display.
     */
    private void InitView() {
        mQueue = Volley.newRequestQueue(this);// Volley提供的messenger,可以携带上下文来进行访问
        inflate = LayoutInflater.from(HomeOne_Activity.this).inflate(R.layout.my_game_chose, null);
        id_title=(TextView)findViewById(R.id.id_title);
        selectmygame=(LinearLayout)findViewById(R.id.selectmygame);

        //================我的游戏列表选中==============START
        selectmygame.setOnClickListener(onClickListener);
        arrowchose=(ImageView)findViewById(R.id.arrowchose);

        id_My_Game_List = (ListViewForScrollView) inflate.findViewById(R.id.id_My_Game_List);
        MyGame_List=new ArrayList<HashMap<String, String>>();
        // The adapter receives gid's value at this moment; later assignments to the field do not
        // reach it.
        my_Game_Adapter = new My_Game_Adapter(this, MyGame_List,gid,id_title);
        id_My_Game_List.setAdapter(my_Game_Adapter);

        articleList = new ArrayList<Home_ArticleModel>();
        imageList=new ArrayList<ArrayList>();
        gosearch=(LinearLayout)findViewById(R.id.gosearch);
        gosearch.setOnClickListener(onClickListener);
        mPullRefreshListView =   (PullToRefreshListView)findViewById(R.id.article_list);
        // 设置下拉刷新模式，这里设置从头部刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

                // PageIndex is reset and the lists emptied before GetData(0), so page one replaces
                // the feed rather than being appended.
                PageIndex=1;
               articleList.clear();
               imageList.clear();
               articleAdapter.notifyDataSetChanged();
               GetData(0);
                // 更新最后的刷新时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);           // 设置刷新完成后 结束刷新
                new FinishRefresh(mPullRefreshListView).execute();

                // 更新最后的刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The library can call this again while a page is still loading; LoadingMore in
                // HomeLoadMore turns the extra calls into no-ops.
                HomeLoadMore();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list's positions count the refresh header as row 0, so arg2 - 1 is the
                // articleList index; for example, tapping position 1 opens article 0. Rows with
                // template tpl_addgame open the favourite-games screen with IsHome=1, and other
                // rows open the article's details.
                if (articleList.get(arg2-1).getI_show_tpl().equals("tpl_addgame")){
                    Intent intent = new Intent();
                    intent.putExtra("IsHome",1);
                    intent.setClass(HomeOne_Activity.this, Game_FavList_Activity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(HomeOne_Activity.this, News_Details_Activity.class);
                    intent.putExtra("aid", articleList.get(arg2 - 1).getAid());
                    intent.putStringArrayListExtra("imageList", imageList.get(arg2 - 1));
                    startActivity(intent);
                }
            }
        });

        // 实际数据由加载列表加载完成后获取
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        articleAdapter = new HomeOneAdapter(this,R.layout.home_article_item,articleList);
        actualListView.setAdapter(articleAdapter);

        //进入activity进行第一次网络访问得到初始化数据
        GetData(0);


        id_My_Game_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                // Logged out, the tapped game is not read, and page one is reloaded with the
                // current gid.
                popupWindow.dismiss();
                if(!MyApplication.getLocalStore().getLogin()){
                    PageIndex=1;
                    articleList.clear();
                    imageList.clear();
                    articleAdapter.notifyDataSetChanged();
                    GetData(0);
                }else {

                    // The chosen gid comes from the row text view's tag. It leaves this screen in
                    // the "ID" extra of a MainActivity intent, after every other activity is
                    // closed and before this one finishes.
                    TextView id_itemText=(TextView)arg1.findViewById(R.id.id_itemText);
                    gid=id_itemText.getTag().toString();
                    SysApplication.getInstance().closeAllActivityExceptOne("HomeOne_Activity");
                    Intent intent = new Intent();
                    intent.setClass(HomeOne_Activity.this, MainActivity.class);
                    intent.putExtra("home", "home");
                    intent.putExtra("ID",gid);
                    startActivity(intent);
                    finish();
                }
            }

        });
        popalpha=(LinearLayout)inflate.findViewById(R.id.popalpha);
        // Alpha 180 of 255, about 71% opaque, so the feed shows dimly behind the popup. Tapping
        // this backdrop dismisses it.
        popalpha.getBackground().setAlpha(180);
        popalpha.setOnClickListener(onClickListener);

        // The popup covers the full parent size in both directions, so the backdrop catches taps
        // anywhere outside the list.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mygame=(LinearLayout)inflate.findViewById(R.id.mygame);
        mygame.setOnClickListener(onClickListener);
        // Focusable together with a non-null background lets the popup close on the back key and
        // on touches outside it.
        popupWindow.setFocusable(true);//设置弹出窗口可获得焦点，默认false
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(HomeOne_Activity.this,0));
        // Every dismissal, however caused, sets the arrow back to the closed "choose" image.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
//更新组件。
            @Override
            public void onDismiss() {
                arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
            }
        });
        GetMyGame();
        //================我的游戏列表选中==============END
    }



    /***
     * 加载首页帖子列表
     */
    private void GetData(final int Type) {
        final String url = AppConfig.HomeArticle;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() { // 获取到网络访问得到的内容使用Response监听
                    @Override
                    public void onResponse(String response) {
                        // LoadingMore is cleared before parsing, so a JSON error does not block
                        // later load-more calls.
                        if (Type == 1) {
                            LoadingMore = false;
                        }
                        try{
                            // 返回内容为字符串类型，需要封装成JSON数据来处理
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");// 外层的JSON分为code 和 result
                            String message=object.getString("message");
                            if (code == 0)
                            {
                                Log.e("-----HomeArticle-----", response);
                                JSONArray arrayArticle = object.getJSONArray("result");
                                // An empty result list changes neither the adapter nor the refresh
                                // indicator. Only Type 1 steps PageIndex back; for example, 4
                                // becomes 3 so the same page is asked for next time.
                                if(arrayArticle.length()>0){
                                    for (int i = 0; i < arrayArticle.length(); i++) {

                                        Home_ArticleModel  model=new Home_ArticleModel();
                                        // Each array element is turned back into text and parsed
                                        // again as its own JSONObject.
                                        JSONObject oarticle = new JSONObject(String.valueOf(arrayArticle.get(i)));
                                        model.setAid(oarticle.getString("aid"));
                                        model.setGid(oarticle.getString("gid"));
                                        model.setTitle(oarticle.getString("title"));
                                        model.setSummary(oarticle.getString("summary"));
                                        model.setSource(oarticle.getString("source"));
                                        model.setAuthor(oarticle.getString("author"));
                                        // ctime is the device's current time in whole seconds, not
                                        // a server value; for example, 12345678 ms gives "12345".
                                        model.setCtime(System.currentTimeMillis() / 1000 + "");
                                        model.setComment(oarticle.getString("comment"));
                                        model.setIs_top(oarticle.getString("is_top"));
                                        model.setI_show_tpl(oarticle.getString("i_show_tpl"));
                                        model.setPic_num(oarticle.getString("pic_num"));
                                        model.setI_type(oarticle.getString("i_type"));
                                        // Each image keeps both its o_image and z_image in a
                                        // Home_Images for the row, while only the o_image strings
                                        // go to the details screen through oImageList.
                                        ArrayList<Home_Images> arrayImages =new ArrayList<>();
                                        JSONArray arrayArticlePic = oarticle.getJSONArray("images");
                                        oImageList = new ArrayList<String>();
                                        if(arrayArticlePic.length()>0){
                                            for(int j = 0 ;j<arrayArticlePic.length();j++){
                                                JSONObject objimg = new JSONObject(String.valueOf(arrayArticlePic.get(j)));
                                                Home_Images home_Images= new Home_Images();
                                                home_Images.setO_image(objimg.getString("o_image"));
                                                oImageList.add(objimg.getString("o_image"));
                                                Log.i("游戏推荐列表",objimg.getString("z_image"));
                                                home_Images.setZ_image(objimg.getString("z_image"));
                                                arrayImages.add(home_Images);
                                            }
                                        }
                                        model.setImageArray(arrayImages);
                                        articleList.add(model);
                                        // One entry, the article's o_image addresses, is appended per
                                        // article, keeping imageList in step with articleList.
                                        imageList.add(oImageList);
                                    }
                                    articleAdapter.notifyDataSetChanged();
                                    // Ends the pull header's refreshing state once the new rows
                                    // are in the adapter.
                                    mPullRefreshListView.onRefreshComplete();
                                } else if (Type == 1) {
                                    // No such page: the next load-more asks for it again.
                                    PageIndex--;
                                }
                            }else {
                               // A non-zero code shows the server's "message" at the bottom of the
                               // screen; lists and PageIndex are left unchanged.
                               MethodUtils.MyToastBottom(HomeOne_Activity.this,message);
                            }
                        }catch(Exception e){
                            Log.i("异常",e.toString());
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed load-more page is asked for again next time.
                if (Type == 1) {
                    // Example: HomeLoadMore raised PageIndex to 4, the request failed, and
                    // PageIndex returns to 3.
                    LoadingMore = false;
                    PageIndex--;
                }
                MethodUtils.MyToast(HomeOne_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                    if (Type == 0){
                        map.put("type","0");
                    }
                map.put("page", String.valueOf(PageIndex));
                map.put("gid", gid);

                Map<String,String> resultMap = AppConfig.GetToken(map,AppConfig.HomeArticle,HomeOne_Activity.this);
                return resultMap;
            }
        };
        // 将访问加入队列
        mQueue.add(stringRequest);
    }



    /**
     * One listener serves gosearch, selectmygame, popalpha and mygame, and tells them apart by
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.gosearch:
                    intent=new Intent();
                    intent.setClass(HomeOne_Activity.this,Search_Activity.class);
                    startActivity(intent);
                    break;
                case R.id.selectmygame:
                    // The selectmygame bar toggles the popup: a second tap hides it.
                    if(popupWindow.isShowing()){
                        HidePop();
                    }
                    else {
                       ShowPop();
                    }
                    break;
                case R.id.linkone:
                    intent=new Intent();
                    intent.setClass(HomeOne_Activity.this,MainActivity.class);
                    intent.putExtra("home","two");
                    startActivity(intent);
                    break;
                case R.id.mygame:
                    // Unlike the tpl_addgame row click, this opens the favourite-games screen
                    // without the IsHome extra, and it closes the popup.
                    intent=new Intent();
                    intent.setClass(HomeOne_Activity.this,Game_FavList_Activity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                    arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
                    break;
                case R.id.popalpha:
                    popupWindow.dismiss();
                    arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 隐藏弹窗
     */
    private void HidePop(){
        // The null check allows a call before InitView has built the popup.
        if(popupWindow!=null){
            popupWindow.dismiss();
            arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
        }

    }
    /**
     * 显示弹窗
     */
    private void ShowPop(){
       // The popup opens below homecontainer, and the arrow switches to the "choose_up" image
       // while it is open.
       popupWindow.showAsDropDown(findViewById(R.id.homecontainer));
        arrowchose.setImageDrawable(getResources().getDrawable(R.drawable.choose_up));
    }



    /**
     * Advances the page counter and loads with Type 1; new articles are appended to the current
     * list. A call while the previous page is still loading is ignored.
     */
    public  void  HomeLoadMore(){
        // LoadingMore is set before PageIndex++ and GetData(1). GetData's callbacks clear it
        // again, on success or failure, which lets the next call through.
        if (LoadingMore) {
            return;
        }
        LoadingMore = true;
        PageIndex++;
        GetData(1);
    }

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means none yet.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Any key closes an open popup first. A back press still goes on to the exit check below,
        // so that press also counts toward exiting.
        if(popupWindow!=null&&popupWindow.isShowing()){
            HidePop();
        }
        // Only a fresh back press counts; auto-repeats from a held key fall through to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            // Two back presses within 2000 ms exit the app. Example: the first press at t shows
            // the prompt. A second at t+1500 finishes and ends the process. A second at t+2500
            // shows the prompt again and restarts the window.
            if(System.currentTimeMillis() - exitTime > 2000){
                MethodUtils.MyToast(this, "再按一次退出软件");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
