package com.talvanix.models;

/**
 * One column tab of HomeTwo; id is the tab index.
 */
public class NewsClassify {

    /**
     * Starts at 0, because Constants.getData assigns ids from the array position.
     */
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
