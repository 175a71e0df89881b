/*
 * Bridges page script in a WebView to a native image viewer. Script calls openImage with a clicked
 * image's src, the class finds that src's index in the URL list given to the constructor, and it
 * starts ImageDetail_Activity with the whole list, its size and a 1-based page number. The list is
 * kept by reference, and curImageUrl carries the clicked src from openImage into the lookup.
 */
package com.talvanix.view.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.talvanix.youqu.ImageDetail_Activity;

import java.util.ArrayList;

public class MyJavascriptInterface {
	private Context context;
	private ArrayList<String> imageUrls;
	private String curImageUrl;

	public MyJavascriptInterface(Context context, ArrayList<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		// The list must hold at least one element, since get(0) runs here.
		Log.i("imagehahha--------", imageUrls.get(0));
	}

	@JavascriptInterface
	public void openImage(String img) {

		curImageUrl = img;
		Log.i("curImageUrl", curImageUrl);
		int position = returnClickedPosition(curImageUrl);
		Log.i("点击了图片", position + "");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// ArrayList里面放图片地址
		bundle.putStringArrayList("ImageUrl", imageUrls);
		bundle.putInt("pageTotal", imageUrls.size());
		// The page is 1-based. A src at index 2 gives page 3, and a src not found (-1) gives page
		// 0.
		bundle.putInt("page", (position + 1));
		intent.setClass(context, ImageDetail_Activity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Matches against the curImageUrl field rather than the img argument, so openImage must set
	 * the field before calling this.
	 */
	private int returnClickedPosition(String img) {
		int i = -1;
		if (imageUrls != null && curImageUrl != null) {
			for (i = 0; i < imageUrls.size(); i++) {
				Log.i("图片地址hahhha", imageUrls.get(i).toString()
						+ "------------" + curImageUrl);
				// The list comes from the page's src attributes, cut after the file's extension, while
				// the clicked src keeps its query string; both are compared without it.
				if (imageUrls.get(i).toString().contains("?")) {
					String[] urlParts = imageUrls.get(i).toString().split("\\?");
					if (curImageUrl.split("\\?")[0].equals(urlParts[0])) {
						return i;
					}
				} else {
					if (imageUrls.get(i).equals(curImageUrl.split("\\?")[0])) {
						return i;
					}
				}
			}
			// A finished loop leaves i equal to the list size, so it is reset to mark "not found".
			i = -1;
		}
		return i;
	}
}
