package com.talvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.talvanix.youqu.News_Details_Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯详情的相关文章，点击打开该文章
 */
public class NewsDetail_Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mDataList;
    private LayoutInflater layoutInflater;

    public NewsDetail_Adapter(Context context, ArrayList<HashMap<String, String>> mDataList) {
        mContext = context;
        this.mDataList = mDataList;
        layoutInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.newsdetail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id_title = (TextView) convertView.findViewById(R.id.id_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id_title.setText(mDataList.get(position).get("title"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("aid", mDataList.get(position).get("aid"));
                intent.setClass(mContext, News_Details_Activity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView id_title;
    }
}
