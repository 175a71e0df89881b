/*
 * Reuses Group_Hot_Adapter's title rows with the newsdetail_item layout. A tap starts
 * News_Details_Activity with the row's aid value as the aid extra.
 */
package com.talvanix.adapter;

import android.content.Context;

import com.hongdiangame.youqu.R;
import com.talvanix.youqu.News_Details_Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资讯详情的相关文章，点击打开该文章
 */
public class NewsDetail_Adapter extends Group_Hot_Adapter {

    public NewsDetail_Adapter(Context context, ArrayList<HashMap<String, String>> mDataList) {
        super(context, mDataList, R.layout.newsdetail_item, "aid", News_Details_Activity.class);
    }
}
