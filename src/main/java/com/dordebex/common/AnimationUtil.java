/*
 * Builds the slide-in and slide-out translate animations for popup panels, both lasting DURATION
 * milliseconds. A positive height moves that many pixels, while zero or a negative value moves by
 * the view's own height.
 */
package com.dordebex.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

//弹出框的进入、退出动画：上下平移 height 像素，0 表示平移自身高度
public class AnimationUtil {

    private static final long DURATION = 300;

    public static Animation createInAnimation(Context context, int height) {
        // Enter starts height pixels below and ends in place, e.g. height 200 runs y from +200 to
        // 0. Otherwise RELATIVE_TO_SELF 1 starts one own height lower.
        Animation animation = height > 0
                ? new TranslateAnimation(0, 0, height, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createOutAnimation(Context context, int height) {
        // Exit mirrors the enter path and ends height pixels, or one own height, below the resting
        // position.
        Animation animation = height > 0
                ? new TranslateAnimation(0, 0, 0, height)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(DURATION);
        return animation;
    }
}
