package com.talvanix.models;

/**
 * Field names start with capitals and match their getter and setter names; renaming a field here
 * changes which name the accessors read and write.
 */
public class Home_Container extends Common_Container{

    private Home_HotGameTop Home_HotGameTopModel;

    public Home_HotGameTop getHome_HotGameTopModel() {
        return Home_HotGameTopModel;
    }

    public void setHome_HotGameTopModel(Home_HotGameTop home_HotGameTopModel) {
        Home_HotGameTopModel = home_HotGameTopModel;
    }

    /**
     * Despite the name, this returns a single Home_ArticleModel, not a Home_Article_Container.
     */
    public Home_ArticleModel getHome_Article_Container() {
        return Home_Article_Container;
    }

    public void setHome_Article_Container(Home_ArticleModel home_Article_Container) {
        Home_Article_Container = home_Article_Container;
    }

    public Home_HotGameBottom getHome_HotGameBottomModel() {
        return Home_HotGameBottomModel;
    }

    public void setHome_HotGameBottomModel(Home_HotGameBottom home_HotGameBottomModel) {
        Home_HotGameBottomModel = home_HotGameBottomModel;
    }

    private Home_ArticleModel Home_Article_Container;

    private Home_HotGameBottom Home_HotGameBottomModel;
}
