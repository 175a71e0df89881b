// Stand-in for the share and sign-in service (umeng socialize): signs in nobody; a sign-in request is answered
// through the listener's onError, saying the service is not available here.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    static final String UNAVAILABLE = "此环境不提供微信登录与分享服务";
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onError(platform, 0, new Throwable(UNAVAILABLE));
    }

    /**
     * Does nothing; the library hands the result on to the pending sign-in or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
