/*
 * Extends Common_Container with three home-page sections: a top hot-game block, a single article
 * model and a bottom hot-game block. Each section is a plain reference that is stored and returned
 * as is, and it stays null until its setter is called, so readers must allow for a missing
 * section.
 */
package com.talvanix.models;

public class Home_Container extends Common_Container{

    private Home_HotGameTop Home_HotGameTopModel;

    public Home_HotGameTop getHome_HotGameTopModel() {
        return Home_HotGameTopModel;
    }

    public void setHome_HotGameTopModel(Home_HotGameTop home_HotGameTopModel) {
        Home_HotGameTopModel = home_HotGameTopModel;
    }

    public Home_ArticleModel getHome_Article() {
        return Home_Article;
    }

    public void setHome_Article(Home_ArticleModel home_Article) {
        Home_Article = home_Article;
    }

    public Home_HotGameBottom getHome_HotGameBottomModel() {
        return Home_HotGameBottomModel;
    }

    public void setHome_HotGameBottomModel(Home_HotGameBottom home_HotGameBottomModel) {
        Home_HotGameBottomModel = home_HotGameBottomModel;
    }

    private Home_ArticleModel Home_Article;

    private Home_HotGameBottom Home_HotGameBottomModel;
}
