/*
 * Shares a link with its title and summary through the social share library to one of two chat
 * targets, and reports the outcome in a centred toast. The constructor only stores the data, and
 * each wechatShare call starts a new share action.
 */
package com.talvanix.config;

import android.app.Activity;

import com.dordebex.common.MethodUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

//微信分享：1 朋友圈，0 微信好友
public class ShareUtil {

    private Activity mActivity;
    private String mUrl, mTitle, mSummary;

    /**
     * icon (the share picture) is accepted for the callers but not sent: the share service takes no image here.
     */
    public ShareUtil(Activity activity, String url, String title, String summary, String icon) {
        mActivity = activity;
        mUrl = url;
        mTitle = title;
        mSummary = summary;
    }

    public void wechatShare(int flag) {
        // Only 1 selects the moments target. Any other flag, not just 0, shares to a friend.
        SHARE_MEDIA media = flag == 1 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
        new ShareAction(mActivity).setPlatform(media).withTitle(mTitle).withText(mSummary).withTargetUrl(mUrl)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Start and cancel do nothing, and only success and error show a toast.
                        MethodUtils.MyToast(mActivity, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // Shows the library's error message when one exists, otherwise the generic
                        // failure text.
                        MethodUtils.MyToast(mActivity, throwable != null && throwable.getMessage() != null
                                ? throwable.getMessage() : "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                }).share();
    }
}
