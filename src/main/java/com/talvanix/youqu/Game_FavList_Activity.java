/*
 * Shows two grids of games, for category ids 1 and 2, each filled from the game-by-type endpoint,
 * and submits the checked ids to the update-game endpoint. Each grid has its own data list and
 * selected-id list, both handed to a Game_FavList_Adapter; the load response fills them, and
 * AddMyGame reads the id lists when its request is built. After a successful update, the screen
 * either broadcasts a refresh action and closes, or, when opened with IsHome set, closes the other
 * activities and opens MainActivity. A tap on showmygroup shows or hides a group panel and swaps
 * the arrow icon.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.adapter.Game_FavList_Adapter;
import com.talvanix.config.AppConfig;
import com.talvanix.config.SysApplication;
import com.talvanix.view.GridViewForScrollview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@Description 游戏分类列表（挂载设置我的游戏列表功能）
 */
public class Game_FavList_Activity extends Activity {

    private GridViewForScrollview id_OnlineGame,id_MobileGame;
    /**
     * Private queue created in InitView and stopped in onDestroy; every request from this screen
     * goes through it.
     */
    private RequestQueue mQueue;
    private LinearLayout btn_complete;
    /**
     * Each entry maps gid, name, hasAdd and url to strings as they come from the server; the first
     * list holds category 1 and the second all others.
     */
    private ArrayList<HashMap<String,String>> DataList,MobileData;
    /**
     * Ids of checked games, filled first from items whose hasAdd is 1 and then held by the
     * adapters.
     */
    private ArrayList<String>SelectIDList,SelectMobileIDList;
    private LinearLayout mygroup,showmygroup;
    /**
     * Panel toggle state: 0 means the next tap shows mygroup and sets the arrow icon, 1 means the
     * next tap hides it.
     */
    private int down=0;
    private Game_FavList_Adapter madapter,Mobileadapter;
    private ImageView arrow;
    private LinearLayout btngoback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.game_favlist_activity);
        InitView();
    }

    @Override
    protected void onDestroy() {
        // The screen's own queue stops with it, so its threads do not outlive the screen.
        mQueue.stop();
        super.onDestroy();
    }
    /**
     * 初始化视图
     */
    private void InitView() {
        // This screen uses its own Volley queue instead of the application-wide one; onDestroy
        // stops it.
        mQueue= Volley.newRequestQueue(this);
        btn_complete= (LinearLayout) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(onClickListener);
        btngoback= (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        showmygroup= (LinearLayout) findViewById(R.id.showmygroup);
        showmygroup.setOnClickListener(onClickListener);
        mygroup= (LinearLayout) findViewById(R.id.mygroup);
        arrow= (ImageView) findViewById(R.id.arrow);
        id_OnlineGame= (GridViewForScrollview) findViewById(R.id.id_OnlineGame);
        DataList=new ArrayList<>();
        SelectIDList=new ArrayList<>();
        madapter=new Game_FavList_Adapter(this,DataList,SelectIDList);
        id_OnlineGame.setAdapter(madapter);

        id_MobileGame= (GridViewForScrollview) findViewById(R.id.id_MobileGame);
        SelectMobileIDList=new ArrayList<>();
        MobileData=new ArrayList<>();
        Mobileadapter=new Game_FavList_Adapter(this,MobileData,SelectMobileIDList);
        id_MobileGame.setAdapter(Mobileadapter);
        // The two loads run at the same time and may finish in any order; each response fills only
        // the lists chosen by its gtid.
        GetAllGames(1);
        GetAllGames(2);
    }
    /**
     * 列出游戏分类下的所有游戏列表
     * @param gtid 游戏分类id
     */
    private void GetAllGames(final int gtid) {
        String url = AppConfig.game_by_type;

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("-----------------", "加载返回---------" + response );
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("code")==0){
                        JSONArray resultjson=jsonObject.getJSONArray("result");
                        // Items are appended without clearing, and these lists are loaded only
                        // once, from InitView.
                        for (int i=0;i<resultjson.length();i++){
                            JSONObject itemjson=resultjson.getJSONObject(i);
                            HashMap<String,String>map=new HashMap<>();
                            map.put("gid",itemjson.getString("gid"));
                            map.put("name",itemjson.getString("name"));
                            map.put("hasAdd",itemjson.getString("hasAdd"));
                            map.put("url",itemjson.getString("url"));
                            // gtid 1 fills the online lists; any other value fills the mobile
                            // lists.
                            if(gtid==1) {
                                DataList.add(map);
                                // JSONObject.getInt also accepts a numeric string, so both 1 and
                                // "1" mark the game as checked.
                                if(itemjson.getInt("hasAdd")==1)
                                    SelectIDList.add(itemjson.getString("gid"));
                            }
                            else {
                                MobileData.add(map);
                                if(itemjson.getInt("hasAdd")==1)
                                    SelectMobileIDList.add(itemjson.getString("gid"));
                            }
                        }
                        if(gtid==1)
                            madapter.notifyDataSetChanged();
                        else
                            Mobileadapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A malformed item stops the loop and skips notifyDataSetChanged, so items
                    // already added are not drawn until a later refresh.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Game_FavList_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = new HashMap<>();
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("gtid", String.valueOf(gtid));
                Map<String, String>temp= AppConfig.GetToken(map, AppConfig.game_by_type,Game_FavList_Activity.this);
                Log.e("-----------------", "加载参数---------" + temp );

                return temp;
            }

        };

        mQueue.add(stringRequest);

    }

    /**
     * 提交选中的游戏到我的游戏列表
     *
     */
    private void AddMyGame() {
        // Without a login nothing is sent; the login screen opens with this activity's name in
        // ActivityName.
        if(!MyApplication.getLocalStore().getLogin()) {
            MethodUtils.MyToast(this, "请先登录！");
            Intent intent=new Intent(this, Login_Activity.class);
            intent.putExtra("ActivityName","Game_FavList_Activity");
            startActivity(intent);
        } else{
        String url = AppConfig.update_game;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("-----------------", "修改返回---------" + response );

                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.getInt("code")==0){
                                MethodUtils.MyToast(Game_FavList_Activity.this,"添加成功！");
                                // The first online-game id, if any, is stored as the user's game.
                                if (!SelectIDList.isEmpty()) {
                                    MyApplication.getLocalStore().SetUserGame(SelectIDList.get(0));
                                }
                                // IsHome missing or 0 means the default path: broadcast
                                // action.RefushMyGame so listeners reload, then close.
                                if(getIntent()!=null) {
                                    if(getIntent().getIntExtra("IsHome",0)==0) {
                                      Intent intent=new Intent();
                                        intent.setAction("action.RefushMyGame");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                    else {
                                        // Closes every tracked activity except this one, then
                                        // starts MainActivity. It passes home and ID only when a
                                        // stored game id exists; for example, with SelectIDList
                                        // ["7", "9"], ID becomes "7".
                                        SysApplication.getInstance().closeAllActivityExceptOne("Game_FavList_Activity");
                                        Intent intent = new Intent();
                                        intent.setClass(Game_FavList_Activity.this, MainActivity.class);
                                        if (!MyApplication.getLocalStore().GetUserGame().equals("")) {
                                            intent.putExtra("home", "home");
                                            intent.putExtra("ID", MyApplication.getLocalStore().GetUserGame());
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                else {
                                    Intent intent=new Intent();
                                    intent.setAction("action.RefushMyGame");
                                    sendBroadcast(intent);
                                    finish();
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(Game_FavList_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = new HashMap<>();
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String ids="";
                // Joins online ids first and mobile ids after, each followed by a comma. For
                // example, ["3", "5"] and ["8"] give "3,5,8," and then "3,5,8" once the last comma
                // is cut off. With no selection gid is "".
                for (int i=0;i<SelectIDList.size();i++){
                    ids=ids+SelectIDList.get(i)+",";
                }
                for (int i=0;i<SelectMobileIDList.size();i++){
                    ids=ids+SelectMobileIDList.get(i)+",";
                }
                if(ids.length()>0&&ids.lastIndexOf(",")>0)
                    ids=ids.substring(0,ids.lastIndexOf(","));
                map.put("gid",ids);
               Map<String, String>temp= AppConfig.GetToken(map, AppConfig.update_game, Game_FavList_Activity.this);
                Log.e("-----------------", "修改参数---------" + temp);
                return temp;
            }
        };
        mQueue.add(stringRequest);
    }}
    /**
     * 按钮点击事件监听函数
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.btn_complete:
                        AddMyGame();
                   break;
                case R.id.showmygroup:
                    // Flips between showing and hiding the panel.
                    if(down==0){
                        mygroup.setVisibility(View.VISIBLE);
                        down=1;
                        arrow.setImageResource(R.drawable.arrow);
                    }else {
                        mygroup.setVisibility(View.GONE);
                        down=0;
                        arrow.setImageResource(R.drawable.arrow_up);

                    }
                    break;

            }
        }
    };
    /**
     * 多处方点击隐藏EDITTEXT键盘
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when AppConfig.isShouldHideInput approves the
        // focused view, and the event is then dispatched normally. Other actions go to the
        // window's views first and fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppConfig.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
