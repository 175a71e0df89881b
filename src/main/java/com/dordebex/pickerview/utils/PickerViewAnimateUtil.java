/*
 * Maps a gravity and an in/out direction to a slide animation resource for the picker.
 */
package com.dordebex.pickerview.utils;

import android.view.Gravity;

import com.hongdiangame.youqu.R;

public class PickerViewAnimateUtil {

    /**
     * Returned for any gravity that has no animation, so callers must check for -1 before loading
     * it.
     */
    private static final int INVALID = -1;

    /**
     * Get default translate animation
     *
     * @return animation id
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                // Example: BOTTOM with isInAnim true gives slide_in_bottom, and with false gives
                // slide_out_bottom.
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                // Any gravity other than BOTTOM lands here, including TOP and CENTER.
                return INVALID;
        }
    }
}
