/*
 * Binds a list of maps to rows that show each entry's title. Tapping a row starts target with the
 * entry's key value as an intent extra of the same name. The public constructor fixes the
 * group-post layout, the bid key and the post detail screen. Subclasses pass their own layout, key
 * and target through the protected one.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.talvanix.youqu.Group_Detail_Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小组首页的置顶帖子，点击打开帖子详情（资讯详情的相关文章同样用它）
 */
public class Group_Hot_Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mDataList;
    private LayoutInflater layoutInflater;
    /**
     * Inflated for every row, so it must contain a TextView with id id_title.
     */
    private int layout;
    private String key;
    private Class<?> target;

    public Group_Hot_Adapter(Context context, ArrayList<HashMap<String, String>> mDataList) {
        this(context, mDataList, R.layout.group_hot_item, "bid", Group_Detail_Activity.class);
    }

    //每行显示 title，点击把 key 对应的值交给 target 页面
    protected Group_Hot_Adapter(Context context, ArrayList<HashMap<String, String>> mDataList, int layout, String key, Class<?> target) {
        mContext = context;
        this.mDataList = mDataList;
        layoutInflater = LayoutInflater.from(context);
        this.layout = layout;
        this.key = key;
        this.target = target;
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
            convertView = layoutInflater.inflate(layout, null);
            viewHolder = new ViewHolder();
            viewHolder.id_title = (TextView) convertView.findViewById(R.id.id_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id_title.setText(mDataList.get(position).get("title"));
        // A new listener is set on each bind, so a recycled row opens the entry at its current
        // position and not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Example: with the default key, a row whose map has bid=12 starts the detail
                // screen with extra bid = "12". A map without the key sends null.
                intent.putExtra(key, mDataList.get(position).get(key));
                intent.setClass(mContext, target);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView id_title;
    }
}
