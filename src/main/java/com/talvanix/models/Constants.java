package com.talvanix.models;

import java.util.ArrayList;

/**
 * Column tabs of a game's article list in HomeTwo; the tab index is the article type.
 */
public class Constants {

    private static final String[] TITLES = {"全部", "新闻", "攻略", "视频", "图片", "活动"};

    public static ArrayList<NewsClassify> getData() {
        ArrayList<NewsClassify> list = new ArrayList<NewsClassify>();
        for (int i = 0; i < TITLES.length; i++) {
            NewsClassify classify = new NewsClassify();
            // The id is the array position, starting at 0. Inserting or reordering TITLES shifts
            // the id, and so the article type, of every later tab.
            classify.setId(i);
            classify.setTitle(TITLES[i]);
            list.add(classify);
        }
        return list;
    }
}
