/*
 * Binds each top-level comment of a thread to a list row: the avatar and nickname looked up by uid
 * in a shared user map, a floor label, text, time, like count, a nested reply list and, in image
 * mode, a thumbnail grid that opens a full-screen viewer. Taps on the row or its like area report
 * the comment ID through CommentCallBack, and a tap on the avatar opens the author's profile. A
 * row written by the logged-in user gets a delete button. It asks for confirmation, posts the
 * delete through Volley and, on success, drops the comment from the backing list. userLocalStore
 * is assigned in getView and read later by DeleteComment's request parameters, so a delete relies
 * on a row having been bound first.
 */
package com.talvanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.models.ReplayList;
import com.talvanix.models.UserLocalStore;
import com.talvanix.view.GridViewForScrollview;
import com.talvanix.view.ListViewForScrollView;
import com.talvanix.view.XCRoundImageViewByXfermode;
import com.talvanix.youqu.Activity_Others;
import com.talvanix.youqu.ImageDetail_Activity;
import com.talvanix.youqu.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment_Adapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list, held by reference: getCount and getView read it, and a successful delete
     * removes from it, so the caller sees the removal too.
     */
    private ArrayList<ReplayList> mReplayList;
    private LayoutInflater inflater;
    /**
     * Replaced with a new instance on every getView call; DeleteComment's getParams uses whichever
     * instance was created last.
     */
    private UserLocalStore userLocalStore;
    private DisplayImageOptions options;
    private CommentCallBack mCallBack;
    /**
     * Keyed by uid; each inner map supplies "url" for the avatar and "nickname" for the name.
     * Every uid in mReplayList needs an entry here, or getView throws a NullPointerException on
     * the lookup.
     */
    private HashMap<String, HashMap<String, String>> mUserInfo;
    /**
     * Overwritten on each bind. Each row's nested list keeps its own adapter through setAdapter,
     * so this field only holds the most recently created one.
     */
    private Comment_Comment_Adapter replyAdapter;
    /**
     * A value of 1 turns on the image grid; the four-argument constructor leaves it at 0, so that
     * mode shows no images.
     */
    private int IType;

    /**
     * Cached in the row view's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        XCRoundImageViewByXfermode id_headimage;
        TextView id_Name;
        TextView id_floor;
        TextView id_Detail;
        TextView id_Time;
        TextView Thumbs;
        ListViewForScrollView id_comment_list;
        GridViewForScrollview id_selectimage;
        LinearLayout ll_groupdetail_reply, ll_comment_delete;
        LinearLayout id_trumb;
        TextView tv_louzhu_sign;
    }

    public Comment_Adapter(Context context, ArrayList<ReplayList> data,
            HashMap<String, HashMap<String, String>> mUserInfo,
            CommentCallBack callback) {
        this.mContext = context;
        this.mReplayList = data;
        this.mUserInfo = mUserInfo;
        inflater = LayoutInflater.from(context);
        // While an avatar loads it shows a stub drawable; a missing URL or a failed load each get
        // their own drawable, and loaded images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error).cacheOnDisc(true)
                .build();
        mCallBack = callback;
    }

    public Comment_Adapter(Context context, ArrayList<ReplayList> data,
            HashMap<String, HashMap<String, String>> mUserInfo, int Type,
            CommentCallBack callback) {
        this.mContext = context;
        this.mReplayList = data;
        this.mUserInfo = mUserInfo;
        IType = Type;
        mCallBack = callback;
        inflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return mReplayList.size();
    }

    public Object getItem(int position) {
        return mReplayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        userLocalStore = new UserLocalStore(mContext);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.news_comment_item, null);
            viewHolder.id_headimage = (XCRoundImageViewByXfermode) convertView
                    .findViewById(R.id.id_headimage);
            viewHolder.ll_groupdetail_reply = (LinearLayout) convertView
                    .findViewById(R.id.ll_groupdetail_reply);
            viewHolder.ll_comment_delete=(LinearLayout)convertView.findViewById(R.id.ll_comment_delete);
            // Listeners are attached only once, when the row is inflated, and they read the view's
            // tag at click time. The tags are rebound for every position further down, so a
            // recycled row opens the profile of the comment it currently shows.
            viewHolder.id_headimage
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("UID", v.getTag().toString());
                            intent.setClass(mContext, Activity_Others.class);
                            mContext.startActivity(intent);
                        }
                    });
            viewHolder.id_Name = (TextView) convertView
                    .findViewById(R.id.id_UserName);
            viewHolder.id_floor = (TextView) convertView
                    .findViewById(R.id.id_floor);
            viewHolder.id_Detail = (TextView) convertView
                    .findViewById(R.id.id_Detail);
            viewHolder.id_Time = (TextView) convertView
                    .findViewById(R.id.id_Time);
            viewHolder.Thumbs = (TextView) convertView
                    .findViewById(R.id.Thumbs);
            viewHolder.id_comment_list = (ListViewForScrollView) convertView
                    .findViewById(R.id.id_comment_list);
            viewHolder.id_selectimage = (GridViewForScrollview) convertView
                    .findViewById(R.id.id_selectimage);
            viewHolder.id_trumb = (LinearLayout) convertView
                    .findViewById(R.id.id_trumb);
            // 楼主标识
            viewHolder.tv_louzhu_sign = (TextView) convertView
                    .findViewById(R.id.tv_louzhu_sign);
            // The comment ID comes from the tag set at bind time. The callback is optional: with a
            // null mCallBack the tap does nothing.
            viewHolder.id_trumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.id_trumb:
                        if (mCallBack != null) {
                            String cid = v.getTag().toString();
                            mCallBack.CommentClick(v, cid);
                        }
                        break;
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        final ReplayList replayList_item = mReplayList.get(position);
        // The delete button is shown only when the logged-in user's uid equals the comment's uid.
        if(userLocalStore.getLogin()){
            if(userLocalStore.getUserData().getUid().equals(mReplayList.get(position).getUid())){
                viewHolder.ll_comment_delete.setVisibility(View.VISIBLE);
                viewHolder.ll_comment_delete.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Confirming runs DeleteComment for the captured comment; cancelling only
                        // dismisses the dialog.
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
                        normalDialog.setTitle("确定要删除该条帖子吗？");
                        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The comment is captured when bound, so the one tapped is deleted
                                // even if the list shifts before the dialog is confirmed.
                                DeleteComment(replayList_item.getID(),replayList_item);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        normalDialog.show();
                    }
                });
            }else{
                viewHolder.ll_comment_delete.setVisibility(View.GONE);
            }
        }
        
        
        String is_louzhu = mReplayList.get(position).getIs_louzhu();
        // Only "1" shows the badge; any other, null or empty flag hides it on a recycled view.
        if (!"".equals(is_louzhu) && is_louzhu != null) {// 判断楼主
            if (is_louzhu.equals("1")) {
                viewHolder.tv_louzhu_sign.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_louzhu_sign.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tv_louzhu_sign.setVisibility(View.GONE);
        }
        // These tags are what the avatar, like-area and row click listeners read, so they must be
        // reset on every bind.
        viewHolder.id_trumb.setTag(mReplayList.get(position).getID());
        viewHolder.id_headimage.setTag(mReplayList.get(position).getUid());

        Log.i("mUserInfo---------", "" + mUserInfo.size());
        ImageLoader.getInstance().displayImage(
                mUserInfo.get(mReplayList.get(position).getUid()).get("url"),
                viewHolder.id_headimage, options);
        viewHolder.id_Name.setText(mUserInfo.get(
                mReplayList.get(position).getUid()).get("nickname"));
        // The label is the index plus two: index 0 shows "2楼" and index 3 shows "5楼".
        viewHolder.id_floor.setText(String.valueOf(position + 2) + "楼");
        viewHolder.id_Detail.setText(replayList_item.getContent());
        viewHolder.id_Time.setText(replayList_item.getCtime());
        viewHolder.Thumbs.setText(replayList_item.getFavor_num());
        String reply_num = replayList_item.getReply_num();
        // reply_num must be a decimal integer string. parseInt throws NumberFormatException on a
        // null, empty or non-numeric value, which stops this row from binding. The parsed count
        // goes to the nested reply adapter along with the reply list.
        int replynum = Integer.parseInt(reply_num);
        replyAdapter = new Comment_Comment_Adapter(mContext,
                mUserInfo, replayList_item.getReply(), replynum);
        viewHolder.id_comment_list.setAdapter(replyAdapter);

        // The grid shows the getImages() thumbnails, while the viewer receives the getO_images()
        // list, so the two lists are expected to line up index by index.
        if (IType == 1) {
            viewHolder.id_selectimage.setAdapter(new Comment_Image_Adapter(
                    mContext, replayList_item.getImages()));
            viewHolder.id_selectimage.setTag(mReplayList.get(position)
                    .getO_images());
            viewHolder.id_selectimage
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parentView,
                                View itemView, int index, long id) {
                            Intent intent = new Intent();
                            intent.setClass(mContext,
                                    ImageDetail_Activity.class);
                            Bundle bundle = new Bundle();
                            // Pages are 1-based: tapping the first thumbnail (index 0) opens page
                            // 1 of pageTotal, the size of the getO_images() list.
                            bundle.putInt("page", index + 1);
                            bundle.putInt("pageTotal",
                                    mReplayList.get(position).getO_images()
                                            .size());
                            bundle.putStringArrayList("ImageUrl", mReplayList
                                    .get(position).getO_images());
                            intent.putExtras(bundle);
                            Log.i("图片列表",
                                    index
                                            + "---"
                                            + mReplayList.get(position)
                                                    .getO_images().size()
                                            + "------"
                                            + mReplayList.get(position)
                                                    .getO_images());
                            mContext.startActivity(intent);
                        }
                    });
        }

        // A tap on the whole row looks up id_trumb inside the row to get the same comment ID, so
        // tapping the row and tapping the like area both send the same cid to CommentClick; an
        // implementer tells them apart by v.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCallBack != null) {
                    LinearLayout id_trumb = (LinearLayout) v
                            .findViewById(R.id.id_trumb);
                    String cid = id_trumb.getTag().toString();
                    mCallBack.CommentClick(v, cid);
                }
            }
        });

        return convertView;
    }

    /**
     * Implemented by the owner of the list to handle comment taps; it receives the tapped view and
     * the comment's ID string.
     */
    public interface CommentCallBack {
        void CommentClick(View v, String cid);
    }
    
    /**
     * Posts a delete for comment cid and, when the server returns code 0, removes that comment's
     * row and refreshes the list. Any other code or a network error only shows a toast. A
     * JSON parse error is only printed.
     */
    public void DeleteComment(final String cid,final ReplayList item){
        String url=AppConfig.delete_commentreply;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        Log.i("删除评论", s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            if(jsonObject.getInt("code")==0){
                                // Removes the comment itself, not an index: the list may have
                                // changed while the request was in flight.
                                mReplayList.remove(item);
                                notifyDataSetChanged();
                                MethodUtils.MyToast(mContext, "删除成功");
                            }else{
                                MethodUtils.MyToast(mContext, "操作失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MethodUtils.MyToast(mContext, "网络异常");
                    }
                }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<String,String>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                // When nobody is logged in, neither uid nor c_id is added, and an empty map is
                // passed on.
                if(userLocalStore.getLogin()){
                    params.put("uid", userLocalStore.getUserData().getUid());
                    params.put("c_id", cid);
                    Log.i("删除评论",cid+"-----"+userLocalStore.getUserData().getUid());
                }
                // The parameters and the endpoint URL go through AppConfig.GetToken, and its
                // result becomes the POST body.
                return AppConfig.GetToken(params, AppConfig.delete_commentreply, mContext);
            }
            
        };
        // The request goes on the app-wide Volley queue, and Volley delivers the listeners above
        // on the main thread once it completes.
        MyApplication.getQueue().add(stringRequest);
    }
}
