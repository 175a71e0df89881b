/*
 * Supplies one round image row per URL in mImageList and loads each through the shared
 * ImageLoader, with memory and disk caching, a stub while loading and an empty-state drawable for
 * an empty URI. getView inflates head_imagelist_item only when no recycled view is given, and it
 * keeps the image view itself as the row's tag so that a reused row skips the lookup.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvanix.view.XCRoundImageViewByXfermode;

import java.util.ArrayList;

public class Head_ListImage_adapter extends BaseAdapter {

	private ArrayList<String> mImageList = null;

	private Context mContext;

	private DisplayImageOptions options;

	private LayoutInflater layoutInflater;

	public Head_ListImage_adapter(Context ctx, ArrayList<String> mImageList) {
		this.mContext = ctx;
		this.mImageList = mImageList;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty).build();

		this.layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		XCRoundImageViewByXfermode mRoundImageView;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.head_imagelist_item, null);
			mRoundImageView = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.id_headimage);

			// The tag holds the image view rather than a holder object, and the cast in the else
			// branch depends on that.
			convertView.setTag(mRoundImageView);
		} else {
			mRoundImageView = (XCRoundImageViewByXfermode) convertView.getTag();

		}
		// Runs on every bind, including reuse, so the loader points the recycled view at the new
		// URL.
		ImageLoader.getInstance().displayImage(mImageList.get(position), mRoundImageView, options);

		return convertView;
	}

}
