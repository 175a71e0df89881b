/*
 * Renders a feed of Home_ArticleModel items and picks one of six article layouts for each item by
 * its i_show_tpl value, plus a hot-games header block when the value is tpl_addgame. Every row
 * inflates the same home_article_item layout, which contains all the layouts. On each bind,
 * getView hides them all and then shows the one that matches, so a recycled row never keeps a
 * stale layout. The last row also shows a load-more bar. Its click calls the load method of
 * whichever activity is the context, reached through that activity's static instance field.
 * Pictures load through ImageLoader, and the hot game icons get rounded corners.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talvanix.config.DateUtil;
import com.talvanix.models.Home_ArticleModel;
import com.talvanix.models.Home_HotGame;
import com.talvanix.models.Home_Images;
import com.talvanix.youqu.HomeOne_Activity;
import com.talvanix.youqu.HomeTwo_Activity;
import com.talvanix.youqu.Search_Activity;

import java.util.ArrayList;

public class HomeOneAdapter extends ArrayAdapter<Home_ArticleModel> {

	private LayoutInflater inflater;
	/**
	 * The holder is a field shared by all rows, not a local, so at any moment it refers to whichever
	 * row was bound most recently. The load-more listener below hides the bar that was clicked.
	 */
	ViewHolder holder = null;
	/**
	 * Besides inflation, it decides in the load-more listener which activity receives the load
	 * call.
	 */
	private Context mContext;
	/**
	 * The same list that is passed to the ArrayAdapter superclass. getCount and getView index into
	 * it directly, so changes to it show on the next redraw.
	 */
	private ArrayList<Home_ArticleModel> articleList;
	/**
	 * Options for article pictures: memory and disk caching, with the same list stub for loading,
	 * an empty URI and a failed load.
	 */
	private DisplayImageOptions options;
	/**
	 * The same settings as options, but drawn by RoundedBitmapDisplayer with a 40-pixel corner
	 * radius; it is used for the four hot game icons.
	 */
	private DisplayImageOptions titleOptions;
	private ArrayList<Home_HotGame> home_HotGames;

	/**
	 * resource is only handed to the superclass; getView always inflates home_article_item itself.
	 */
	public HomeOneAdapter(Context context, int resource, ArrayList<Home_ArticleModel> _articleList) {
		super(context, resource, _articleList);
		this.mContext = context;
		this.articleList = _articleList;

		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.icon_stub_list)
				.showImageForEmptyUri(R.drawable.icon_stub_list).showImageOnFail(R.drawable.icon_stub_list).cacheOnDisc(true).build();

		titleOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.icon_stub_list)
				.showImageForEmptyUri(R.drawable.icon_stub_list).showImageOnFail(R.drawable.icon_stub_list).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(40)).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// On first inflation every view of every layout is looked up once and stored in the
		// holder, which is then kept as the view's tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_article_item, null);
			holder.homefont1 = (TextView) convertView.findViewById(R.id.homefont1);
			// Fake bold is set on the paint once per inflated view and stays on when the view is
			// reused.
			holder.homefont1.getPaint().setFakeBoldText(true);

			holder.id_headLine = (LinearLayout) convertView.findViewById(R.id.id_headLine);

			holder.tpl_morepic = (LinearLayout) convertView.findViewById(R.id.tpl_morepic);
			holder.tpl_onepic = (RelativeLayout) convertView.findViewById(R.id.tpl_onepic);
			holder.tpl_nopic = (LinearLayout) convertView.findViewById(R.id.tpl_nopic);
			holder.tpl_video = (LinearLayout) convertView.findViewById(R.id.tpl_video);
			holder.tpl_gif = (LinearLayout) convertView.findViewById(R.id.tpl_gif);
			holder.tpl_ad = (LinearLayout) convertView.findViewById(R.id.tpl_ad);

			holder.group = (LinearLayout) convertView.findViewById(R.id.group);
			holder.loadingmore = (LinearLayout) convertView.findViewById(R.id.loadingmore);

			holder.tpl_morepic_title = (TextView) convertView.findViewById(R.id.tpl_morepic_title);
			holder.tpl_morepic_source = (TextView) convertView.findViewById(R.id.tpl_morepic_source);
			holder.tpl_morepic_comment = (TextView) convertView.findViewById(R.id.tpl_morepic_comment);
			holder.tpl_morepic_ctime = (TextView) convertView.findViewById(R.id.tpl_morepic_ctime);

			holder.item_image_0 = (ImageView) convertView.findViewById(R.id.item_image_0);
			holder.item_image_1 = (ImageView) convertView.findViewById(R.id.item_image_1);
			holder.item_image_2 = (ImageView) convertView.findViewById(R.id.item_image_2);

			holder.tpl_onepic_title = (TextView) convertView.findViewById(R.id.tpl_onepic_title);
			holder.tpl_onepic_source = (TextView) convertView.findViewById(R.id.tpl_onepic_source);
			holder.tpl_onepic_comment = (TextView) convertView.findViewById(R.id.tpl_onepic_comment);
			holder.tpl_onepic_ctime = (TextView) convertView.findViewById(R.id.tpl_onepic_ctime);

			holder.tpl_onepic_pic = (ImageView) convertView.findViewById(R.id.tpl_onepic_pic);

			holder.tpl_nopic_title = (TextView) convertView.findViewById(R.id.tpl_nopic_title);
			holder.tpl_nopic_source = (TextView) convertView.findViewById(R.id.tpl_nopic_source);
			holder.tpl_nopic_comment = (TextView) convertView.findViewById(R.id.tpl_nopic_comment);
			holder.tpl_nopic_ctime = (TextView) convertView.findViewById(R.id.tpl_nopic_ctime);

			holder.tpl_video_title = (TextView) convertView.findViewById(R.id.tpl_video_title);
			holder.tpl_video_source = (TextView) convertView.findViewById(R.id.tpl_video_source);
			holder.tpl_video_comment = (TextView) convertView.findViewById(R.id.tpl_video_comment);
			holder.tpl_video_ctime = (TextView) convertView.findViewById(R.id.tpl_video_ctime);

			holder.tpl_gif_title = (TextView) convertView.findViewById(R.id.tpl_gif_title);
			holder.tpl_gif_comment = (TextView) convertView.findViewById(R.id.tpl_gif_comment);
			holder.tpl_gif_ctime = (TextView) convertView.findViewById(R.id.tpl_gif_ctime);

			holder.tpl_gif_pic = (ImageView) convertView.findViewById(R.id.tpl_gif_pic);

			holder.tpl_ad_title = (TextView) convertView.findViewById(R.id.tpl_ad_title);
			holder.tpl_ad_source = (TextView) convertView.findViewById(R.id.tpl_ad_source);
			holder.tpl_ad_comment = (TextView) convertView.findViewById(R.id.tpl_ad_comment);
			holder.tpl_ad_ctime = (TextView) convertView.findViewById(R.id.tpl_ad_ctime);
			holder.tpl_ad_pic = (ImageView) convertView.findViewById(R.id.tpl_ad_pic);

			holder.hotgamepic1 = (ImageView) convertView.findViewById(R.id.hotgamepic1);
			holder.hotgamepic2 = (ImageView) convertView.findViewById(R.id.hotgamepic2);
			holder.hotgamepic3 = (ImageView) convertView.findViewById(R.id.hotgamepic3);
			holder.hotgamepic4 = (ImageView) convertView.findViewById(R.id.hotgamepic4);

			holder.hotgametitle1 = (TextView) convertView.findViewById(R.id.hotgametitle1);
			holder.hotgametitle2 = (TextView) convertView.findViewById(R.id.hotgametitle2);
			holder.hotgametitle3 = (TextView) convertView.findViewById(R.id.hotgametitle3);
			holder.hotgametitle4 = (TextView) convertView.findViewById(R.id.hotgametitle4);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every layout and the load-more bar start hidden on each bind, and the branches below
		// show only what this item needs. An i_show_tpl value that matches no branch, such as
		// tpl_addgame, leaves every article layout hidden.
		holder.tpl_morepic.setVisibility(View.GONE);
		holder.tpl_onepic.setVisibility(View.GONE);
		holder.tpl_nopic.setVisibility(View.GONE);
		holder.tpl_video.setVisibility(View.GONE);
		holder.tpl_gif.setVisibility(View.GONE);
		holder.tpl_ad.setVisibility(View.GONE);
		holder.loadingmore.setVisibility(View.GONE);
		// Only the last item shows the load-more bar, e.g. position 19 of a 20-item list. A new
		// listener replaces the old one each time this row is bound.
		if (position + 1 == articleList.size()) {
			holder.loadingmore.setVisibility(View.VISIBLE);
			holder.loadingmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context type picks the target: HomeOne_Activity and HomeTwo_Activity
					// call HomeLoadMore, and any other context is treated as Search_Activity and
					// calls PageMore. The bar hides itself after starting the load and reappears
					// on whichever row is last the next time rows are bound.
					if (mContext instanceof HomeOne_Activity) {
						HomeOne_Activity.homeOne_ActivityThis.HomeLoadMore();
						v.setVisibility(View.GONE);
					} else if (mContext instanceof HomeTwo_Activity) {
						HomeTwo_Activity.HomeTwo_ActivityThis.HomeLoadMore();
						v.setVisibility(View.GONE);
					} else {
						Search_Activity.Search_ActivityThis.PageMore();
						v.setVisibility(View.GONE);
					}
				}
			});
		}

		Home_ArticleModel model = new Home_ArticleModel();
		model = articleList.get(position);
		if (model.getI_show_tpl().equals("tpl_morepic")) {
			holder.tpl_morepic.setVisibility(View.VISIBLE);

			holder.tpl_morepic_title.setText(model.getTitle());
			holder.tpl_morepic_source.setText(model.getSource());
			// A comment count of "0" writes no "0评论" text; the view is emptied instead, as a
			// recycled row may still show another article's count.
			if (!model.getComment().equals("0"))
				holder.tpl_morepic_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_morepic_comment.setText("");
			// ctime is parsed with Long.valueOf, so a non-numeric string throws
			// NumberFormatException. The parsed value and 0 go to DateUtil.getTimeDiff, whose text
			// is shown.
			holder.tpl_morepic_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));

			ArrayList<Home_Images> images = new ArrayList<Home_Images>();
			images = model.getImageArray();

			// Up to 3 images are bound, the first three of a longer list. The slots are emptied
			// first, so a slot past the image count shows no picture of a recycled row.
			holder.item_image_0.setImageDrawable(null);
			holder.item_image_1.setImageDrawable(null);
			holder.item_image_2.setImageDrawable(null);
			if (images.size() == 1) {
				ImageLoader.getInstance().displayImage(images.get(0).getZ_image(), holder.item_image_0, options);

			} else if (images.size() == 2) {
				ImageLoader.getInstance().displayImage(images.get(0).getZ_image(), holder.item_image_0, options);
				ImageLoader.getInstance().displayImage(images.get(1).getZ_image(), holder.item_image_1, options);

			} else if (images.size() >= 3) {
				ImageLoader.getInstance().displayImage(images.get(0).getZ_image(), holder.item_image_0, options);
				ImageLoader.getInstance().displayImage(images.get(1).getZ_image(), holder.item_image_1, options);
				ImageLoader.getInstance().displayImage(images.get(2).getZ_image(), holder.item_image_2, options);
			}

		} else if (model.getI_show_tpl().equals("tpl_onepic")) {
			// A single picture comes from the first entry of imageArray, using the same options as
			// the multi-picture layout.
			holder.tpl_onepic.setVisibility(View.VISIBLE);
			holder.tpl_onepic_title.setText(model.getTitle());
			holder.tpl_onepic_source.setText(model.getSource());
			if (!model.getComment().equals("0"))
				holder.tpl_onepic_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_onepic_comment.setText("");
			holder.tpl_onepic_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));

			ArrayList<Home_Images> images = new ArrayList<Home_Images>();
			images = model.getImageArray();
			// An empty image list loads nothing into tpl_onepic_pic.
			if (images.size() > 0) {
				Home_Images image = new Home_Images();
				image = images.get(0);
				String url = image.getZ_image();
				ImageLoader.getInstance().displayImage(url, holder.tpl_onepic_pic, options);
			}

		} else if (model.getI_show_tpl().equals("tpl_nopic")) {
			holder.tpl_nopic.setVisibility(View.VISIBLE);
			holder.tpl_nopic_title.setText(model.getTitle());
			holder.tpl_nopic_source.setText(model.getSource());
			if (!model.getComment().equals("0"))
				holder.tpl_nopic_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_nopic_comment.setText("");
			holder.tpl_nopic_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));

		} else if (model.getI_show_tpl().equals("tpl_video")) {
			// Video items bind title, source, comment count and time; no image is loaded for this
			// layout here.
			holder.tpl_video.setVisibility(View.VISIBLE);
			holder.tpl_video_title.setText(model.getTitle());
			holder.tpl_video_source.setText(model.getSource());
			if (!model.getComment().equals("0"))
				holder.tpl_video_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_video_comment.setText("");
			holder.tpl_video_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));

		} else if (model.getI_show_tpl().equals("tpl_gif")) {
			// The gif layout has no source field, so only title, comment count and time are bound
			// as text.
			holder.tpl_gif.setVisibility(View.VISIBLE);
			holder.tpl_gif_title.setText(model.getTitle());
			if (!model.getComment().equals("0"))
				holder.tpl_gif_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_gif_comment.setText("");
			holder.tpl_gif_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));
			// The picture is the first image, as for tpl_onepic.
			if (model.getImageArray().size() > 0)
				ImageLoader.getInstance().displayImage(model.getImageArray().get(0).getZ_image(), holder.tpl_gif_pic, options);

		} else if (model.getI_show_tpl().equals("tpl_ad")) {
			// Ad items bind the same four text fields as the other layouts, and no image load is
			// made for them here.
			holder.tpl_ad.setVisibility(View.VISIBLE);
			holder.tpl_ad_title.setText(model.getTitle());
			holder.tpl_ad_source.setText(model.getSource());
			if (!model.getComment().equals("0"))
				holder.tpl_ad_comment.setText(model.getComment() + "评论");
			else
				holder.tpl_ad_comment.setText("");
			holder.tpl_ad_ctime.setText(DateUtil.getTimeDiff(Long.valueOf(model.getCtime()), 0));
		}

		//热门游戏 数据装载
		if (articleList.get(position).getI_show_tpl().equals("tpl_addgame")) {
			// tpl_addgame matches none of the article branches above, so such a row shows only
			// this block: the item title in homefont1 followed by four named game icons.
			holder.id_headLine.setVisibility(View.VISIBLE);
			holder.homefont1.setVisibility(View.VISIBLE);
			holder.homefont1.setText(articleList.get(position).getTitle());
			String Summary = articleList.get(position).getSummary(); //记录名字..
			// Summary is a comma-separated list of game names paired by index with imageArray.
			// Indices 0 to 3 are read, so both lists need at least 4 entries or an
			// ArrayIndexOutOfBounds or IndexOutOfBounds exception is thrown.
			String[] NameArray = Summary.split(",");
			//对应的四个游戏标题
			holder.hotgametitle1.setText(NameArray[0]);
			// Game slot n takes its name from NameArray[n-1] and its icon from imageArray entry
			// n-1. With Summary "A,B,C,D", A goes with image 0 in slot 1 and D with image 3 in
			// slot 4. Names or images past the fourth are not shown.
			ImageLoader.getInstance().displayImage(articleList.get(position).getImageArray().get(0).getZ_image(), holder.hotgamepic1, titleOptions);
			holder.hotgametitle2.setText(NameArray[1]);
			ImageLoader.getInstance().displayImage(articleList.get(position).getImageArray().get(1).getZ_image(), holder.hotgamepic2, titleOptions);
			holder.hotgametitle3.setText(NameArray[2]);
			ImageLoader.getInstance().displayImage(articleList.get(position).getImageArray().get(2).getZ_image(), holder.hotgamepic3, titleOptions);
			holder.hotgametitle4.setText(NameArray[3]);
			ImageLoader.getInstance().displayImage(articleList.get(position).getImageArray().get(3).getZ_image(), holder.hotgamepic4, titleOptions);
		} else {
			// Every other item hides the block, which a recycled tpl_addgame row would otherwise
			// keep.
			holder.id_headLine.setVisibility(View.GONE);
			holder.homefont1.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Counts articleList directly, which is the same list the superclass holds.
		return articleList.size();
	}

	@Override
	public Home_ArticleModel getItem(int position) {
		// ArrayAdapter reads the item from the list that was passed to the constructor.
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// ArrayAdapter returns the position itself as the id.
		return super.getItemId(position);
	}

	/**
	 * Holds every view of every layout in home_article_item and is filled once per inflation.
	 * Fields with no lookup in getView, such as hotgamepic5 and tpl_video_pic, stay null.
	 */
	class ViewHolder {
		//热门游戏
		public ImageView hotgamepic1;
		public ImageView hotgamepic2;
		public ImageView hotgamepic3;
		public ImageView hotgamepic4;
		public ImageView hotgamepic5;

		public TextView hotgametitle1;
		public TextView hotgametitle2;
		public TextView hotgametitle3;
		public TextView hotgametitle4;
		public LinearLayout id_headLine;
		//标题
		public TextView homefont1;

		/**
		 * Container layouts, one for each i_show_tpl value; getView makes at most one of them
		 * visible per row.
		 */
		public LinearLayout tpl_morepic;

		public LinearLayout tpl_nopic;

		private RelativeLayout tpl_onepic;

		public LinearLayout tpl_video;//视频
		public LinearLayout tpl_ad;//广告
		public LinearLayout tpl_gif;//动画

		public LinearLayout group;
		/**
		 * The load-more bar, shown only on the last row and hidden again by its own click.
		 */
		public LinearLayout loadingmore;

		public TextView tpl_morepic_title;
		public TextView tpl_morepic_source;
		public TextView tpl_morepic_comment;
		public TextView tpl_morepic_ctime;

		public TextView tpl_onepic_title;
		public TextView tpl_onepic_source;
		public TextView tpl_onepic_comment;
		public TextView tpl_onepic_ctime;

		public TextView tpl_nopic_title;
		public TextView tpl_nopic_source;
		public TextView tpl_nopic_comment;
		public TextView tpl_nopic_ctime;

		public TextView tpl_video_title;
		public TextView tpl_video_source;
		public TextView tpl_video_comment;
		public TextView tpl_video_ctime;

		public TextView tpl_gif_title;
		public TextView tpl_gif_comment;
		public TextView tpl_gif_ctime;

		public TextView tpl_ad_title;
		public TextView tpl_ad_source;
		public TextView tpl_ad_comment;
		public TextView tpl_ad_ctime;

		/**
		 * The three picture slots of tpl_morepic, filled in order from imageArray and cleared
		 * before each bind.
		 */
		public ImageView item_image_0;
		public ImageView item_image_1;
		public ImageView item_image_2;

		public ImageView tpl_onepic_pic;
		public ImageView tpl_gif_pic;
		public ImageView tpl_video_pic;
		public ImageView tpl_ad_pic;
	}
}
