/*
 * Shows one group post in a WebView with its author, group and a paged list of comments, and lets
 * a signed-in user like a comment, post a comment with optional images, report the post, share it
 * or delete it. The post key arrives as the "bid" intent extra and is sent by the detail, comment,
 * posting, report and delete requests. LoadBlogDetail fills the header and the WebView, while
 * LoadComment appends one page at a time to replayList and mUserInfo, which Comment_Adapter reads.
 * Posting goes through Commit, then GetToken and UploadImage when images are picked, and finally
 * SendMessage, which resets paging and reloads page 1. Each Volley request is a POST whose form
 * fields are passed with the endpoint to AppConfig.GetToken, and the map it returns is what gets
 * posted.
 */
package com.talvanix.youqu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.ImageLoaderOptions;
import com.dordebex.common.MethodUtils;
import com.umeng.socialize.UMShareAPI;
import com.talvanix.adapter.Comment_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.config.ShareUtil;
import com.talvanix.models.ReplayList;
import com.talvanix.models.UserLocalStore;
import com.talvanix.view.ListViewForScrollView;
import com.talvanix.view.XCRoundImageViewByXfermode;
import com.talvanix.view.webview.MyJavascriptInterface;
import com.talvanix.view.webview.MyWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import multi_image_selector.MultiImageSelectorActivity;
import multi_image_selector.adapter.Select_GridViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组自己使用的帖子详情，举报功能
 */
public class Group_Detail_Activity extends Activity implements View.OnLayoutChangeListener {
    private TextView id_title, id_UserName, id_Time, tv_essence_summary, id_groupname, id_user_summary;
    private EditText id_EditText;
    private TextView id_sendmessage, id_comment_size,textreview;
    private XCRoundImageViewByXfermode id_userImage;
    private WebView id_DetailWebView;
    private LinearLayout btngoback;
    private GridView gridView;
    /**
     * Comments shown by comment_Adapter, in the order the pages arrived. LoadComment only appends,
     * so every reload path (onRestart, the author toggle, a successful post) sets PageIndex to 1
     * and clears this list first, otherwise page 1 would show up twice.
     */
    private ArrayList<ReplayList> replayList;
    /**
     * Author details keyed by uid, merged in from the userinfo object of each comment page and
     * read by comment_Adapter. Entries are overwritten by later pages but never removed.
     */
    private HashMap<String, HashMap<String, String>> mUserInfo;
    private ListViewForScrollView id_comment_list;
    /**
     * PageIndex is the last comment page requested and PageCount the page total from the latest
     * response. list_by_aid_author picks the comment source: 0 uses list_by_aid and 1 uses
     * list_by_aid_author.
     */
    private int PageIndex=1, PageCount=1,list_by_aid_author=0;
    private Comment_Adapter comment_Adapter;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private View inflate;
    private PopupWindow SharepopupWindow;
    private ShareUtil shareUtil;
    private LinearLayout ll_change,closedialog;
    private TextView id_report,list_by_aid_Text;
    private LinearLayout share,id_selectline,groupdetail_sign,id_jinghua,ll_showmore;
    /**
     * Image URLs taken from the post HTML by GetImageSrc and handed to MyJavascriptInterface.
     */
    private ArrayList<String> imageList;
    private PopupWindow popupWindow;
    private ImageView id_addpic,id_review,id_share;
    private Select_GridViewAdapter adapter;
    /**
     * Local paths of the picked images. The grid adapter holds this same list, so it is changed in
     * place and each change is followed by adapter.notifyDataSetChanged().
     */
    private ArrayList<String> mSelectPath;
    /**
     * Request code shared by ShowImagechose and onActivityResult, so only the chooser's result
     * fills mSelectPath.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * One entry per successful Qiniu upload, holding that upload's response JSON as text. When its
     * size reaches the number of server paths, SendMessage runs, and its toString() becomes the
     * imgs field.
     */
    private ArrayList<String> uploadList;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Read by the upload threads through UpCancellationSignal and written on the main thread by
     * Commit and onKeyDown. It is volatile so the upload threads see the new value.
     */
    private volatile boolean isCancelled = false;
    /**
     * Group id from the detail response. It stays null until that response arrives and is passed
     * to Group_Home_Activity when the group name is tapped.
     */
    private String g_g_id;
    private String bid;
    /**
     * Deletion flag from the detail response, kept as text. "0" hides ll_showmore; any other value
     * shows it.
     */
    private String canDelete;
    /**
     * Image options for the avatar. They are set in onCreate after InitView has queued the detail
     * request.
     */
    DisplayImageOptions options;
    /**
     * Replaced on every tap of id_review and used only to post the scroll runnable after a delay.
     */
    private Handler handler;
    /**
     * Builds the screen. InitView must run before setGridView, because gridView and mSelectPath
     * are first assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_details_activity);
        InitView();//初始化界面元素
        setGridView();
        // The detail request was already queued in InitView. Volley delivers responses on the main
        // thread, so they arrive after onCreate returns, and options is set by the time the avatar
        // is loaded.
        options = ImageLoaderOptions.getListOptions();
        View mianlin=findViewById(R.id.mianlin);
        // Listening to layout changes of the root view lets onLayoutChange notice the root
        // shrinking when the soft keyboard opens.
        mianlin.addOnLayoutChangeListener(this);
    }

    /**
     * Each time another activity has covered this one (login, comment detail, image chooser,
     * another profile) and the user comes back, comments reload from page 1. The post detail
     * itself is not reloaded.
     */
    @Override
    protected void onRestart() {super.onRestart();
        PageIndex=1;
        // LoadComment appends, so the old list is cleared first to avoid duplicates.
        replayList.clear();
        LoadComment(1);
    }
    /**
     * Finds the views, sets the listeners, configures the WebView, builds the comment adapter,
     * queues the first detail and comment requests and sets up pull-up paging. It can use
     * onClickListener even though that field appears later in the class, because field
     * initializers run before onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void InitView() {
        // bid is read once here for detail and delete. LoadComment, SendMessage and Report read
        // the same extra again from getIntent().
        bid=getIntent().getStringExtra("bid");
        //小组交流的标志
        groupdetail_sign=(LinearLayout)findViewById(R.id.groupdetail_sign);
        groupdetail_sign.setOnClickListener(onClickListener);
        //举报
        id_report=(TextView)findViewById(R.id.id_report);
        id_report.setOnClickListener(onClickListener);
        //分享
        id_share=(ImageView)findViewById(R.id.id_share);
        id_share.setOnClickListener(onClickListener);
        //签名
        tv_essence_summary=(TextView)findViewById(R.id.tv_essence_summary);
        //添加图片
        id_addpic=(ImageView)findViewById(R.id.id_addpic);
        id_addpic.setOnClickListener(onClickListener);
        //小组名称
        id_groupname=(TextView)findViewById(R.id.id_groupname);
        id_groupname.setOnClickListener(onClickListener);
        //发布时间
        id_Time = (TextView) findViewById(R.id.id_Time);
        id_jinghua=(LinearLayout)findViewById(R.id.id_jinghua);
        id_review=(ImageView)findViewById(R.id.id_review);
        ll_showmore=(LinearLayout)findViewById(R.id.ll_showmore);

        id_review.setOnClickListener(onClickListener);
        ll_showmore.setOnClickListener(onClickListener);

        uploadList=new ArrayList<>();
        progressDialog=new ProgressDialog(Group_Detail_Activity.this);
        //看楼主
        list_by_aid_Text=(TextView)findViewById(R.id.list_by_aid_Text);
        list_by_aid_Text.setOnClickListener(onClickListener);
        ll_change=(LinearLayout)findViewById(R.id.ll_change);
        // Padding is in pixels, 18 on the left and right; the author-toggle branches in
        // onClickListener set the same values.
        list_by_aid_Text.setPadding(18,0,18,0);
        //楼主背景
        ll_change.setBackground(getResources().getDrawable(R.drawable.louzhu_bj_red));
        //帖子标题
        id_title = (TextView) findViewById(R.id.id_title);
        //评论框
        id_EditText = (EditText) findViewById(R.id.id_EditText);
        //评论框点击事件
        id_EditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // id_selectline and id_sendmessage are assigned further down in InitView. That is
                // fine, because this listener only runs on a later click.
                id_selectline.setVisibility(View.VISIBLE);
                id_sendmessage.setVisibility(View.VISIBLE);
                id_review.setVisibility(View.GONE);
            }
        });
        //光标是否隐藏评论按钮
        id_EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus only shows the image row. Losing focus hides nothing, so the row
                // stays until a post succeeds.
                if(b){
                    id_selectline.setVisibility(View.VISIBLE);
                }}});
        //评论按钮
        id_sendmessage = (TextView) findViewById(R.id.id_sendmessage);
        id_sendmessage.setOnClickListener(onClickListener);
        //用户姓名
        id_UserName = (TextView) findViewById(R.id.id_UserName);
        //用户签名
        id_user_summary = (TextView) findViewById(R.id.id_user_summary);
        //用户头像
        id_userImage = (XCRoundImageViewByXfermode) findViewById(R.id.id_userImage);
        id_userImage.setOnClickListener(onClickListener);
        //gridview
        mSelectPath = new ArrayList<>();
        gridView=(GridView)findViewById(R.id.id_selectimage);
        id_selectline=(LinearLayout)findViewById(R.id.id_selectline);
        //回复数目
        id_comment_size = (TextView) findViewById(R.id.id_comment_size);
        //返回按钮
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        //帖子详细webview
        id_DetailWebView = (WebView) findViewById(R.id.id_DetailWebView);
        //WebView加载web资源
        WebSettings webSettings = id_DetailWebView.getSettings();
        // JavaScript must be on for the "imagelistener" interface that LoadBlogDetail adds when
        // the post contains images.
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置适应屏幕
        webSettings.setBuiltInZoomControls(false);// 不显示放大缩小控件
        webSettings.setUseWideViewPort(false);// 不使用宽视口
        webSettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        webSettings.setDefaultTextEncodingName("UTF-8");
        // This client only logs page completion. LoadBlogDetail replaces it with MyWebViewClient
        // when at least one image source is found.
        id_DetailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("加载完成----","hshsh");
            }
        });

        //评论列表展示
        id_comment_list=(ListViewForScrollView) findViewById(R.id.id_comment_list);
        replayList=new ArrayList<ReplayList>();
        mUserInfo=new HashMap<>();
        // The callback gets the tapped view and the comment id. A tap on the view with id id_trumb
        // likes that comment through Thumbs; any other tap opens Bbs_Details_Activity with the id
        // as "cid".
        comment_Adapter=new Comment_Adapter(this, replayList,mUserInfo,1, new Comment_Adapter.CommentCallBack() {
            @Override
            public void CommentClick(View v,String cid) {
                //按钮点赞回调
                if(v.getId()==R.id.id_trumb){Thumbs(cid,v);}
                //评论列表点击回调
                else{
                    Intent intent =new Intent();
                    intent.putExtra("cid",cid);
                    intent.setClass(Group_Detail_Activity.this,Bbs_Details_Activity.class);
                    startActivity(intent);}
            }
        });
        id_comment_list.setAdapter(comment_Adapter);
        //加载详情
        LoadBlogDetail();
        //加载评论
        LoadComment(PageIndex);
        pullToRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.PullToRefreshScrollView);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh is left empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is the current date and time in abbreviated form and is shown as the
                // last-updated text of the loading layout.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                new FinishRefresh(pullToRefreshScrollView).execute();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // PageMore either requests the next page or shows a toast when none is left.
                PageMore();
            }
        });
    }

    //点赞
    private void Thumbs(final String cid, final View v) {
        // When the user is not signed in, a toast appears and Login_Activity opens with IsOpen
        // true; nothing is posted. When signed in, c_id and uid are posted to AppConfig.favor. On
        // code 0 the count inside the tapped row is raised by one locally, for example 12 to 13,
        // and the list is not reloaded.
        if(!MyApplication.getLocalStore().getLogin()){
            MethodUtils.MyToast(Group_Detail_Activity.this,"请先登录！");
            Intent intent =new Intent();
            intent.putExtra("IsOpen",true);
            intent.setClass(Group_Detail_Activity.this, Login_Activity.class);
            startActivity(intent);
        }else {
            String url = AppConfig.favor;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("----------", response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 0) {
                            // The count is parsed from the TextView's own text. Text that is not
                            // an integer throws, the catch below prints it, and the count stays as
                            // it was.
                            TextView Thumbs=(TextView)v.findViewById(R.id.Thumbs);Thumbs.setText((Integer.valueOf(Thumbs.getText().toString())+1)+"");
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MethodUtils.MyToast(Group_Detail_Activity.this, "请求失败，请检查网络状态后重试！");
                }
            }) {
                // No extra headers are sent; every request here overrides getHeaders the same way.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                // Volley calls this when it builds the body. uid is added only for a signed-in
                // user, and AppConfig.GetToken receives the endpoint together with the fields.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("c_id",cid);
                    if(MyApplication.getLocalStore().getLogin()){params.put("uid", MyApplication.getLocalStore().getUserData().getUid());}//uid
                    return AppConfig.GetToken(params, AppConfig.favor,Group_Detail_Activity.this);
                }
            };
            MyApplication.getQueue().add(stringRequest);
        }
    }

    //翻页加载
    private void PageMore() {
        // Requests the next page only while pages remain. For example, with PageIndex 2 and
        // PageCount 3 it loads page 3; the next pull then only shows the toast. PageCount is
        // refreshed by every comment response.
        if(PageIndex<PageCount){
            PageIndex++;
            LoadComment(PageIndex);
        }else {
            MethodUtils.MyToast(Group_Detail_Activity.this,"没有更多了...");
        }
    }
    //加载帖子信息
    private void LoadBlogDetail() {
        // Fetches the post by bid and fills the title, author, group, time, content and deletion
        // menu. shareUtil is created only here, so the share button does nothing until this
        // response arrives with code 0.
        String url= AppConfig.blog_detail;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("-------帖子详情",response);
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("code")==0){
                        // All later fields are read from the result object, and a missing key
                        // throws into the catch, which leaves the rest of the header unfilled.
                        jsonObject=jsonObject.getJSONObject("result");

                        //是否可以删除帖子
                        canDelete=jsonObject.getString("canDelete");
                        // The comparison is against the string "0", because canDelete is read with
                        // getString.
                        if (canDelete.equals("0")){
                            ll_showmore.setVisibility(View.GONE);
                        }else {
                            ll_showmore.setVisibility(View.VISIBLE);
                        }

                        //准备WebShare
                        shareUtil=new ShareUtil(Group_Detail_Activity.this,jsonObject.getString("share_url"),
                                jsonObject.getString("title"),jsonObject.getString("summary"),jsonObject.getString("share_icon"));
                        //设置帖子标题
                        id_title.setText(jsonObject.getString("title"));
                        //填写用户信息
                        if(!jsonObject.getString("userinfo").equals("null")) {
                            //填写用户名字
                            id_UserName.setText(jsonObject.getJSONObject("userinfo").getString("nickname"));
                            //传过去UID
                            id_UserName.setTag(jsonObject.getJSONObject("userinfo").getString("uid"));
                            //个性签名
                            id_user_summary.setText(jsonObject.getJSONObject("userinfo").getString("summary"));
                            // This author block runs only when userinfo is not the JSON null;
                            // org.json's getString turns that null into the text "null". When it
                            // is skipped, id_UserName has no tag, and the avatar click handler
                            // then does nothing.
                            Log.i("签名----------",jsonObject.getJSONObject("userinfo").getString("summary"));
                            //填写用户头像
                            ImageLoader.getInstance().displayImage(jsonObject.getJSONObject("userinfo").getString("url"), id_userImage, options);
                        }


                        //填写小组名字：
                        id_groupname.setText(jsonObject.getString("g_g_name")+"小组");
                        // Saved so a tap on the group name can open that group.
                        g_g_id=jsonObject.getString("g_g_id");
                        //填写发布时间
                        id_Time.setText(jsonObject.getString("time_str"));
                        id_jinghua=(LinearLayout)findViewById(R.id.id_jinghua);
                        // A type of 1 shows id_jinghua; every other value hides it.
                        if (jsonObject.getInt("type")==1){id_jinghua.setVisibility(View.VISIBLE);}else {id_jinghua.setVisibility(View.GONE);}
                        //填写帖子内容
                        String htmlstr = AppConfig.GetHtml(jsonObject.getString("content"));
                        // The HTML from AppConfig.GetHtml is loaded with no base URL and UTF-8
                        // encoding.
                        id_DetailWebView.loadDataWithBaseURL(null, htmlstr, "text/html", "UTF-8", null);
                        //先拿出图片链接
                        imageList=GetImageSrc(htmlstr);
                        //如果图片不为空，准备webview的调用事件
                        if(imageList!=null&&!imageList.isEmpty()){
                            // Only when at least one image URL was found, the list is exposed to
                            // page scripts as "imagelistener" and the logging client is replaced
                            // by MyWebViewClient.
                            id_DetailWebView.addJavascriptInterface(new MyJavascriptInterface(Group_Detail_Activity.this,imageList), "imagelistener");
                            id_DetailWebView.setWebViewClient(new MyWebViewClient());
                        }
                    }else {
                        // A non-zero code shows the server's message and closes the screen.
                        MethodUtils.MyToast(Group_Detail_Activity.this,jsonObject.getString("message"));
                        finish();
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the screen stays open with the header
                // empty and no share content.
                MethodUtils.MyToast(Group_Detail_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("bid",bid);
                if(MyApplication.getLocalStore().getLogin()){params.put("uid",MyApplication.getLocalStore().getUserData().getUid());}//uid
                return AppConfig.GetToken(params,AppConfig.blog_detail,Group_Detail_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    //截取图片的SRC
    private ArrayList<String> GetImageSrc(String htmlstr) {
        // Collects the src of each img tag whose address ends in one of the listed image
        // extensions, matched without regard to case, in document order. An address such as a.webp
        // is not collected. The result is empty when nothing matches, never null.
        ArrayList<String> imageSrcList=new ArrayList<>();
        Pattern p_image;
        Matcher m_image;
        // Group 1 is the optional opening quote, and group 2 is the address up to an image
        // extension followed by a word boundary. Quotes, >, and CR, LF and form feed cannot occur
        // in group 2.
        String REGEX_IMG = "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>";
        p_image = Pattern.compile(REGEX_IMG, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(htmlstr);
        while (m_image.find()) {
            // 取出<img>中的src数据，无引号时截到第一个空白
            String quote=m_image.group(1);
            // Without a quote, group 2 can run on past spaces: for <img src=a.jpg alt=b.png>,
            // group 2 is "a.jpg alt=b.png", and splitting on whitespace keeps "a.jpg". With
            // quotes, as in src="x/y.png", group 2 is already "x/y.png".
            String src=(quote == null || quote.trim().length() == 0) ? m_image.group(2).split("\\s+")[0] : m_image.group(2);
            imageSrcList.add(src);
            Log.i("网页图片地址",src);
        }
        return imageSrcList;
    }
    //拉取评论
    private void LoadComment(final int NowPageIndex) {
        // Requests one comment page and appends it. The caller sets PageIndex and clears
        // replayList beforehand when a reload is meant.
        String url="";
        // The URL chosen here and the endpoint passed to AppConfig.GetToken in getParams both
        // follow list_by_aid_author, so they always agree.
        if (list_by_aid_author==0){url= AppConfig.list_by_aid;
        }else {url=AppConfig.list_by_aid_author;}
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {Log.e("----------------",response);
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("code")==0){
                        JSONObject jsonObject2=jsonObject.getJSONObject("result");
                        // The page total is taken from every response, so PageMore's limit tracks
                        // the mode currently selected.
                        PageCount=jsonObject2.getInt("pageCount");
                        JSONArray jsonArray=jsonObject2.getJSONArray("list");
                        // The number shown is the length of the list in this response; a full page
                        // gives 20.
                        id_comment_size.setText("全部"+jsonArray.length()+"条评论");
                        //给每一条评论添加数据到ArrayList
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject itemObject=jsonArray.getJSONObject(i);
                            ReplayList reply=new ReplayList();
                            reply.setAid(itemObject.getString("aid"));
                            reply.setIs_louzhu(itemObject.getString("is_louzhu"));
                            Log.i("----louzhu",itemObject.getString("is_louzhu"));
                            reply.setContent(itemObject.getString("content"));
                            reply.setCtime(itemObject.getString("time_str"));
                            reply.setFavor_num(itemObject.getString("favor_num"));
                            reply.setID(itemObject.getString("id"));
                            reply.setReply_num(itemObject.getString("reply_num"));
                            reply.setStatus(itemObject.getString("status"));
                            reply.setUid(itemObject.getString("uid"));
                            JSONArray imagearray=itemObject.getJSONArray("images");
                            ArrayList<String> item_imagelist=new ArrayList<String>();
                            ArrayList<String> o_imagelist=new ArrayList<String>();
                            for(int j=0;j<imagearray.length();j++){
                                // Thumbnail and original addresses are added in the same loop, so
                                // index j refers to the same image in both lists.
                                item_imagelist.add(imagearray.getJSONObject(j).getString("z_image"));
                                o_imagelist.add(imagearray.getJSONObject(j).getString("o_image"));
                            }
                            reply.setO_images(o_imagelist);//原图列表
                            reply.setImages(item_imagelist);//缩率图列表
                            //处理回复item_replayList添加到list
                            ArrayList<HashMap<String, String>> item_replayList=new ArrayList<HashMap<String, String>>();
                            JSONArray jsonArray2=itemObject.getJSONArray("reply");
                            for(int j=0;j<jsonArray2.length();j++){
                                JSONObject jsonObject3=jsonArray2.getJSONObject(j);
                                HashMap<String, String> map=new HashMap<String, String>();
                                map.put("id",jsonObject3.getString("id"));
                                map.put("uid",jsonObject3.getString("uid"));
                                map.put("touid",jsonObject3.getString("touid"));
                                map.put("content",jsonObject3.getString("content"));
                                map.put("favor_num",jsonObject3.getString("favor_num"));
                                map.put("ctime",jsonObject3.getString("ctime"));
                                item_replayList.add(map);
                            }
                            Log.i("回复的回复-----",""+item_replayList.size());
                            reply.setReply(item_replayList);
                            // Appending keeps earlier pages above the new one.
                            replayList.add(reply);
                        }

                        JSONObject jsonObject3=jsonObject2.getJSONObject("userinfo");
                        Iterator iterator =  jsonObject3.keys();
                        while(iterator.hasNext()) {
                            String json_key = iterator.next().toString();
                            // Each value in userinfo is stored under its own inner uid, so a
                            // repeated author replaces the earlier entry.
                            if(jsonObject3.getJSONObject(json_key)!=null){
                                JSONObject jsonObject4=jsonObject3.getJSONObject(json_key);
                                HashMap<String, String> map=new HashMap<String, String>();
                                map.put("uid",jsonObject4.getString("uid"));
                                map.put("nickname",jsonObject4.getString("nickname"));
                                map.put("url",jsonObject4.getString("url"));
                                map.put("summary",jsonObject4.getString("summary"));
                                map.put("sex",jsonObject4.getString("sex"));
                                mUserInfo.put(jsonObject4.getString("uid"),map);
                            }
                        }
                    }
                    // This runs outside the code check, so the adapter also refreshes after a
                    // non-zero code, for example to show a list that was just cleared.
                    comment_Adapter.notifyDataSetChanged();
                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Detail_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The fields are aid (the post's bid), ctype "2", the requested page number and a
                // page size of 20.
                Map<String, String> params = new HashMap<>();
                String aid=getIntent().getStringExtra("bid");
                params.put("aid",aid);
                params.put("ctype","2");
                params.put("page",String.valueOf(NowPageIndex));
                params.put("count","20");//每页数量
                if(list_by_aid_author==0){
                    return AppConfig.GetToken(params,AppConfig.list_by_aid,Group_Detail_Activity.this);
                }else {
                    return AppConfig.GetToken(params,AppConfig.list_by_aid_author,Group_Detail_Activity.this);
                }
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
    //上传图片
    private void UploadImage(final ArrayList<String> imagePaths, final String ImageToken, final JSONArray FileNames){
        // Starts a background thread that begins one Qiniu upload per server path through
        // MyApplication.GetUpLoadManage. Index i is used for both lists, so imagePaths needs at
        // least as many entries as FileNames. Completion callbacks may come after the loop ends;
        // the last successful one calls SendMessage.
        new Thread(){
            @Override
            public void run() {
                for(int i=0;i<FileNames.length();i++){
                    try {
                        // The remote key is the server path plus the local file's extension, taken
                        // from its last dot. For example, path "/sdcard/DCIM/a.jpg" with server
                        // name "img/123" gives "img/123.jpg".
                        MyApplication.GetUpLoadManage().put(imagePaths.get(i), FileNames.getString(i)+imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf(".")), ImageToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, final ResponseInfo info, JSONObject res) {
                                //上传失败或已取消时不提交评论（文件无效时本回调在上传线程里）
                                if(!info.isOK()){
                                    // Dialog work is moved to the UI thread. A cancelled upload
                                    // only closes the dialog, while any other failure also shows a
                                    // toast.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            if(!info.isCancelled()){MethodUtils.MyToast(Group_Detail_Activity.this,"图片上传失败，请重试！");}
                                        }
                                    });
                                    // Returning here means uploadList never reaches the path
                                    // count, so SendMessage is not called for this submit.
                                    return;
                                }
                                uploadList.add(res.toString());
                                // Posting needs every upload finished and the dialog still
                                // showing. If the user closed the dialog with a key, onKeyDown has
                                // set isCancelled, so no comment is posted.
                                if(uploadList.size()==FileNames.length()&&progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                    SendMessage();
                                }
                            }
                        },new UploadOptions(null,null,false, new UpProgressHandler() {
                            // Called on every progress tick; it reconfigures the dialog and shows
                            // it. The bar shows completed uploads against the number of paths, for
                            // example 1 of 3, and ignores the per-file fraction v.
                            @Override
                            public void progress(String s, double v) {
                                progressDialog.setProgressStyle((ProgressDialog.STYLE_HORIZONTAL));
                                progressDialog.setMessage("正在上传图片,请稍候...");
                                progressDialog.setProgress(uploadList.size());
                                progressDialog.setCancelable(true);
                                // ProgressDialog formats this string with the progress and then
                                // the max, so it reads like "1 3".
                                progressDialog.setProgressNumberFormat("%1d %2d");
                                progressDialog.setMax(imagePaths.size());
                                progressDialog.show();
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // The upload library polls this; once onKeyDown sets the flag, the
                                // remaining uploads stop and report as cancelled.
                                return isCancelled;
                            }
                        }));
                    } catch (JSONException e) {
                        // A bad entry in FileNames skips that file. The success count can then
                        // never reach the total, so nothing is posted.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    //获取七牛的上传令牌
    private void GetToken() {
        // Asks the server for one upload token plus one remote path per picked image ("num" is the
        // count), then hands both to UploadImage. The response code is not checked; a missing
        // result throws into the catch, and nothing is uploaded.
        String url=AppConfig.imgtoken;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String token=jsonObject.getJSONObject("result").getString("token");
                    JSONArray jsonArray=jsonObject.getJSONObject("result").getJSONArray("paths");
                    UploadImage(mSelectPath,token,jsonArray);
                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Detail_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                return params;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("num",mSelectPath.size()+"");
                return AppConfig.GetToken(params,AppConfig.imgtoken,Group_Detail_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
    //提交ing
    private void Commit(){
        // Blank text stops the submit, even when images are picked. A signed-out user is sent to
        // Login_Activity with IsOpen and this activity's name. Otherwise the route depends on
        // whether images are picked.
        if (id_EditText.getText().toString().equals("")){
            MethodUtils.MyToast(Group_Detail_Activity.this,"请输入评论内容！");
        }else{
            if (!MyApplication.getLocalStore().getLogin()){
                MethodUtils.MyToast(this,"请先登录！");
                Intent intent =new Intent();
                intent.putExtra("IsOpen",true);
                intent.putExtra("ActivityName","Group_Detail_Activity");
                intent.setClass(Group_Detail_Activity.this, Login_Activity.class);
                startActivity(intent);
            }else {
                //每次提交重新开始：清掉上次的上传结果和取消标记
                uploadList.clear();
                isCancelled=false;
                // With images, the order is token request, then uploads, then SendMessage; without
                // them the comment is posted directly.
                if (mSelectPath.size()>0){
                    GetToken();
                }else {
                    SendMessage();
                }
            }
        }
    }
    //提交评论
    private void SendMessage() {
        // Posts the comment text and any uploaded image results for this post. On code 0 it clears
        // the input and the picked images, tells listeners the post changed, and reloads comments
        // from page 1.
        String url=AppConfig.comment_add;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getInt("code")==0){
                        MethodUtils.MyToast(Group_Detail_Activity.this,"回复成功！");
                        PageIndex=1;
                        replayList.clear();
                        id_EditText.setText("");
                        // The grid adapter shares mSelectPath, so it is notified after the clear.
                        // uploadList is left as is; Commit and ShowImagechose clear it before it
                        // is used again.
                        mSelectPath.clear();
                        adapter.notifyDataSetChanged();
                        id_selectline.setVisibility(View.GONE);
                        //通知原小组刷新帖子列表
                        Intent intent=new Intent();
                        // The "action.RefushGroup" broadcast carries the post's bid as "position",
                        // so a listening group list can refresh that post.
                        intent.putExtra("position",getIntent().getStringExtra("bid"));
                        intent.setAction("action.RefushGroup");
                        sendBroadcast(intent);
                        //重新加载评论
                        LoadComment(1);
                    }else {
                        // On a non-zero code the server message is shown, and the typed text and
                        // images are kept for another try.
                        MethodUtils.MyToast(Group_Detail_Activity.this,jsonObject.getString("message"));
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Group_Detail_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String aid=getIntent().getStringExtra("bid");
                params.put("aid",aid);
                params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                params.put("ctype","2");
                params.put("content",id_EditText.getText().toString());
                // Fixed values: ctype "2" matches the comment-list request, and source is "3".
                params.put("source","3");
                if(uploadList.size()>0){
                    // ArrayList.toString joins elements as "[a, b]". Since each element is JSON
                    // text, the posted value reads like "[{...}, {...}]".
                    params.put("imgs",uploadList.toString());
                }
                return AppConfig.GetToken(params,AppConfig.comment_add,Group_Detail_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
    /**
     * Builds a new share sheet each time it is opened and shows it at the bottom of the root view,
     * with the window dimmed to 0.95 alpha. The two buttons call shareUtil.wechatShare with 1 and
     * 0, then close the sheet.
     */
    private void ShowSharePop() {
        inflate= LayoutInflater.from(this).inflate(R.layout.share_chose_activity,null);
        LinearLayout id_shareToFriendAll =(LinearLayout)inflate.findViewById(R.id.id_shareToFriendAll);LinearLayout id_shareToFriend =(LinearLayout)inflate.findViewById(R.id.id_shareToFriend);
        id_shareToFriendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil.wechatShare(1);
                if(SharepopupWindow!=null){SharepopupWindow.dismiss();}
            }
        });
        id_shareToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUtil.wechatShare(0);
                if(SharepopupWindow!=null){SharepopupWindow.dismiss();}
            }
        });
        //点击关闭按钮
        closedialog=(LinearLayout)inflate.findViewById(R.id.closedialog);
        closedialog.setOnClickListener(onClickListener);
        SharepopupWindow= new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        SharepopupWindow.setFocusable(true);
        // A background drawable is set; PopupWindow needs one so that outside touches and the back
        // key can close a focusable popup.
        SharepopupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        backgroundAlpha(0.95f);
        WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        SharepopupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, Gravity.NO_GRAVITY));
        SharepopupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM, 0, 0);
        // The dismiss listener plays the out animation and sets the window alpha back to 1.0.
        SharepopupWindow.setOnDismissListener(new poponDismissListener());
    }
    /**
     * Binds the picked-image grid to mSelectPath; the last argument 6 is passed to
     * Select_GridViewAdapter.
     */
    private void setGridView(){
        adapter=new Select_GridViewAdapter(this, mSelectPath, new Select_GridViewAdapter.ClickCallBack() {
            @Override
            public void Click(View v) {
                switch (v.getId()){
                    case R.id.pic_item:ShowImagechose();break;
                    // getTag() returns Object, so remove(Object) is called, which drops the first
                    // equal path rather than an index.
                    case R.id.id_del_image:mSelectPath.remove(v.getTag());adapter.notifyDataSetChanged();break;
                }
            }
        },6);
        gridView.setAdapter(adapter);}
    //点击事件开始
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        // One listener serves every clickable view set up in InitView and in the share sheet, and
        // branches on the view id.
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_sendmessage:Commit();break; //点击回复
                case R.id.btngoback:finish();break; //返回按钮
                // shareUtil stays null until the detail response succeeds, so the tap is ignored
                // before then.
                case R.id.id_share:if(shareUtil!=null){ShowSharePop();}break; //打开分享面板（详情加载后才有分享内容）
                case R.id.closedialog:if(SharepopupWindow!=null){SharepopupWindow.dismiss();}break; //关闭分享面板
                case R.id.id_groupname://点击小组,打开小组首页
                    Intent intent=new Intent();
                    intent.putExtra("g_g_id",g_g_id);
                    intent.setClass(Group_Detail_Activity.this,Group_Home_Activity.class);
                    startActivity(intent);break;
                case R.id.id_addpic:ShowImagechose();break; //点击添加图片
                // ll_showmore is visible only when canDelete was not "0", and even then the sheet
                // opens only for a signed-in user.
                case R.id.ll_showmore: //点击显示更多
                    UserLocalStore userLocalStore=new UserLocalStore(Group_Detail_Activity.this);
                    if (userLocalStore.getLogin()){
                        ShowBottomPop();
                    }else {
                        MethodUtils.MyToast(Group_Detail_Activity.this, "登陆之后才能操作");
                    }break;
                case R.id.id_userImage://点击头像（详情未加载或帖子没有作者信息时不打开）
                    // The tag holds the author uid from the detail response; without it there is
                    // no profile to open.
                    if(id_UserName.getTag()==null){break;}
                    Intent intent1=new Intent();
                    intent1.setClass(Group_Detail_Activity.this,Activity_Others.class);
                    intent1.putExtra("UID",id_UserName.getTag().toString());
                    startActivity(intent1);
                    break;
                case R.id.list_by_aid_Text:
                    // Toggles between all comments (0) and author-only comments (1), restyles the
                    // button to match, and reloads from page 1 in the new mode.
                    if (list_by_aid_author==1){
                        list_by_aid_Text.setText("楼主");
                        list_by_aid_Text.setPadding(18,0,18,0);
                        list_by_aid_Text.setBackgroundColor(getResources().getColor(R.color.white));
                        list_by_aid_Text.setTextColor(getResources().getColor(R.color.black));
                        ll_change.setBackgroundResource(R.drawable.louzhu_bj);
                        list_by_aid_author=0;
                    }else{
                        list_by_aid_Text.setText("楼主");
                        list_by_aid_Text.setPadding(18,0,18,0);
                        list_by_aid_Text.setBackgroundColor(getResources().getColor(R.color.white));
                        list_by_aid_Text.setTextColor(getResources().getColor(R.color.black));
                        ll_change.setBackgroundResource(R.drawable.louzhu_bj);
                        list_by_aid_Text.setTextColor(getResources().getColor(R.color.white));list_by_aid_Text.setBackgroundResource(0);
                        list_by_aid_Text.setBackgroundColor(getResources().getColor(R.color.menuselected));
                        list_by_aid_author=1;
                    }
                    // Paging restarts and the list is cleared, so pages from the other mode are
                    // not mixed in.
                    PageIndex=1;
                    replayList.clear();
                    LoadComment(PageIndex);
                    break;
                case R.id.id_report:Report();break; //点击举报
                case R.id.id_review:
                    // The scroll runs 200 ms after the tap, through a new Handler on the main
                    // thread.
                    handler=new Handler();
                    handler.postDelayed(runnable,200);
                    break; //点击滚动到评论区
            }
        }
    };
    /**
     * Reads the on-screen position of the comment-count header and scrolls the inner ScrollView to
     * that y value.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            int[] location = new int[2]; id_comment_size.getLocationOnScreen(location);pullToRefreshScrollView.getRefreshableView().scrollTo(0,location[1]);
        }
    };
    //举报帖子
    private void Report(){
        // Signed-out users are sent to Login_Activity. Signed-in users post the post's bid as aid,
        // their uid and type "1" to AppConfig.report, and get the server's verdict as a toast.
        if(!MyApplication.getLocalStore().getLogin()){
            MethodUtils.MyToast(Group_Detail_Activity.this,"请先登录！");
            Intent intent =new Intent();
            intent.putExtra("IsOpen",true);
            intent.putExtra("ActivityName","Group_Detail_Activity");
            intent.setClass(Group_Detail_Activity.this, Login_Activity.class);
            startActivity(intent);
        }else {
            String url = AppConfig.report;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 0) {
                            MethodUtils.MyToast(Group_Detail_Activity.this, "举报成功！");
                        } else {
                            MethodUtils.MyToast(Group_Detail_Activity.this, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MethodUtils.MyToast(Group_Detail_Activity.this, "请求失败，请检查网络状态后重试！");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String aid = getIntent().getStringExtra("bid");
                    params.put("aid", aid);//bid
                    params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                    params.put("type","1");//type
                    Log.e("----------",params.toString());
                    return AppConfig.GetToken(params, AppConfig.report,Group_Detail_Activity.this);
                }
            };
            MyApplication.getQueue().add(stringRequest);
        }
    }
    //图片选择
    public void ShowImagechose(){
        // Starts a fresh pick: both the picked paths and any earlier upload results are cleared
        // before the chooser opens. Up to 9 images can be picked, in mode 1, with the camera
        // offered.
        mSelectPath.clear();
        uploadList.clear();
        int selectedMode = 1;
        int maxNum = 9;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择
        if(mSelectPath != null && mSelectPath.size()>0){
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * Every result is forwarded to UMShareAPI first, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode,resultCode,data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_IMAGE&&resultCode==RESULT_OK){id_selectline.setVisibility(View.VISIBLE);
            mSelectPath.clear();
            // The chooser's list replaces the selection, and the shared adapter is notified so the
            // grid redraws.
            mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
            adapter.notifyDataSetChanged();
        }
    }
    //POPwindow显示
    public void ShowBottomPop(){inflate= LayoutInflater.from(this).inflate(R.layout.group_detail_bottom,null);
        //点击取消
        TextView tv_bottom_cancle =(TextView)inflate.findViewById(R.id.tv_bottom_cancle);
        //点击删除
        TextView tv_bottom_delete=(TextView)inflate.findViewById(R.id.tv_bottom_delete);
        // Sets up the bottom sheet: cancel closes it, and delete closes it and asks for
        // confirmation. Confirming queues DeleteBbs and finishes the activity at once, without
        // waiting, so the result toast appears after the screen has closed.
        tv_bottom_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){popupWindow.dismiss();}
            }
        });
        tv_bottom_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow!=null){popupWindow.dismiss();}
                final AlertDialog.Builder normalDialog =new AlertDialog.Builder(Group_Detail_Activity.this);
                normalDialog.setTitle("确定要删除该条帖子吗？");
                normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteBbs(bid);
                        finish();
                    }
                });
                normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                normalDialog.show();
            }
        });
        // The sheet is built like the share sheet: full width, focusable, with a background,
        // dimming to 0.95, bottom-anchored and sharing the same dismiss listener.
        popupWindow= new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        backgroundAlpha(0.95f);
        WindowManager m = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, Gravity.NO_GRAVITY));
        popupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new poponDismissListener());}

    /**删除帖子*/
    private void  DeleteBbs(final String bid){
        // The bid parameter has the same name as the field, and the caller passes the field. uid
        // and bid are added only when UserLocalStore reports a signed-in user; otherwise only what
        // GetToken adds is posted.
        String url=AppConfig.delete_bbs;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    Log.i("删除帖子",s);
                    if (jsonObject.getInt("code")==0){
                        MethodUtils.MyToast(Group_Detail_Activity.this, "删除成功");
                    }else {
                        MethodUtils.MyToast(Group_Detail_Activity.this,"操作失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.MyToast(Group_Detail_Activity.this,"网络错误");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                UserLocalStore userLocalStore = new UserLocalStore(Group_Detail_Activity.this);
                if (userLocalStore.getLogin()) {
                    params.put("uid", userLocalStore.getUserData().getUid());
                    params.put("bid", bid);
                }
                return AppConfig.GetToken(params, AppConfig.delete_bbs, Group_Detail_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Sets the whole window's alpha, from 0.0 (invisible) to 1.0 (opaque). Popups use 0.95,
        // and dismissal restores 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    /**
     * Any key pressed while the upload dialog shows closes it and raises isCancelled, which stops
     * the remaining Qiniu uploads and prevents posting. The key is then passed on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
            isCancelled=true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * One listener for both popups. The share popup is checked first, and either branch plays the
     * out animation and sets the window alpha back to 1.0.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            if(SharepopupWindow!=null){
                SharepopupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(Group_Detail_Activity.this, Gravity.NO_GRAVITY));
                backgroundAlpha(1.0f);
            }else if(popupWindow!=null){
                popupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(Group_Detail_Activity.this, Gravity.NO_GRAVITY));
                backgroundAlpha(1.0f);
            }
        }
    }

    //点击输入框以外区域时隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down, asks AppConfig.isShouldHideInput whether to hide the keyboard for the
        // focused view, then dispatches normally.
        boolean handled = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppConfig.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
            handled = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go straight to the window and then to onTouchEvent.
            // Activity.dispatchTouchEvent does the same for them, since it calls onUserInteraction
            // only on a touch-down.
            handled = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return handled;
    }
    //键盘弹起时显示评论框
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Treats the root shrinking by more than a third of the screen height as the keyboard
        // opening.
        int screenHeight=getWindowManager(). getDefaultDisplay().getHeight(); //屏幕高
        int keyHeight = screenHeight/3;       //弹起高度为屏幕高度的1/3
        // Zero bottoms are skipped because they occur on the first layout. For example, on a
        // 1920-pixel screen the limit is 640, so a bottom going from 1920 to 1100 (a drop of 820)
        // shows the input row and send button and hides id_review.
        if(oldBottom !=0 && bottom !=0 &&(oldBottom - bottom > keyHeight)){
            id_selectline.setVisibility(View.VISIBLE);id_sendmessage.setVisibility(View.VISIBLE);id_review.setVisibility(View.GONE);
        }
    }
}
