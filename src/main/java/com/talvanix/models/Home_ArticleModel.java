/*
 * Plain holder for one article of the home feeds: each field is private with public accessors, and
 * nothing here parses, checks or converts a value, so any string passed to a setter comes back
 * unchanged from its getter. Every scalar field, even counts and flags such as comment, is_top and
 * pic_num, is kept as a String. gid, author, pic_num and i_type have setters but no getters, so
 * they can be stored here but not read back through this class.
 */
package com.talvanix.models;

import java.util.ArrayList;

/**
 * One article row of the home feeds; ctime is in seconds, imageArray holds the pictures, images their o_image URLs.
 */
public class Home_ArticleModel {

    private String aid;
    private String gid;
    private String title;
    private String summary;
    private String source;
    private String author;
    private String ctime;
    private String comment;
    private String is_top;
    private String i_show_tpl;
    private String pic_num;
    private String i_type;
    /**
     * images and imageArray are set independently and nothing keeps them the same length; each
     * getter returns the stored list object itself, so a caller's changes to it show up here.
     */
    private ArrayList<String> images;
    private ArrayList<Home_Images> imageArray;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getI_show_tpl() {
        return i_show_tpl;
    }

    public void setI_show_tpl(String i_show_tpl) {
        this.i_show_tpl = i_show_tpl;
    }

    public void setPic_num(String pic_num) {
        this.pic_num = pic_num;
    }

    public void setI_type(String i_type) {
        this.i_type = i_type;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<Home_Images> getImageArray() {
        return imageArray;
    }

    public void setImageArray(ArrayList<Home_Images> imageArray) {
        this.imageArray = imageArray;
    }
}
