/*
 * Event carrying one integer, num, fixed at construction.
 */
package com.talvanix.models;

public class ReadNoticeEvent {
    private int num;
    public ReadNoticeEvent(int num) {
        this.num = num;
    }
    public int getNum() {
        return num;
    }
}
