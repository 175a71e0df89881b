/*
 * Shows the chosen image file paths as square grid cells and, while fewer than nine paths are
 * listed, adds one extra cell with an add-picture image. The constructor builds the display
 * options once and works out each cell's side from the screen width. getView inflates a cell or
 * reuses one through its ViewHolder, sizes it, and loads either the add-picture drawable or the
 * file through the shared ImageLoader. Clicks on the picture and on its delete button both go to
 * the same ClickCallBack, and the delete button carries the entry's path as its tag.
 */
package multi_image_selector.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Select_GridViewAdapter extends BaseAdapter
{

	List<String> list;
	/**
	 * Holds the layout params of the most recently inflated cell; it is only written during
	 * inflation.
	 */
	ViewGroup.LayoutParams para;
	Context context;
	private DisplayImageOptions options;
	private ClickCallBack mclickCallBack;
	/**
	 * Side length of a cell in pixels, fixed for the adapter's life.
	 */
	final int mGridWidth;
	

	public Select_GridViewAdapter(Context _context, List<String> _list,
			ClickCallBack clickCallBack,int ImageSize)
	{
		list = _list;
		context = _context;
		 this.mclickCallBack = clickCallBack;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).showStubImage(R.drawable.icon_stub)
				.showImageForEmptyUri(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_error).
				cacheOnDisc(true).build();
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		// API 13 and later read the size into a Point; older versions fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = wm.getDefaultDisplay().getWidth();
		}
		// Integer division, for example 1080 / 4 = 270 pixels; an ImageSize of zero would throw
		// here.
		mGridWidth = width/ ImageSize;
		
	}

	@Override
	public int getCount()
	{
		// For example, 3 paths give 4 cells, the last being the add cell; 9 or more paths give no
		// add cell.
		return list.size() < 9 ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selected_image_item, null);
			viewHolder.pic_item = (ImageView) convertView
					.findViewById(R.id.pic_item);
			viewHolder.id_del_image = (ImageView) convertView.findViewById(R.id.id_del_image);
			// The picture is sized only once, on inflation, and a recycled cell keeps that size.
			para = viewHolder.pic_item.getLayoutParams();
			para.height = mGridWidth;
			para.width = mGridWidth;
			
			viewHolder.pic_item.setLayoutParams(para);
            viewHolder.pic_item.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {
					mclickCallBack.Click(v);
				}
            	
            });
            viewHolder.id_del_image.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {
					mclickCallBack.Click(v);
				}
            	
            });
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		
		// Both new and reused cells get fresh square params, so every cell fills a mGridWidth
		// square in the grid.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(mGridWidth, mGridWidth);
	    convertView.setLayoutParams(param);
		// with fewer than 9 images the extra last cell has no delete button
		if (list.size() < 9 && position == list.size())
		{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_addpic, viewHolder.pic_item,options);
			
			viewHolder.id_del_image.setVisibility(View.GONE);
			
		}
		else
		{
			ImageLoader.getInstance().displayImage(
					"file://" + list.get(position), viewHolder.pic_item,options);
			
			viewHolder.id_del_image.setVisibility(View.VISIBLE);
			// The tag is set on every bind, because a recycled cell would otherwise keep the
			// previous entry's path.
			viewHolder.id_del_image.setTag(list.get(position));
		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView pic_item;
		ImageView id_del_image;
	}
	public interface ClickCallBack
	{
		public void Click(View v);
	}
}
