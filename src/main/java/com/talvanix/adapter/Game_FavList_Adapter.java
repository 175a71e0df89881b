/*
 * Shows a grid of games the user can mark as favourites, toggling each game's "gid" in a selection
 * list shared with the caller. While the grid is collapsed and there are more than eight games, it
 * shows eight cells, and the eighth is a "more" cell with the count of games not shown. Tapping
 * that cell expands the grid to the full list. Each cell reads "url", "name" and "gid" from its
 * game map.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hongdiangame.youqu.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class Game_FavList_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mcontext;
    private ArrayList<HashMap<String, String>> mDataList;
    /**
     * The caller's list, held by reference and changed in place by taps, so the caller reads the
     * final selection from it. A tap adds an ID only when it is absent, so taps never create
     * duplicates.
     */
    private ArrayList<String> mSelectIDList;
    /**
     * Starts true and is set false only by the "more" cell; nothing sets it back.
     */
    private Boolean collapsed = true; // 如果是true,显示前面8个。

    class ViewHolder {
        ImageView id_GameImage; // 游戏的图片ID
        ImageView id_GameSelect; // 游戏的选择按钮
        TextView id_GameName; // 游戏的名称
    }

    public Game_FavList_Adapter(Context context,
            ArrayList<HashMap<String, String>> dataList, ArrayList<String> selectIDList) {
        mcontext = context;
        mDataList = dataList;
        mSelectIDList = selectIDList;
        inflater = LayoutInflater.from(context);
    }

    
    /**
     * With 5 games the count is 5; with 12 games it is 8 while collapsed and 12 once expanded.
     * Exactly 8 games gives 8 plain cells, because the "more" cell needs more than 8.
     */
    public int getCount() {
        int count = 8;
        if (collapsed) {
            if (mDataList.size() <= 8) {
                count = mDataList.size();
            }
        } else {
            count = mDataList.size();
        }
        return count;

    }

    
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    
    public long getItemId(int position) {
        return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 12 games collapsed, position 7 becomes the "more" cell showing 12 - 7 = 5, the
        // games from index 7 to 11. It is inflated fresh on each bind and never tagged.
        if ((collapsed && (mDataList.size() > 8) && (position == 7))) {
            convertView = inflater.inflate(
                    R.layout.game_favlist_activity_default, null);
            TextView id_num = (TextView) convertView.findViewById(R.id.id_num);
            id_num.setText(String.valueOf(mDataList.size() - 7));
            convertView.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    collapsed = false;
                    notifyDataSetChanged();
                }
            });
        } else {
            ViewHolder viewHolder = null;
            // The "more" cell carries no tag, so the null-tag check keeps it from being reused as
            // a game cell after the grid expands.
            if ((convertView == null) || (convertView.getTag() == null)) {
                convertView = inflater.inflate(
                        R.layout.game_favlist_activity_item, null);
                viewHolder = new ViewHolder();
                viewHolder.id_GameImage = (ImageView) convertView
                        .findViewById(R.id.id_GameImage);
                viewHolder.id_GameSelect = (ImageView) convertView
                        .findViewById(R.id.id_GameSelect);
                viewHolder.id_GameName = (TextView) convertView
                        .findViewById(R.id.id_GameName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FinalBitmap bitmap = FinalBitmap.create(mcontext);
            bitmap.display(viewHolder.id_GameImage, mDataList.get(position)
                    .get("url"));
            // The icon is recomputed from the selection list on every bind, so recycled cells show
            // the right state.
            if (mSelectIDList.contains(mDataList.get(position).get("gid"))) {
                viewHolder.id_GameSelect
                        .setImageResource(R.drawable.btn_right_ed);
            } else {
                viewHolder.id_GameSelect
                        .setImageResource(R.drawable.groupbtnadd);
            }
            // The gid lives in the tag so the click handler toggles the game this cell currently
            // shows, not the one it was first inflated for.
            viewHolder.id_GameSelect.setTag(mDataList.get(position).get("gid"));
            viewHolder.id_GameSelect.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    // The icon and the list are updated directly, without notifyDataSetChanged,
                    // since only this cell changes.
                    if (mSelectIDList.contains(v.getTag().toString())) {
                        ((ImageView) v).setImageResource(R.drawable.groupbtnadd);
                        mSelectIDList.remove(v.getTag().toString());
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.btn_right_ed);
                        mSelectIDList.add(v.getTag().toString());
                    }
                }
            });
            viewHolder.id_GameName.setText(mDataList.get(position).get("name"));
        }

        return convertView;
    }

}
