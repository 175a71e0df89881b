/*
 * A news article detail screen: it requests the article body, related articles and a paged comment
 * list from the server, and lets the user like comments, post a comment, report the article, share
 * it, or open the source page. InitView sends three independent Volley POST requests, and their
 * listeners fill the views and lists as each response arrives, in whatever order that is. The
 * article id comes from the launching Intent's "aid" extra and is read again inside every
 * request's getParams. PageIndex and PageCount, shared between LoadComment, PageMore and
 * SendMessage, drive paging by pull-up. The share button and the "load more" link depend on fields
 * that only the detail response sets.
 */
package com.talvanix.youqu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.FinishRefresh;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Comment_Adapter;
import com.talvanix.adapter.Comment_Adapter.CommentCallBack;
import com.talvanix.adapter.NewsDetail_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.config.ShareUtil;
import com.talvanix.models.ReplayList;
import com.talvanix.models.UserLocalStore;
import com.talvanix.view.ListViewForScrollView;
import com.talvanix.view.webview.MyJavascriptInterface;
import com.talvanix.view.webview.MyWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *Description:这个界面是新闻的详情界面
*/
public class News_Details_Activity extends Activity {

    private TextView id_Title,id_From,id_Time,id_comment_size,id_report,id_LoadMore;
    private WebView id_DetailWebView;
    private ListViewForScrollView id_instruction_list,id_comment_list;
    /**
     * Related articles as "aid"/"title" maps, owned by this activity and handed to detail_Adapter;
     * GetAboutarticles only ever appends to it.
     */
    private ArrayList<HashMap<String, String>> articlesList;
    /**
     * PageIndex is the last comment page requested and PageCount the page total from the most
     * recent comment response; both start at 1, so a pull-up before any comment response arrives
     * shows "no more".
     */
    private int PageIndex=1,PageCount=1;
    private NewsDetail_Adapter detail_Adapter;
    private RequestQueue mQueue;
    private LinearLayout btngoback,lin,share;
    private LayoutInflater inflater = null;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Comments accumulated across pages; LoadComment appends each page and SendMessage clears it
     * before reloading from page 1.
     */
    private ArrayList<ReplayList> replayList;
    private ImageView likepeople,id_review;
    private TextView id_sendmessage;
    private EditText id_Message;
    private UserLocalStore userLocalStore;
    /**
     * Built again on every share tap; the close button and the dismiss listener act on whichever
     * instance is current.
     */
    private PopupWindow popupWindow;
    private ShareUtil shareUtil;
    private View inflate;
    /**
     * Maps a user id to that user's profile fields; it is filled in place after being handed to
     * the comment adapter, and later entries for the same uid replace earlier ones.
     */
    private HashMap<String, HashMap<String, String>> mUserInfo;
    private Comment_Adapter comment_Adapter;
    private LinearLayout closedialog;
    /**
     * Image URLs taken from the current article HTML and passed to the JavaScript bridge.
     */
    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The window feature has to be requested before setContentView, since the framework
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_details_activity);
        InitView();
    }

    /**
     * Looks up the views, configures the WebView, wires the adapters and listeners, and then sends
     * the three initial requests. The adapters are attached before the requests go out, so the
     * listeners can append to their lists and call notifyDataSetChanged straight away.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void InitView(){
        userLocalStore=new UserLocalStore(this);
        id_sendmessage=(TextView) findViewById(R.id.id_sendmessage);
        id_Message=(EditText) findViewById(R.id.id_Message);
        id_sendmessage.setOnClickListener(onClickListener);
        id_review=(ImageView) findViewById(R.id.id_review);
        id_review.setOnClickListener(onClickListener);
        id_report=(TextView) findViewById(R.id.id_report);
        id_report.setOnClickListener(onClickListener);
        id_comment_size=(TextView) findViewById(R.id.id_comment_size);
        // The shared application request queue; LoadComment, GetData and GetAboutarticles add to
        // it through this field, while the like, report and comment requests call
        // MyApplication.getQueue() directly.
        mQueue= MyApplication.getQueue();
        id_Time=(TextView) findViewById(R.id.id_Time);
        id_Title=(TextView) findViewById(R.id.id_Title);
        id_From=(TextView) findViewById(R.id.id_From);
        id_DetailWebView=(WebView) findViewById(R.id.id_DetailWebView);
        WebSettings webSettings = id_DetailWebView.getSettings();
        // JavaScript has to be on for the page to call the "imagelistener" bridge that GetData
        // registers when the HTML contains images.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Single-column layout with no wide viewport makes the article HTML reflow to the screen
        // width rather than render at desktop width.
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        // UTF-8 matches the encoding later passed to loadDataWithBaseURL.
        webSettings.setDefaultTextEncodingName("UTF-8");
        btngoback=(LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        share=(LinearLayout) findViewById(R.id.share);
        share.setOnClickListener(onClickListener);
        inflater = LayoutInflater.from(this);
        lin = (LinearLayout) findViewById(R.id.Line_Container);
        id_LoadMore=(TextView) findViewById(R.id.id_LoadMore);
        id_LoadMore.setOnClickListener(onClickListener);
        articlesList=new ArrayList<>();
        id_instruction_list=(ListViewForScrollView) findViewById(R.id.id_instruction_list);
        detail_Adapter=new NewsDetail_Adapter(this, articlesList);
        id_instruction_list.setAdapter(detail_Adapter);
        id_comment_list=(ListViewForScrollView) findViewById(R.id.id_comment_list);
        replayList=new ArrayList<>();
        mUserInfo=new HashMap<>();

        // The callback tells the two tappable parts of a comment row apart by view id: the like
        // control starts a like request, and any other view opens the comment thread.
        comment_Adapter=new Comment_Adapter(this, replayList,mUserInfo, new CommentCallBack() {
            @Override
            public void CommentClick(View v, String id) {
                if(v.getId()==R.id.id_trumb)
                {
                    // The tapped view itself is passed on, because Thumbs looks up the counter
                    // text inside it after a successful response.
                    Thumbs(v, id);
                }else
                {
                    Intent intent=new Intent();
                    // The comment id travels to the thread screen under the key "cid".
                    intent.putExtra("cid",id);
                    intent.setClass(News_Details_Activity.this,Bbs_Details_Activity.class);
                    startActivity(intent);
                }
            }
        });

        id_comment_list.setAdapter(comment_Adapter);
        // These three requests are independent, and their responses may arrive in any order; each
        // one only writes to its own views and lists.
        GetData();
        GetAboutarticles();
        // Page 1 matches PageIndex's starting value, so the first pull-up asks for page 2.
        LoadComment(1);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.PullToRefreshScrollView);
        // Only pulling up from the bottom triggers a refresh, which is why the pull-down handler
        // is left empty.
        pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
        pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {}
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Formats the current moment as an abbreviated date and time for the "last
                // updated" label.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                new FinishRefresh(pullToRefreshScrollView).execute();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The next comment page is requested after the label is set; PageMore decides
                // whether there is a page left to fetch.
                PageMore();
            }
        });
    }

    /**
     * One listener serves the activity's buttons and the popup's close button, branching on the
     * clicked view's id.
     */
    private OnClickListener onClickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_sendmessage:
                    
                    SendMessage();
                    break;
                case R.id.id_report:
                    
                    Report();
                    break;
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.likepeople:
                {
                    Intent peopleIntent = new Intent();
                    peopleIntent.setClass(News_Details_Activity.this, LikePeople_Activity.class);
                    startActivity(peopleIntent);
                    break;
                }
                // Only reachable after ShowSharePop has inflated the popup and attached this
                // listener to its close button, so popupWindow is set by then.
                case R.id.closedialog:
                    popupWindow.dismiss();
                    break;
                case R.id.share:
                    // 详情未取到时没有可分享的内容
                    if (shareUtil != null)
                        ShowSharePop();
                    break;
                case R.id.id_LoadMore:
                    // 详情未取到时没有原文地址
                    if (id_LoadMore.getTag() == null)
                        break;
                    // The tag holds the article's original URL string, set by GetData, and is
                    // handed to the system as a VIEW intent so a browser or another matching app
                    // opens it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(id_LoadMore.getTag().toString());
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Likes the comment cid. A logged-out user gets a toast and is sent to the login screen with
     * no request; otherwise a POST goes to AppConfig.favor, and on code 0 the counter inside v
     * goes up by one locally, without a reload.
     */
    private void Thumbs(final View v,final String cid)
    {
        if(!MyApplication.getLocalStore().getLogin())
        {
            MethodUtils.MyToast(News_Details_Activity.this, "请先登录！");
            Intent intent = new Intent(News_Details_Activity.this, Login_Activity.class);
            intent.putExtra("ActivityName", "News_Details_Activity");
            MethodUtils.startActivity(News_Details_Activity.this, Login_Activity.class);
        }else
        {
            String url= AppConfig.favor;
            StringRequest stringRequest=new StringRequest(Method.POST, url, 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject=new JSONObject(arg0);
                            if(jsonObject.getInt("code")==0)
                            {
                                TextView Thumbs=(TextView) v.findViewById(R.id.Thumbs);
                                // Adds one to the number on screen, so a label reading "12"
                                // becomes "13"; text that is not a number throws, the catch below
                                // swallows it, and the label stays unchanged.
                                Thumbs.setText((Integer.valueOf(Thumbs.getText().toString())+1)+"");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // The comment id goes under "c_id", and the user id is added only while the
                    // store still reports a login when the request is built.
                    params.put("c_id", cid);
                    if(MyApplication.getLocalStore().getLogin())
                        params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                    return AppConfig.GetToken(params, AppConfig.favor,News_Details_Activity.this);
                }
            };
            MyApplication.getQueue().add(stringRequest);
        }
    }
    
    /**
     * Fetches one page of comments for the article (20 per page, ctype 1), appends them to
     * replayList, merges the accompanying user profiles into mUserInfo and refreshes the list. It
     * never clears anything itself, so a caller that wants a fresh list has to clear replayList
     * first, as SendMessage does.
     */
    private void LoadComment(final int NowPageIndex)
    {
        String url= AppConfig.list_by_aid;
        
        StringRequest stringRequest=new StringRequest(Method.POST, url, 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            Log.i("全部评论---", arg0);
                            JSONObject jsonObject=new JSONObject(arg0);
                            if(jsonObject.getInt("code")==0)
                            {
                                JSONObject jsonObject2=jsonObject.getJSONObject("result");
                                // PageCount is replaced on every response, so PageMore always
                                // compares against the server's latest total.
                                PageCount=jsonObject2.getInt("pageCount");
                                JSONArray jsonArray=jsonObject2.getJSONArray("list");
                                // The label counts the entries in the list just received, which is
                                // at most one page.
                                id_comment_size.setText("全部"+jsonArray.length()+"条评论"); 

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject itemObject=jsonArray.getJSONObject(i);
                                    ReplayList comment=new ReplayList();
                                    comment.setAid(itemObject.getString("aid"));
                                    comment.setContent(itemObject.getString("content"));
                                    comment.setCtime(itemObject.getString("time_str"));
                                    comment.setFavor_num(itemObject.getString("favor_num"));
                                    comment.setID(itemObject.getString("id"));
                                    comment.setReply_num(itemObject.getString("reply_num"));
                                    comment.setStatus(itemObject.getString("status"));
                                    comment.setUid(itemObject.getString("uid"));
                                    // Nested replies become plain string maps, keeping only id,
                                    // uid, touid, content, favor_num and ctime.
                                    ArrayList<HashMap<String, String>> item_replayList=new ArrayList<>();
                                    JSONArray jsonArray2=itemObject.getJSONArray("reply");
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        JSONObject jsonObject3=jsonArray2.getJSONObject(j);
                                        HashMap<String,String> map=new HashMap<>();
                                        map.put("id", jsonObject3.getString("id"));
                                        map.put("uid", jsonObject3.getString("uid"));
                                        map.put("touid", jsonObject3.getString("touid"));
                                        map.put("content", jsonObject3.getString("content"));
                                        map.put("favor_num", jsonObject3.getString("favor_num"));
                                        map.put("ctime", jsonObject3.getString("ctime"));
                                        item_replayList.add(map);
                                    }
                                    comment.setReply(item_replayList);
                                    // Appended, never replaced: loading page 2 after page 1 leaves
                                    // 40 rows if both pages are full.
                                    replayList.add(comment);
                                }
                                // "userinfo" is an object keyed by user, and each value is
                                // re-keyed in mUserInfo by its own "uid" field.
                                JSONObject jsonObject3=jsonObject2.getJSONObject("userinfo");
                                String key=null;
                                HashMap<String, String> map = null;
                                Iterator<?> it = jsonObject3.keys();
                                while (it.hasNext())
                                {
                                     key=it.next().toString();
                                     // A key whose value is not a JSON object makes getJSONObject
                                     // throw, which ends the loop; the catch then skips the
                                     // adapter refresh below for this response.
                                     if(jsonObject3.getJSONObject(key)!=null)
                                     {
                                         JSONObject jsonObject4=jsonObject3.getJSONObject(key);
                                             map=new HashMap<>();
                                             map.put("uid", jsonObject4.getString("uid"));
                                             map.put("nickname", jsonObject4.getString("nickname"));
                                             map.put("url", jsonObject4.getString("url"));
                                             map.put("summary", jsonObject4.getString("summary"));
                                             map.put("sex", jsonObject4.getString("sex"));
                                             mUserInfo.put(jsonObject4.getString("uid"), map);
                                     }
                                }
                                // Reached only when every field parsed, so a single malformed
                                // comment or profile leaves the list showing only the rows from
                                // earlier pages.
                                comment_Adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    // The article id is read from the Intent each time the request builds its
                    // body, along with the fixed ctype, page number and page size.
                    String aid=getIntent().getStringExtra("aid");
                    params.put("aid", aid);
                    params.put("ctype", "1");
                    params.put("page", String.valueOf(NowPageIndex));
                    params.put("count", "20");
                    return AppConfig.GetToken(params, AppConfig.list_by_aid,News_Details_Activity.this);
                }
                
            };
            mQueue.add(stringRequest);
        }
        
    /**
     * Advances to the next comment page if the server reported more. With pageCount 3, successive
     * pull-ups load pages 2 and 3, and a third pull-up only shows "no more".
     */
    private void PageMore()
    {
        // PageIndex is raised before the request goes out, so a failed request still counts that
        // page as loaded.
        if((PageIndex)<PageCount)
        {
            PageIndex++;
            LoadComment(PageIndex);
        }else
        {
            MethodUtils.MyToast(this, "没有更多了...");
        }
    }
    
    /**
     * Requests the article itself and fills in the title, source, time, share data, source link,
     * body HTML and tag row. A missing field throws in the try, and the fields after it are left
     * unset, so shareUtil or the link tag can stay null; the click handler checks both before
     * using them.
     */
    private void GetData() {
        String url= AppConfig.Newsdetail;
        StringRequest stringRequest=new StringRequest(Method.POST, url, 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            Log.e("----------", arg0);
                            JSONObject jsonObject1=new JSONObject(arg0);
                            JSONObject jsObject = jsonObject1.getJSONObject("result");
                            // Setting shareUtil here is what enables the share button.
                            shareUtil=new ShareUtil(News_Details_Activity.this, jsObject.getString("share_url"), jsObject.getString("title"), jsObject.getString("summary"),jsObject.getString("share_icon"));
                            id_Title.setText(jsObject.getString("title"));
                            id_From.setText(jsObject.getString("source"));
                            id_Time.setText("   "+jsObject.getString("time_str"));
                            // The original article URL is stored on the view's tag for the "load
                            // more" click.
                            id_LoadMore.setTag(jsObject.getString("url"));
                            String htmlstr= AppConfig.GetHtml(jsObject.getString("content"));
                            
                            // Image URLs are pulled from the wrapped HTML before loading so the
                            // bridge receives the full list.
                            imageList=GetImageSrc(htmlstr);
                            
                            // The bridge and the custom WebViewClient are installed only when at
                            // least one image was found; an article without images loads with
                            // neither.
                            if(imageList !=null &&!imageList.isEmpty())
                            {
                                id_DetailWebView.addJavascriptInterface(new MyJavascriptInterface(News_Details_Activity.this, imageList), "imagelistener");
                                id_DetailWebView.setWebViewClient(new MyWebViewClient());
                            }
                            // 先接上图片点击再载入，本页才能用到
                            id_DetailWebView.loadDataWithBaseURL(null, 
                                    htmlstr,
                                            "text/html", "UTF-8", null);
                            
                            JSONArray jsonArray=jsObject.getJSONArray("tags");
                            LinearLayout line;
                            // Clearing first keeps a repeated response from doubling the tag
                            // chips.
                            lin.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // jsObject is reused for each tag, so the article object is no
                                // longer reachable after this point.
                                jsObject = jsonArray.getJSONObject(i);
                                line = (LinearLayout) inflater.inflate(R.layout.news_detail_item, null);
                                // Right padding of 10 spaces the chips apart in the horizontal
                                // row.
                                line.setPadding(0, 0, 10, 0);
                                TextView tagName=(TextView) line.findViewById(R.id.id_TagName);
                                tagName.setText(jsObject.getString("name"));
                                lin.addView(line);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    String aid=getIntent().getStringExtra("aid");
                    params.put("aid", aid);
                    return AppConfig.GetToken(params, AppConfig.Newsdetail,News_Details_Activity.this);
                }
            };
            mQueue.add(stringRequest);
    }
    
    //截取网页图片
    private ArrayList<String> GetImageSrc(String html) {
        // Collects the src of every img tag whose URL ends in one of the listed image extensions,
        // in document order, matching tag and extension names case-insensitively.
        ArrayList<String> imageListSrc=new ArrayList<>();  
        // Group 1 is the optional opening quote and group 2 the URL up to a known image extension
        // followed by a word boundary. Tags without such an extension, for example a src ending in
        // ".webp", are not matched at all.
        Pattern p = Pattern  
                .compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>",  
                        Pattern.CASE_INSENSITIVE);  
        Matcher m = p.matcher(html);  
        String quote = null;  
        String src = null;  
        while (m.find()) {  
            quote = m.group(1);  
            // Without a quote, group 2 can run over several attributes. For <img src=a.png
            // title=b.gif>, group 2 is "a.png title=b.gif" because the greedy class ends at the
            // last extension, and splitting on whitespace keeps "a.png". With a quote, for <img
            // src="a b.png">, group 2 is already "a b.png" and is kept whole.
            src = (quote == null || quote.trim().length() == 0) ? m.group(2).split("\\s+")[0] : m.group(2);  
            imageListSrc.add(src);  
            Log.i("网页图片地址", src);
        } 
        return imageListSrc;
    }
    /**
     * Fetches the articles related to this one and appends each aid/title pair to articlesList.
     * Any parse error drops the whole batch before the adapter is notified.
     */
    private void GetAboutarticles() {
        String url= AppConfig.news_related;
        
        StringRequest stringRequest=new StringRequest(Method.POST, url, 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject1=new JSONObject(arg0);
                            JSONObject jsonArticles = jsonObject1.getJSONObject("result");
                            JSONArray jsonArray=jsonArticles.getJSONArray("articles");
                            
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3=jsonArray.getJSONObject(i);
                                HashMap<String, String> map=new HashMap<>();
                                map.put("aid", jsonObject3.getString("aid"));
                                map.put("title", jsonObject3.getString("title"));
                                // Appended, not replaced, so a second call would list the related
                                // articles twice.
                                articlesList.add(map);
                            }
                            detail_Adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    String aid=getIntent().getStringExtra("aid");
                    params.put("aid", aid);
                    return AppConfig.GetToken(params, AppConfig.news_related,News_Details_Activity.this);
                }
                
            };
            mQueue.add(stringRequest);
    }

    /**
     * Builds a new share popup on every call, wires its two share buttons and its close button,
     * dims the activity window and slides the popup in at the bottom of the screen. shareUtil must
     * already be set; the share click handler checks this before calling.
     */
    private void ShowSharePop() {
        inflate = LayoutInflater.from(News_Details_Activity.this).inflate(R.layout.share_chose_activity, null);
        LinearLayout id_shareToFriendAll = (LinearLayout) inflate.findViewById(R.id.id_shareToFriendAll);
        LinearLayout id_shareToFriend = (LinearLayout)inflate. findViewById(R.id.id_shareToFriend);
        id_shareToFriendAll.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Argument 1 is sent from the share-to-all button and 0 from the share-to-friend
                // button.
                shareUtil.wechatShare(1);
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        id_shareToFriend.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                shareUtil.wechatShare(0);
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        closedialog = (LinearLayout) inflate.findViewById(R.id.closedialog);
        closedialog.setOnClickListener(onClickListener);
        // Full width, content height, and focusable so it takes focus while it is shown.
        popupWindow = new PopupWindow(inflate, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // The window is dimmed slightly while the popup shows; poponDismissListener restores full
        // opacity.
        backgroundAlpha(0.95f);
        
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(News_Details_Activity.this, 0));
        popupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM,0,0);
        // The listener is attached after showAtLocation, but dismissal can only happen later, so
        // every dismissal still restores the alpha.
        popupWindow.setOnDismissListener(new poponDismissListener());
    }

    // 设置屏幕透明程度
    private void backgroundAlpha(float bgAlpha) {
        // Changing the attribute alpha fades the whole activity window, and writing the attributes
        // back applies it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs on every dismissal, whether through a share button, the close button or a touch
     * outside, and puts the window back to full opacity.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
            popupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(News_Details_Activity.this, 0));
        }
    }
    
    /**
     * Reports the article (type "0") for a logged-in user and shows either a success toast or the
     * server's message; a logged-out user gets a toast and the login screen, with
     * "News_Details_Activity" as the ActivityName extra.
     */
    private void Report()
    {
        if(!userLocalStore.getLogin())
        {
            MethodUtils.MyToast(News_Details_Activity.this, "请先登录！");
            Intent intent=new Intent();
            intent.putExtra("ActivityName", "News_Details_Activity");
            intent.setClass(News_Details_Activity.this, Login_Activity.class);
            startActivity(intent);
        }else
        {
            String url= AppConfig.report;
            StringRequest stringRequest=new StringRequest(Method.POST, url, 
                new Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject jsonObject=new JSONObject(arg0);
                            // Any code other than 0 shows the server's "message" text; a response
                            // without that field throws and shows nothing.
                            if(jsonObject.getInt("code")==0)
                            {
                                MethodUtils.MyToast(News_Details_Activity.this, "举报成功！");
                            }else
                            {
                                MethodUtils.MyToast(News_Details_Activity.this, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    return params;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    String aid=getIntent().getStringExtra("aid");
                    params.put("aid", aid);
                    params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                    params.put("type", "0");
                    return AppConfig.GetToken(params, AppConfig.report,News_Details_Activity.this);
                }
                
            };
            MyApplication.getQueue().add(stringRequest);
        }
    }
    
    /**
     * Posts the typed text as a comment on this article (ctype 1, source 3) after checking login
     * and that the box is not empty. On success it broadcasts a refresh, clears the box and
     * reloads the comments from the first page.
     */
    private void SendMessage()
    {
        if(!userLocalStore.getLogin())
        {
            MethodUtils.MyToast(News_Details_Activity.this, "请先登录！");
            Intent intent=new Intent();
            intent.putExtra("ActivityName", "News_Details_Activity");
            intent.setClass(News_Details_Activity.this, Login_Activity.class);
            startActivity(intent);
        }else
        {
            // Only an exactly empty box is rejected; text made only of spaces is still sent.
            if(id_Message.getText().toString().equals(""))
            {
                MethodUtils.MyToast(this, "请输入评论内容！");
            }else
            {
                String url= AppConfig.comment_add;
                StringRequest stringRequest=new StringRequest(Method.POST, url, 
                    new Listener<String>() {
                        @Override
                        public void onResponse(String arg0) {
                            try {
                                JSONObject jsonObject=new JSONObject(arg0);
                                if(jsonObject.getInt("code")==0)
                                {
                                    MethodUtils.MyToast(News_Details_Activity.this, "回复成功！");
                                    Intent intent=new Intent();
                                    // The broadcast carries the article id under "position" for
                                    // whichever receiver listens for this action.
                                    intent.setAction("action.RefushIndex");
                                    intent.putExtra("position", getIntent().getStringExtra("aid"));
                                    sendBroadcast(intent);
                                    id_Message.setText("");
                                    // The list is cleared and paging reset to 1 before reloading,
                                    // because LoadComment only appends and the new comment would
                                    // otherwise show up among duplicated earlier pages.
                                    replayList.clear();
                                    comment_Adapter.notifyDataSetChanged();
                                    PageIndex=1;
                                    LoadComment(1);
                                }else
                                {
                                    MethodUtils.MyToast(News_Details_Activity.this, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            MethodUtils.MyToast(News_Details_Activity.this, "请求失败，请检查网络状态后重试！");
                        }
                    })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        return params;
                    }
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        String aid=getIntent().getStringExtra("aid");
                        params.put("aid", aid);
                        params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                        params.put("ctype","1");
                        // The text is read from the box when the request builds its body.
                        params.put("content", id_Message.getText().toString());
                        params.put("source", "3");
                        return AppConfig.GetToken(params, AppConfig.comment_add,News_Details_Activity.this);
                    }
                    
                };
                MyApplication.getQueue().add(stringRequest);
            }
        }
    }
    
    
    /**
     * 点击空白处时，隐藏掉键(小键盘)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down it asks AppConfig.isShouldHideInput whether to close the soft keyboard
        // for the focused view, then dispatches the event normally.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // getCurrentFocus can be null when no view has focus, and isShouldHideInput receives
            // that value as it is.
            if (AppConfig.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events go through the normal activity dispatch, so onUserInteraction still runs
            // for them.
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other events follow the same route as the framework's activity dispatch: the
            // window's view tree gets them first, and onTouchEvent handles them only when nothing
            // there consumed them.
            ret = getWindow().superDispatchTouchEvent(ev);
            if (!ret) {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }
}
