/*
 * Lists the groups tied to the current user on a Mine_List_Activity page. Each JSON row becomes a
 * string map with eight fixed keys, and tapping a row opens that group's home page.
 */
package com.talvanix.youqu;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.hongdiangame.youqu.R;
import com.talvanix.adapter.Mine_Groups_Adapter;
import com.talvanix.config.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的小组
 */
public class Mine_Groups extends Mine_List_Activity<HashMap<String, String>> {

    @Override
    protected int layout() {
        return R.layout.mine_groups;
    }

    //我加入的小组
    @Override
    protected String url() {
        return AppConfig.list_by_uid;
    }

    //页脚"共加入了N个小组"按已载入的行数显示
    @Override
    protected BaseAdapter createAdapter() {
        return new Mine_Groups_Adapter(this, mData);
    }

    @Override
    protected HashMap<String, String> parse(JSONObject item) throws JSONException {
        HashMap<String, String> json = new HashMap<String, String>();
        json.put("gGid", item.getString("gGid"));
        json.put("uid", item.getString("uid"));
        json.put("name", item.getString("name"));
        json.put("url", item.getString("url"));
        json.put("summary", item.getString("summary"));
        json.put("signs", item.getString("signs"));
        json.put("blogs", item.getString("blogs"));
        json.put("ctime", item.getString("ctime"));
        return json;
    }

    @Override
    protected void open(Object item) {
        if (item instanceof HashMap) {
            Intent intent = new Intent(Mine_Groups.this, Group_Home_Activity.class);
            // The map value is turned into a String and passed under the extra name g_g_id, not
            // gGid.
            intent.putExtra("g_g_id", ((HashMap<?, ?>) item).get("gGid") + "");
            startActivity(intent);
        }
    }
}
