/*
 * Data holder for one comment row, with private fields and public accessors that store and return
 * values as given. Counts, flags and times such as favor_num, reply_num, is_louzhu and ctime stay
 * Strings and are never converted here. status has a setter but no getter. Nothing checks that
 * images and o_images have the same length, so code that pairs them by index must check both
 * sizes.
 */
package com.talvanix.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One comment row; images are the thumbnails and o_images the originals at the same index, reply the replies to it.
 */
public class ReplayList {

    private String aid;
    private String is_louzhu;
    private String content;
    private String ctime;
    private String favor_num;
    /**
     * ID is upper-case, so its accessors are getID and setID, unlike the lower-case aid and uid.
     */
    private String ID;
    private String reply_num;
    private String status;
    private String uid;
    private ArrayList<String> images;
    private ArrayList<String> o_images;
    /**
     * Each reply is a string-to-string map whose keys are whatever the filling code puts in, since
     * this class never reads them.
     */
    private ArrayList<HashMap<String, String>> reply;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getIs_louzhu() {
        return is_louzhu;
    }

    public void setIs_louzhu(String is_louzhu) {
        this.is_louzhu = is_louzhu;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getFavor_num() {
        return favor_num;
    }

    public void setFavor_num(String favor_num) {
        this.favor_num = favor_num;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getReply_num() {
        return reply_num;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getO_images() {
        return o_images;
    }

    public void setO_images(ArrayList<String> o_images) {
        this.o_images = o_images;
    }

    public ArrayList<HashMap<String, String>> getReply() {
        return reply;
    }

    public void setReply(ArrayList<HashMap<String, String>> reply) {
        this.reply = reply;
    }
}
