/*
 * Event holding one message string, set by its constructor and only readable afterwards.
 */
package com.talvanix.models;

public class GetNoticeEvent {
    private String mMsg;
    public GetNoticeEvent(String msg) {
        mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }
}
