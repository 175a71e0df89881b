/*
 * Event carrying one message string, set once in the constructor.
 */
package com.talvanix.models;

public class LoginEvent {
    private String mMsg;
    public LoginEvent(String msg) {
        mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }
}
