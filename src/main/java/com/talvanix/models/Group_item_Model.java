/*
 * Holds one group post row as filled from server data: ids, author, time, body, images and flags,
 * with plain getters and setters and no validation. Setters store the given list and map objects
 * themselves, and getters return the same references, so changes made through them appear in the
 * model. Ints default to 0 and the other fields to null until set.
 */
package com.talvanix.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One post row of a group list; images holds one URL per picture, userinfo the author's uid, nickname, url and summary.
 */
public class Group_item_Model {

    private String uid;
    /**
     * Post id. bid is also the extra key Group_Hot_Adapter uses to open a post.
     */
    private String bid;
    private String ctime;
    private String g_g_id;
    private String g_g_name;
    private String i_show_tpl;
    private String content;
    /**
     * One URL per picture. It is null until setImages is called, so check it before iterating.
     */
    private ArrayList<String> images;
    /**
     * Stored as an int, while is_video and canDelete are strings, so callers must compare each one
     * with the matching type.
     */
    private int is_top;
    private String is_video;
    private String videoUrl;
    private String video_screen;
    /**
     * Reply count as an int. 0 covers both no replies and a count that was never set.
     */
    private int reply_num;
    private String title;
    private int type;
    private String canDelete;
    private HashMap<String, String> userinfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getG_g_id() {
        return g_g_id;
    }

    public void setG_g_id(String g_g_id) {
        this.g_g_id = g_g_id;
    }

    public String getG_g_name() {
        return g_g_name;
    }

    public void setG_g_name(String g_g_name) {
        this.g_g_name = g_g_name;
    }

    public String getI_show_tpl() {
        return i_show_tpl;
    }

    public void setI_show_tpl(String i_show_tpl) {
        this.i_show_tpl = i_show_tpl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public String getIs_video() {
        return is_video;
    }

    public void setIs_video(String is_video) {
        this.is_video = is_video;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideo_screen(String video_screen) {
        this.video_screen = video_screen;
    }

    public int getReply_num() {
        return reply_num;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCanDelete(String canDelete) {
        this.canDelete = canDelete;
    }

    public HashMap<String, String> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(HashMap<String, String> userinfo) {
        this.userinfo = userinfo;
    }
}
