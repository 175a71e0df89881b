/*
 * Runs a keyword search for articles. A typed or history-picked keyword is trimmed, saved to the
 * front of a history of up to ten entries, and posted to the search_article endpoint one page at a
 * time. Parsed articles are appended to a list whose rows open the article detail screen. Search
 * resets paging and clears old results before the first request. PageMore asks for the next page
 * only while PageIndex is below the pageCount from the last successful reply. History is read from
 * the app's local store once at start-up and written back after each search.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.HomeOneAdapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.Home_ArticleModel;
import com.talvanix.models.Home_Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索文章：关键词、搜索历史、结果列表（分页）
 */
public class Search_Activity extends Activity {

    public static Search_Activity Search_ActivityThis;
    private LinearLayout btngoback, ll_history;
    private EditText id_keyword;
    private TextView id_search;
    private ListView id_history_list, id_result_list;
    private ArrayList<String> historyList;
    private ArrayAdapter<String> historyAdapter;
    private ArrayList<Home_ArticleModel> articleList;
    private HomeOneAdapter articleAdapter;
    private String keyword = "";
    /**
     * Total pages from the last successful reply. It starts at 1, so PageMore refuses to page
     * before any reply has arrived (1 < 1 is false).
     */
    private int PageCount = 1;
    /**
     * The 1-based page of the most recent request. Search resets it to 1 and PageMore advances it.
     */
    public int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);
        Search_ActivityThis = this;
        InitView();
    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        id_keyword = (EditText) findViewById(R.id.id_keyword);
        id_search = (TextView) findViewById(R.id.id_search);
        id_search.setOnClickListener(onClickListener);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);

        id_history_list = (ListView) findViewById(R.id.id_history_list);
        // The adapter wraps this same list object, so SaveHistory edits it in place and only needs
        // notifyDataSetChanged to refresh the rows.
        historyList = MyApplication.getLocalStore().GetSearchHistory();
        historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historyList);
        id_history_list.setAdapter(historyAdapter);
        id_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a history row copies it into the box and runs the normal search, so it
                // is trimmed, moved to the front of the history and searched from page 1.
                id_keyword.setText(historyList.get(position));
                Search();
            }
        });

        id_result_list = (ListView) findViewById(R.id.id_result_list);
        articleList = new ArrayList<Home_ArticleModel>();
        articleAdapter = new HomeOneAdapter(this, R.layout.home_article_item, articleList);
        id_result_list.setAdapter(articleAdapter);
        id_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(Search_Activity.this, News_Details_Activity.class);
                // Only the tapped article's aid is passed on, under the extra key "aid".
                intent.putExtra("aid", articleList.get(position).getAid());
                startActivity(intent);
            }
        });
    }

    private void Search() {
        keyword = id_keyword.getText().toString().trim();
        // A keyword that is empty or all blanks stops here with a toast, leaving the history, the
        // paging and the shown results untouched.
        if (keyword.equals("")) {
            MethodUtils.MyToast(this, "请输入搜索内容！");
            return;
        }
        SaveHistory(keyword);
        ll_history.setVisibility(View.GONE);
        id_result_list.setVisibility(View.VISIBLE);
        // Paging restarts and old rows are cleared before the request, so the first page replaces
        // the previous search's results instead of following them.
        PageIndex = 1;
        articleList.clear();
        articleAdapter.notifyDataSetChanged();
        GetData();
    }

    //最新的在前，不重复，最多保留10条
    private void SaveHistory(String word) {
        // remove drops an earlier equal entry before the insert, so a repeated search moves that
        // entry to the front: with [a, b, c], searching b gives [b, a, c]. The loop then trims
        // from the end, so an eleventh entry pushes out the oldest one.
        historyList.remove(word);
        historyList.add(0, word);
        while (historyList.size() > 10) {
            historyList.remove(historyList.size() - 1);
        }
        historyAdapter.notifyDataSetChanged();
        // 以 JSON 字符串保存，含空格或逗号的关键词也能原样读回
        ArrayList<String> quoted = new ArrayList<String>();
        for (String s : historyList) {
            quoted.add(JSONObject.quote(s));
        }
        MyApplication.getLocalStore().SetSearchHistory(quoted);
    }

    public void PageMore() {
        // For example, after a reply with pageCount 3, two calls fetch pages 2 and 3, and the next
        // call only shows the toast.
        if (PageIndex < PageCount) {
            PageIndex++;
            GetData();
        } else {
            MethodUtils.MyToast(this, "没有更多了...");
        }
    }

    private void GetData() {
        // The keyword and page are copied into finals because Volley calls getParams later, when
        // it sends the request. A new Search or PageMore made before then cannot change what this
        // request asks for, and the page == 1 check below sees this request's page.
        final String word = keyword;
        final int page = PageIndex;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.search_article,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A non-zero code shows the server's message and leaves the list and
                            // PageCount as they were.
                            if (object.getInt("code") != 0) {
                                MethodUtils.MyToast(Search_Activity.this, object.getString("message"));
                                return;
                            }
                            JSONObject result = object.getJSONObject("result");
                            // PageCount is overwritten by every successful reply, so the count
                            // from the most recently loaded page governs PageMore.
                            PageCount = result.getInt("pageCount");
                            JSONArray array = result.getJSONArray("rst");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject oarticle = array.getJSONObject(i);
                                Home_ArticleModel model = new Home_ArticleModel();
                                model.setAid(oarticle.getString("aid"));
                                model.setGid(oarticle.getString("gid"));
                                model.setTitle(oarticle.getString("title"));
                                model.setSummary(oarticle.getString("summary"));
                                model.setSource(oarticle.getString("source"));
                                model.setAuthor(oarticle.getString("author"));
                                model.setCtime(System.currentTimeMillis() / 1000 + "");
                                model.setComment(oarticle.getString("comment"));
                                model.setIs_top(oarticle.getString("is_top"));
                                model.setI_show_tpl(oarticle.getString("i_show_tpl"));
                                model.setPic_num(oarticle.getString("pic_num"));
                                model.setI_type(oarticle.getString("i_type"));
                                ArrayList<Home_Images> arrayImages = new ArrayList<Home_Images>();
                                JSONArray images = oarticle.getJSONArray("images");
                                for (int j = 0; j < images.length(); j++) {
                                    Home_Images home_Images = new Home_Images();
                                    home_Images.setO_image(images.getJSONObject(j).getString("o_image"));
                                    home_Images.setZ_image(images.getJSONObject(j).getString("z_image"));
                                    arrayImages.add(home_Images);
                                }
                                model.setImageArray(arrayImages);
                                articleList.add(model);
                            }
                            articleAdapter.notifyDataSetChanged();
                            // The empty-result toast fires only when the first page brings no
                            // rows; an empty later page adds nothing and shows nothing.
                            if (page == 1 && articleList.isEmpty()) {
                                MethodUtils.MyToast(Search_Activity.this, "没有找到相关内容");
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing field lands here and is only printed; no
                            // toast is shown.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only show a toast; rows already in the list stay.
                MethodUtils.MyToast(Search_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("keyword", word);
                map.put("page", String.valueOf(page));
                // The posted fields are whatever AppConfig.GetToken builds from this
                // keyword-and-page map and the endpoint.
                return AppConfig.GetToken(map, AppConfig.search_article, Search_Activity.this);
            }
        };
        // The request goes on the app-wide Volley queue. Volley delivers responses on the main
        // thread, which lets the listener update the adapter directly.
        MyApplication.getQueue().add(stringRequest);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.id_search:
                    Search();
                    break;
                default:
                    break;
            }
        }
    };
}
