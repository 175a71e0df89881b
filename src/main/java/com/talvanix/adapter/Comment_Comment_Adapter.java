/*
 * Lists a comment's replies and resolves each author's uid to a nickname through mUserInfo. It
 * shows at most the first replies, plus a summary row with the total when more exist. getCount,
 * getItem and getView all derive the visible count from ShowCount, so the summary row sits at
 * position ShowCount().
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hongdiangame.youqu.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论下的回复列表：最多显示 MaxShow 条，回复数更多时末行显示"共N条回复"
 */
public class Comment_Comment_Adapter extends BaseAdapter {
    private static final int MaxShow = 3;
    private LayoutInflater inflater;
    private HashMap<String, HashMap<String, String>> mUserInfo;
    private ArrayList<HashMap<String, String>> mReply;
    /**
     * Total reply count given by the caller. It may exceed mReply.size(), and it only decides
     * whether the summary row appears and what number it shows.
     */
    private int replynum;

    public Comment_Comment_Adapter(Context context, HashMap<String, HashMap<String, String>> mUserInfo,
                                   ArrayList<HashMap<String, String>> reply, int replynum) {
        this.mUserInfo = mUserInfo;
        this.mReply = reply;
        this.replynum = replynum;
        inflater = LayoutInflater.from(context);
    }

    private int ShowCount() {
        return Math.min(mReply.size(), MaxShow);
    }

    @Override
    public int getCount() {
        // Example: 5 replies loaded and replynum 8 give 3 rows plus the summary, 4 in all. 2
        // loaded with replynum 2 give just 2.
        return ShowCount() + (replynum > ShowCount() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The summary row has no backing data, so it returns null.
        return position < ShowCount() ? mReply.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled views can come from either kind of row, so both branches set the text on every
        // bind.
        if (position >= ShowCount()) {
            viewHolder.id_content.setText("共" + replynum + "条回复");
            return convertView;
        }
        HashMap<String, String> map = mReply.get(position);
        String name = GetName(map.get("uid"));
        String touid = map.get("touid");
        // touid 为空或"0"时是直接回复评论，否则显示"A 回复 B"
        if (touid != null && !touid.equals("") && !touid.equals("0") && mUserInfo.containsKey(touid)) {
            // The target's name is added only when mUserInfo knows that uid. An unknown target
            // leaves just the author's name.
            name = name + " 回复 " + GetName(touid);
        }
        viewHolder.id_content.setText(name + ": " + map.get("content"));
        return convertView;
    }

    private String GetName(String uid) {
        HashMap<String, String> user = mUserInfo.get(uid);
        // A missing user or nickname yields an empty name, so the row then starts with ": ".
        return user != null && user.get("nickname") != null ? user.get("nickname") : "";
    }

    class ViewHolder {
        TextView id_content;
    }
}
