/*
 * Holds the profile and device data of one user as private fields with public getters and setters,
 * none of which validates, trims or converts its value. sex is the only int field, so an unset sex
 * reads as 0 while every unset String field reads as null. token, dev_platform, udid, devip and
 * sct sit in the same object as the profile fields, so whoever copies or stores a UserInfo carries
 * them all together.
 */
package com.talvanix.models;

/**
 * Logged-in user as kept by UserLocalStore; the login code fills uid, name, nickname, summary, sex, ctime and sid.
 */
public class UserInfo {

    private String token;
    private String dev_platform;
    private String udid;
    private String devip;
    private String uid;
    private String sct;
    private String ctime;
    private String name;
    private String nickname;
    /**
     * Because this is an int, 0 is both the default and a storable value, so this class cannot
     * tell an unset sex from a stored 0.
     */
    private int sex;
    private String sid;
    private String summary;
    private String url;
    private String birthday;
    private String address;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDev_platform() {
        return dev_platform;
    }

    public void setDev_platform(String dev_platform) {
        this.dev_platform = dev_platform;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDevip() {
        return devip;
    }

    public void setDevip(String devip) {
        this.devip = devip;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSct() {
        return sct;
    }

    public void setSct(String sct) {
        this.sct = sct;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
