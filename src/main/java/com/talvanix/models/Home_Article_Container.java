/*
 * Groups a list of Home_ArticleModel entries under an i_type and a name. The setter keeps the
 * caller's list reference and the getter hands back that same list, so changes made through either
 * side show up in the container; it is null until set.
 */
package com.talvanix.models;

import java.util.ArrayList;

public class Home_Article_Container {

    private String i_type;
    private String name;

    public String getI_type() {
        return i_type;
    }

    public void setI_type(String i_type) {
        this.i_type = i_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Home_ArticleModel> getArticleList() {
        return articleList;
    }

    public void setArticleList(ArrayList<Home_ArticleModel> articleList) {
        this.articleList = articleList;
    }

    private ArrayList<Home_ArticleModel> articleList;

}
