/*
 * Shows the current user's own posts as a Mine_List_Activity page. It supplies the layout, the
 * list_by_uid_app endpoint, a Group_Index_Adapter bound to the shared mData list, a parser that
 * turns each JSON row into a Group_item_Model, and a tap handler that opens the post's detail page
 * by bid.
 */
package com.talvanix.youqu;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.hongdiangame.youqu.R;
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.models.Group_item_Model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 */
public class Mine_BBS extends Mine_List_Activity<Group_item_Model> {

    @Override
    protected int layout() {
        return R.layout.mine_bbs;
    }

    //我的帖子列表
    @Override
    protected String url() {
        return AppConfig.list_by_uid_app;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new Group_Index_Adapter(this, mData);
    }

    @Override
    protected Group_item_Model parse(JSONObject item) throws JSONException {
        JSONObject user = item.getJSONObject("userinfo");
        Group_item_Model model = new Group_item_Model();
        model.setUid(user.getString("uid"));
        model.setBid(item.getString("bid"));
        // ctime holds the server's time_str text as given.
        model.setCtime(item.getString("time_str"));
        model.setG_g_id(item.getString("g_g_id"));
        model.setG_g_name(item.getString("g_g_name"));
        model.setI_show_tpl(item.getString("i_show_tpl"));
        model.setIs_video(item.getString("is_video"));
        model.setVideoUrl(item.getString("videoUrl"));
        // The image URLs are copied one by one into a new list; an empty array gives an empty
        // list.
        JSONArray images = item.getJSONArray("images");
        ArrayList<String> data = new ArrayList<String>();
        for (int k = 0; k < images.length(); k++) {
            data.add(images.getString(k));
        }
        model.setImages(data);
        model.setContent(item.getString("summary"));
        model.setIs_top(item.getInt("is_top"));
        model.setReply_num(item.getInt("reply_num"));
        model.setTitle(item.getString("title"));
        model.setType(item.getInt("type"));
        // The author's uid, nickname, url and summary are also kept as a plain string map on the
        // model.
        HashMap<String, String> userinfo = new HashMap<String, String>();
        userinfo.put("uid", user.getString("uid"));
        userinfo.put("nickname", user.getString("nickname"));
        userinfo.put("url", user.getString("url"));
        userinfo.put("summary", user.getString("summary"));
        model.setUserinfo(userinfo);
        return model;
    }

    @Override
    protected void open(Object item) {
        // A null or foreign item, such as getItemAtPosition can give for a header row, does
        // nothing.
        if (item instanceof Group_item_Model) {
            Intent intent = new Intent(Mine_BBS.this, Group_Detail_Activity.class);
            intent.putExtra("bid", ((Group_item_Model) item).getBid());
            startActivity(intent);
        }
    }
}
