package com.talvanix.models;

/**
 * One hot game of Home_HotGameTop/Bottom.
 */
public class Home_HotGame {

    private String gid;
    private String name;
    private String url;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
