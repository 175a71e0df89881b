/*
 * Builds the display options for list images: a stub while loading, a separate drawable for empty
 * URIs and another on failure, cached in memory and on disk. Each call returns a new options
 * object.
 */
package com.dordebex.common;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

//列表图片的显示选项
public class ImageLoaderOptions {

    public static DisplayImageOptions getListOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
