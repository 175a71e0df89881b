/*
 * A RecyclerView adapter that shows the user's groups as items with an image and a name. Images
 * load through Universal Image Loader with rounded corners of radius 40, and a stub icon appears
 * while loading, for an empty URI, or on failure. Clicks are optional: a listener set through
 * setOnItemClickListener before items are bound receives the item's image view and the position
 * captured when the item was bound.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class Mygroup_Adapter extends RecyclerView.Adapter<Mygroup_Adapter.ViewHolder> {

    private ArrayList<HashMap<String,String>> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds only the holder created most recently; RecyclerView works with the returned instance,
     * not this field.
     */
    private Mygroup_Adapter.ViewHolder viewHolder;
    private DisplayImageOptions titleOptions;
    private Mygroup_Adapter.OnItemClickListener monItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only items bound after this call get a click listener, because onBindViewHolder attaches one
     * only when the listener is non-null.
     */
    public void setOnItemClickListener(Mygroup_Adapter.OnItemClickListener onItemClickListener) {
        this.monItemClickListener = onItemClickListener;
    }


    public Mygroup_Adapter(Context mContext, ArrayList<HashMap<String,String>> mDataList) {
        mInflater = LayoutInflater.from(mContext);
        this.mDataList = mDataList;
        this.mContext = mContext;
        // Same inflater as the one assigned at the top of the constructor.
        mInflater = LayoutInflater.from(mContext);
        titleOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub_list)
                .showImageForEmptyUri(R.drawable.icon_stub_list)
                .showImageOnFail(R.drawable.icon_stub_list).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(40)).build();
    }

    @Override
    public Mygroup_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes the layout params from the RecyclerView without
        // attaching the view; RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.mygroup_item,parent,false);
        viewHolder = new Mygroup_Adapter.ViewHolder(view);
        viewHolder.group_Image = (ImageView) view.findViewById(R.id.id_GroupImage);
        viewHolder.group_Name = (TextView) view.findViewById(R.id.id_GroupName);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A holder marked non-recyclable is not put back in the pool, so items that come back on
        // screen are built again by onCreateViewHolder.
        holder.setIsRecyclable(false);
        ImageLoader.getInstance().displayImage(mDataList.get(position).get("url"), holder.group_Image,titleOptions);
        Log.i("hahhah--------",position+"------"+mDataList.get(position).get("name")+"-----"+mDataList.get(position).get("url"));
        holder.group_Name.setText(mDataList.get(position).get("name"));

    //如果设置了回调，则设置点击事件
        if (monItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and the view passed is the
                    // group image rather than the whole item.
                    monItemClickListener.onItemClick(holder.group_Image, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so the caller must notify the adapter after changing it.
        return mDataList.size();
    }


    /**
     * Static, so it holds no reference to the adapter; its two fields stay null until
     * onCreateViewHolder fills them in.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView group_Image;
        TextView group_Name;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
