/*
 * Event object carrying one message string, fixed once constructed.
 */
package com.talvanix.models;

public class ClickEvent {
    private String mMsg;
    public ClickEvent(String msg) {
        mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }
}
