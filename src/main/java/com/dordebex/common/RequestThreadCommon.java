/*
 * Runs a single HTTP request on its own thread and reports the outcome to a Handler. The
 * constructor stores every input, and run() picks GET or form POST, calls HttpUtil, and packs the
 * result into a Message. The Message's what is the caller's code, arg1 is a success or fail flag,
 * and obj is the body. Starting the thread with start() keeps the network call off the caller's
 * thread.
 */
package com.dordebex.common;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class RequestThreadCommon extends Thread {

    public static final int REQUEST_DATA_SUCCESS = 0;
    public static final int REQUEST_DATA_FAIL = 1;
    private int httpType;//请求方式
    private Map<String, String> mMap;
    private Handler mHandler;
    private String maction;
    private int mwhat;
    private String mHostUrl = "";
    private String mParams = "";//传入参数

    /**
     * what is copied to Message.what so the caller's Handler can tell requests apart; map is sent
     * only by POST and Params only by GET.
     */
    public RequestThreadCommon(String action, int what, int httpType, Map<String, String> map, Handler handler, String HostUrl, String Params) {
        maction = action;
        mwhat = what;
        mMap = map;
        mHandler = handler;
        this.httpType = httpType;
        mHostUrl = HostUrl;
        mParams = Params;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = mwhat;
        String Result = "";
        // The URL is always built, but only GET uses it: host H and params "a=1" give "H?a=1".
        String webUrl = mHostUrl + "?" + mParams;
        try {
            // 0 为 GET，其余为表单 POST
            if (httpType == 0) {
                Result = HttpUtil.get(webUrl);
            } else {
                // The POST goes to the bare host URL with mMap as form fields, and mParams is
                // ignored.
                Result = HttpUtil.postForm(mHostUrl, mMap);
            }
            // A call that returns without throwing but gives an empty body still counts as a
            // failure.
            if (!"".equals(Result)) {
                msg.arg1 = REQUEST_DATA_SUCCESS;
            } else {
                msg.arg1 = REQUEST_DATA_FAIL;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception Result keeps its last value, normally "", so obj is an empty string
            // rather than null.
            msg.arg1 = REQUEST_DATA_FAIL;
        }
        msg.obj = Result;
        // The message is always sent, on success and failure alike, so the Handler gets exactly
        // one reply per run.
        mHandler.sendMessage(msg);
    }
}
