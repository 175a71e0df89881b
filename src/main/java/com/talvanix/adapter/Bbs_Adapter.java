/*
 * Adapter for the replies under a discussion post. Each row is a string map giving author, reply
 * target, time, content, avatar URL, author uid and reply id. getView binds these into a recycled
 * item view and shows a delete link only on rows whose uid matches the logged-in user. Tapping
 * that link opens a confirm dialog, whose positive button calls DeleteComment. DeleteComment sends
 * a Volley POST through the app-wide queue and, on success, removes the row from the shared list
 * and refreshes.
 */
package com.talvanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.models.UserLocalStore;
import com.talvanix.youqu.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论贴Adapter
 */
public class Bbs_Adapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Held by reference from the caller, so removals in DeleteComment also change the caller's
     * list.
     */
    private ArrayList<HashMap<String, String>> mDataList;
    private DisplayImageOptions options;
    private UserLocalStore userLocalStore = null;


    public Bbs_Adapter(Context context, ArrayList<HashMap<String, String>> mDataList) {
        mContext = context;
        this.mDataList = mDataList;
        layoutInflater = LayoutInflater.from(context);
        // Used both to decide which rows may be deleted and to supply the uid sent with a delete
        // request.
        userLocalStore = new UserLocalStore(mContext);
        // Distinct stub, empty and error drawables make the three image states visible, and
        // avatars are rounded with radius 30.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error)
                .displayer(new RoundedBitmapDisplayer(30)) //圆角图片
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the item root's own layout params are ignored.
            convertView = layoutInflater.inflate(R.layout.bbs_detail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id_Image = (ImageView) convertView.findViewById(R.id.id_Image);
            viewHolder.id_Name = (TextView) convertView.findViewById(R.id.id_Name);
            viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
            viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);
            viewHolder.tv_bbsdetail_delete = (TextView) convertView.findViewById(R.id.tv_bbsdetail_delete);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below can use it.
        final HashMap<String, String> map = mDataList.get(position);
        viewHolder.id_content.setText(map.get("content"));
        // Shows "A回复了B", e.g. username "Li" and toUsername "Wang" give "Li回复了Wang".
        viewHolder.id_Name.setText(map.get("username") + "回复了" + map.get("toUsername"));
        viewHolder.id_Time.setText(map.get("ctime"));
        ImageLoader.getInstance().displayImage(map.get("userhead"), viewHolder.id_Image, options);
        // The row's author uid is compared against the uid saved for the current user; only an
        // exact string match shows the delete link.
        if (map.get("uid").equals(userLocalStore.getUserData().getUid())) {
            viewHolder.tv_bbsdetail_delete.setVisibility(View.VISIBLE);
            // The row's own data is captured when it is bound, so the post deleted is the one
            // tapped even if the list changes before the dialog is confirmed.
            viewHolder.tv_bbsdetail_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
                    normalDialog.setTitle("确定要删除该条帖子吗？");
                    normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reply id and the row map are both handed over: the id goes to
                            // the server and the map is used to remove the row on success.
                            DeleteComment(map.get("id"), map);
                        }
                    });
                    normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog; no request is made.
                            dialog.dismiss();
                        }
                    });
                    normalDialog.show();
                }
            });
        }
        else {
            // Needed because a recycled view may come from the user's own row with the link still
            // visible; hiding it also keeps the stale listener unreachable.
            viewHolder.tv_bbsdetail_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    //删除评论
    public void DeleteComment(final String cid, final HashMap<String, String> row) {
        // Sends a POST to delete the reply. On code 0 it removes that row from the list and
        // refreshes the list; any other code, or an unparsable body, leaves the list unchanged.
        String url = AppConfig.delete_commentreply;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The raw response body is logged before parsing.
                Log.i("删除评论",s);
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt throws JSONException if code is missing or not numeric, which ends up
                    // in the catch below.
                    if (object.getInt("code") == 0) {
                        // Removes the row itself, not an index: other deletes may have shifted
                        // the list while this request was in flight.
                        mDataList.remove(row);
                        notifyDataSetChanged();
                        MethodUtils.MyToast(mContext,"删除成功");
                    } else {
                        MethodUtils.MyToast(mContext,"操作失败");
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors only show a toast; the row stays in the list.
                MethodUtils.MyToast(mContext,"网络异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map, so the request carries no custom headers.
                Map<String, String> map = new HashMap<>();

                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // When no user is logged in, uid and c_id are left out and GetToken receives an
                // empty map.
                if (userLocalStore.getLogin()) {
                    map.put("uid",userLocalStore.getUserData().getUid());
                    map.put("c_id", cid);
                    Log.i("删除评论",cid + "-----" + userLocalStore.getUserData().getUid());
                }
                // The form body is whatever AppConfig.GetToken returns for these fields and this
                // endpoint.
                return AppConfig.GetToken(map, AppConfig.delete_commentreply,mContext);
            }
        };

        // The request is only queued here and the method returns at once; the list changes later,
        // inside the response listener.
        MyApplication.getQueue().add(stringRequest);
    }

    class ViewHolder {
        TextView id_Name;
        TextView id_content;
        TextView id_Time;
        TextView tv_bbsdetail_delete;
        ImageView id_Image;
    }
}
