/*
 * Gathers the server API endpoints, all built from Host, with request signing, the HTML wrapper
 * for article bodies, a keyboard hit test and logout. GetToken is the entry point for signed
 * requests. It copies the caller's params, adds uid when logged in, adds a seconds timestamp, and
 * adds the signature from Sign. Sign needs the endpoint path, so the URL passed in must start with
 * Host.
 */
package com.talvanix.config;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talvanix.youqu.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

//接口地址与公共方法
public class AppConfig {

    //服务器地址：系统属性 youqu.server，默认本机
    public static final String Host = System.getProperty("youqu.server", "http://127.0.0.1:8080");
    //签名密钥
    public static final String SignKey = "youqu-app";

    //用户
    public static final String LoginUrl = Host + "/api/LoginUrl";
    /**
     * Each endpoint is Host plus a fixed path. Host is read from the system property once, when
     * the class loads, so the property must be set before that to move every URL.
     */
    public static final String user_register = Host + "/api/user_register";
    public static final String registcode = Host + "/api/registcode";
    public static final String checkcode = Host + "/api/checkcode";
    public static final String user_info = Host + "/api/user_info";
    public static final String update_user_info = Host + "/api/update_user_info";
    public static final String reset_password = Host + "/api/reset_password";
    //首页、资讯
    public static final String My_GameList = Host + "/api/My_GameList";
    public static final String HomeArticle = Host + "/api/HomeArticle";
    public static final String article_list = Host + "/api/article_list";
    public static final String search_article = Host + "/api/search_article";
    public static final String Newsdetail = Host + "/api/Newsdetail";
    public static final String news_related = Host + "/api/news_related";
    public static final String game_by_type = Host + "/api/game_by_type";
    public static final String update_game = Host + "/api/update_game";
    //评论
    public static final String list_by_aid = Host + "/api/list_by_aid";
    public static final String list_by_aid_author = Host + "/api/list_by_aid_author";
    public static final String comment_detail = Host + "/api/comment_detail";
    public static final String comment_add = Host + "/api/comment_add";
    public static final String favor = Host + "/api/favor";
    public static final String report = Host + "/api/report";
    public static final String delete_commentreply = Host + "/api/delete_commentreply";
    public static final String profile_comment_list_by_uid = Host + "/api/profile_comment_list_by_uid";
    //小组
    public static final String recommend = Host + "/api/recommend";
    public static final String my_group = Host + "/api/my_group";
    public static final String all_group_by_type = Host + "/api/all_group_by_type";
    public static final String add_group = Host + "/api/add_group";
    public static final String delete_group = Host + "/api/delete_group";
    public static final String group_info = Host + "/api/group_info";
    public static final String member_app = Host + "/api/member_app";
    public static final String blog_top = Host + "/api/blog_top";
    public static final String blog_app = Host + "/api/blog_app";
    public static final String user_in_group = Host + "/api/user_in_group";
    public static final String user_is_sign = Host + "/api/user_is_sign";
    public static final String sign = Host + "/api/sign";
    public static final String blog_detail = Host + "/api/blog_detail";
    public static final String add_blog = Host + "/api/add_blog";
    public static final String delete_bbs = Host + "/api/delete_bbs";
    public static final String list_by_uid = Host + "/api/list_by_uid";
    public static final String list_by_uid_app = Host + "/api/list_by_uid_app";
    //消息
    public static final String unread_msg = Host + "/api/unread_msg";
    public static final String msg_all_list = Host + "/api/msg_all_list";
    public static final String msg_list = Host + "/api/msg_list";
    public static final String delete_notice = Host + "/api/delete_notice";
    //其他
    public static final String feedback = Host + "/api/feedback";
    public static final String imgtoken = Host + "/api/imgtoken";

    //参数签名：已登录时带上 uid，time 与 sign 随参数一起提交，sign = md5(接口路径?按键排序的参数&key=SignKey)
    public static Map<String, String> GetToken(Map<String, String> params, String url, Context context) {
        // Copying leaves the caller's map unchanged, so it can be reused for another request.
        Map<String, String> map = new HashMap<String, String>(params);
        // A uid supplied by the caller takes precedence over the logged-in user's.
        if (!map.containsKey("uid") && MyApplication.getLocalStore().getLogin()) {
            map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
        }
        // Whole seconds, e.g. a millisecond clock of 1234567 becomes "1234".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Stripping Host leaves the path, e.g. LoginUrl gives /api/LoginUrl. A URL shorter than
        // Host throws StringIndexOutOfBoundsException.
        map.put("sign", Sign(map, url.substring(Host.length())));
        return map;
    }

    public static String Sign(Map<String, String> params, String path) {
        StringBuilder builder = new StringBuilder(path).append("?");
        // TreeMap orders keys by String natural order, so the string does not depend on insertion
        // order. For example, {uid=7, time=100} on /api/x gives /api/x?time=100&uid=7&key=
        // followed by SignKey.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // Any existing sign entry is left out, so the signature never covers itself.
            if (!entry.getKey().equals("sign")) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        return MD5Helper.md5s(builder.append("key=").append(SignKey).toString());
    }

    //把正文包成完整页面，图片适应屏幕宽度（点击图片由 MyWebViewClient 接上）
    public static String GetHtml(String content) {
        // content is inserted as is, so it must already be HTML. The viewport tag and the img rule
        // keep wide pictures within the screen width.
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + content + "</body></html>";
    }

    //点击位置不在输入框内时隐藏键盘
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText touched outside its window rectangle, and false for a
        // null or non-EditText view. The comparisons are strict, so a touch exactly on an edge
        // counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }

    //退出登录
    public static void LoginOut(Context context) {
        // Delegates entirely to the local store's LoginOut.
        MyApplication.getLocalStore().LoginOut();
    }
}
