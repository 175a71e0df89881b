/*
 * Shows system notices as rows of content and time text, one per map in mDataList, and reuses rows
 * through a ViewHolder tag. The list is kept by reference, so the owner must call
 * notifyDataSetChanged after changing it.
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
 * 系统消息列表（点击由 Msg_Activity 处理）
 */
public class Msg_Notice_Adapter extends BaseAdapter {
    /**
     * Each map should carry content and timeString, and a missing key shows empty text.
     */
    private ArrayList<HashMap<String, String>> mDataList;
    private LayoutInflater layoutInflater;

    public Msg_Notice_Adapter(Context mContext, ArrayList<HashMap<String, String>> mDataList) {
        this.mDataList = mDataList;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row looks up its two TextViews. Recycled rows reuse them from
        // the tag and skip findViewById on each bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.msg_notice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);
            viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id_content.setText(mDataList.get(position).get("content"));
        viewHolder.id_Time.setText(mDataList.get(position).get("timeString"));
        return convertView;
    }

    class ViewHolder {
        TextView id_content;
        TextView id_Time;
    }
}
