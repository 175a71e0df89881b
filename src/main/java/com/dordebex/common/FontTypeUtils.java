/*
 * Loads the app's default typeface from a font file bundled in the assets folder.
 */
package com.dordebex.common;

import android.content.Context;
import android.graphics.Typeface;

public class FontTypeUtils {

    // 获取程序默认字体
    public static Typeface NormalTypeFace(Context context) {
        // A new Typeface is created from assets on every call; nothing here caches it.
        return Typeface.createFromAsset(context.getAssets(), "fonts/PingFang.ttc");
    }
}
