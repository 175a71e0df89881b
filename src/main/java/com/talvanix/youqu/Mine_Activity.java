/*
 * Runs the profile and settings page: it shows the logged-in user's nickname, avatar, summary and
 * counts, or an empty profile with a login entry when no one is logged in. InitView picks the
 * layout from the login flag in the local store and, when logged in, calls GetUserInfo, which
 * posts to the user-info endpoint and fills the views from the JSON reply. The page is refreshed
 * by a LoginEvent on the EventBus, by an "action.RefushMy" broadcast and on restart. Settings
 * popups share the inflate and popupWindow fields with one click listener, which also opens the
 * other account pages. Pressing back twice within two seconds ends the process.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.config.DataCleanManager;
import com.talvanix.models.LoginEvent;
import com.talvanix.view.XCRoundImageViewByXfermode;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class Mine_Activity extends Activity {

    /**
     * Default bus instance, registered in onCreate and unregistered in onDestroy so LoginEvent
     * reaches onEvent only while the page exists.
     */
    private EventBus eventBus;
    /**
     * Drawable alpha runs from 0 to 255, so 180 makes the popup background about 71% opaque (180 /
     * 255 ≈ 0.706).
     */
    private int popupBackgroundAlpha = 180;
    private LinearLayout tologin;
    private LinearLayout myaccount;
    private LinearLayout cacheset, fontsizeset, wifiset, feedback, question;
    private LinearLayout id_exit;
    private LinearLayout mygroups, myreviews, mybbs, mypost;
    private LinearLayout pushMessage;
    /**
     * fontsizeclose is reused for the close row of every popup, so it only ever holds the most
     * recently built one.
     */
    private LinearLayout wifisetclose, fontsizeclose, cacheclose;
    private RelativeLayout chosebody;
    private Switch switch_pushMessage;
    private TextView id_cachesize, id_username, id_summary, id_PingLunNum, id_xiaozuNum, id_tiezinum;
    private DisplayImageOptions options;
    private XCRoundImageViewByXfermode id_iamge;

    @Override
    protected void onRestart() {
        super.onRestart();
        GetUserInfo();
    }

    /**
     * inflate and popupWindow hold only the latest popup; backgroundAlpha and the closedialog and
     * chosebody cases of the shared listener act on whatever is stored here.
     */
    private View inflate;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_activity);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // Any "action.RefushMy" broadcast makes the page refetch the user info; registered once
        // here and released in onDestroy, so it also hears broadcasts sent while the page is covered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.RefushMy");
        registerReceiver(broadcastReceiver, intentFilter);
        InitView();
    }

    @Subscribe
    public void onEvent(LoginEvent loginEvent) {
        InitView();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the bus registration made in onCreate; without this the system
        // and the bus would keep references to a destroyed activity.
        unregisterReceiver(broadcastReceiver);
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * This method only looks views up, sets listeners and visibility (and the empty profile when
     * logged out), so it can run again on login, on logout and on creation. It starts GetUserInfo only when the local store reports a
     * login.
     */
    private void InitView() {
        id_PingLunNum = (TextView) findViewById(R.id.id_PingLunNum);
        id_xiaozuNum = (TextView) findViewById(R.id.id_xiaozuNum);
        id_tiezinum = (TextView) findViewById(R.id.id_tiezinum);

        // Avatars are cached in memory and on disk; the stub shows while loading, one image stands
        // in for an empty URL and another for a failed load.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error)
                .cacheOnDisc(true)
                .build();

        id_cachesize = (TextView) findViewById(R.id.id_cachesize);
        id_username = (TextView) findViewById(R.id.id_username);
        id_summary = (TextView) findViewById(R.id.id_summary);
        id_iamge = (XCRoundImageViewByXfermode) findViewById(R.id.id_iamge);
        // The avatar listener is set in both states, and its click reads the stored user's uid.
        id_iamge.setOnClickListener(onClickListener);
        tologin = (LinearLayout) findViewById(R.id.tologin);
        myaccount = (LinearLayout) findViewById(R.id.myaccount);
        mypost = (LinearLayout) findViewById(R.id.mypost);
        cacheset = (LinearLayout) findViewById(R.id.cacheset);
        feedback = (LinearLayout) findViewById(R.id.feedback);
        question = (LinearLayout) findViewById(R.id.question);
        pushMessage = (LinearLayout) findViewById(R.id.pushMessage);
        switch_pushMessage = (Switch) findViewById(R.id.switch_pushMessage);
        pushMessage.setOnClickListener(onClickListener);
        tologin.setOnClickListener(onClickListener);
        cacheset.setOnClickListener(onClickListener);
        feedback.setOnClickListener(onClickListener);
        question.setOnClickListener(onClickListener);
        myaccount.setOnClickListener(onClickListener);
        mypost.setOnClickListener(onClickListener);
        mygroups = (LinearLayout) findViewById(R.id.mygroups);
        myreviews = (LinearLayout) findViewById(R.id.myreviews);// 我的评论
        mybbs = (LinearLayout) findViewById(R.id.mybbs);
        mygroups.setOnClickListener(onClickListener);
        myreviews.setOnClickListener(onClickListener);
        mybbs.setOnClickListener(onClickListener);
        id_exit = (LinearLayout) findViewById(R.id.id_exit);
        if (MyApplication.getLocalStore().getLogin()) {// 登录不显示登录的选项
            tologin.setVisibility(View.GONE);
            myaccount.setVisibility(View.VISIBLE);
            mypost.setVisibility(View.VISIBLE);
            // The exit listener is attached only in the logged-in branch; in the other branch the
            // row is hidden.
            id_exit.setOnClickListener(onClickListener);
            id_exit.setVisibility(View.VISIBLE);

            GetUserInfo();
        } else {
            tologin.setVisibility(View.VISIBLE);
            myaccount.setVisibility(View.GONE);
            mypost.setVisibility(View.GONE);
            id_exit.setVisibility(View.GONE);
            // 退出后清掉上一位用户的资料
            id_username.setText("");
            id_summary.setText("");
            // Cancelling the pending avatar load first keeps a late download of the previous
            // user's picture from replacing the stub.
            ImageLoader.getInstance().cancelDisplayTask(id_iamge);
            id_iamge.setImageResource(R.drawable.icon_stub);
            id_PingLunNum.setText("0");
            id_xiaozuNum.setText("0");
            id_tiezinum.setText("0");
        }

        if (MyApplication.getLocalStore().getPushMessage()) {// 是否推送
            // Only the switch's checked state is set here; the stored flag is changed in the
            // pushMessage click case.
            switch_pushMessage.setChecked(true);
        } else {
            switch_pushMessage.setChecked(false);
        }

        try {
            // Cache size is read again on every InitView; if reading throws, the label keeps its
            // previous text.
            String cachesize = DataCleanManager.getTotalCacheSize(this);
            id_cachesize.setText(cachesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetUserInfo() {// 获取用户信息
        // A POST request whose reply Volley delivers on the main thread, so the listener may touch
        // views directly.
        String url = AppConfig.user_info;
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("评论数————————————", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 changes anything; any other code leaves the views and the stored
                    // birthday and address as they were.
                    if (jsonObject.getInt("code") == 0) {// 请求成功
                        jsonObject = jsonObject.getJSONObject("result");
                        // getString throws when a key is missing, and the catch then skips every
                        // later step; for example, without "group_num" the group and post counts
                        // keep old values and birthday and address are not stored.
                        id_username.setText(jsonObject.getString("nickname"));
                        id_summary.setText(jsonObject.getString("summary"));
                        ImageLoader.getInstance().displayImage(jsonObject.getString("url"), id_iamge, options);
                        id_PingLunNum.setText(jsonObject.getString("comment_num"));
                        id_xiaozuNum.setText(jsonObject.getString("group_num"));
                        id_tiezinum.setText(jsonObject.getString("blog_num"));
                        MyApplication.getLocalStore().storeUserBirthday(jsonObject.getString("birthday"));
                        MyApplication.getLocalStore().storeUserAddress(jsonObject.getString("address"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error only shows a toast; the views keep what they showed
                // before.
                MethodUtils.MyToast(Mine_Activity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent; the returned map is empty.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // other_uid is the logged-in user's own uid, and the map is passed through
                // AppConfig.GetToken, whose result is what gets posted.
                params.put("other_uid", MyApplication.getLocalStore().getUserData().getUid());
                return AppConfig.GetToken(params, AppConfig.user_info, Mine_Activity.this);
            }

        };
        MyApplication.getQueue().add(MyStringRequest);
    }

    private void ClearCache() {// 清除缓存
        // The size is read again after clearing so the label shows the new total; if reading
        // fails, the label keeps the size from before clearing.
        DataCleanManager.clearAllCache(this);
        try {
            String cachesize = DataCleanManager.getTotalCacheSize(this);
            id_cachesize.setText(cachesize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog() {// 退出登录
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // InitView re-reads the stored login flag after LoginOut, so the layout follows
                // whatever state LoginOut leaves.
                AppConfig.LoginOut(Mine_Activity.this);
                InitView();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void ShowFontSizeSet() {// 字体设置
        // 填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.mine_fontsizeset_chose, null);
        // The same alpha is applied again by backgroundAlpha below.
        inflate.getBackground().setAlpha(popupBackgroundAlpha);
        chosebody = (RelativeLayout) inflate.findViewById(R.id.chosebody);
        chosebody.setOnClickListener(onClickListener);
        fontsizeclose = (LinearLayout) inflate.findViewById(R.id.closedialog);
        fontsizeclose.setOnClickListener(onClickListener);
        // MATCH_PARENT in both directions makes the popup cover the whole window, with the
        // chosebody area inside it taking taps.
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A non-null background drawable together with setFocusable lets the popup take the back
        // key and outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        backgroundAlpha(popupBackgroundAlpha);
        // 设置动画
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, 0));
        // The mianlin view only supplies the window to attach to; the popup sits at the bottom
        // with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM, 0, 0);
    }

    private void ShowWifiSet() {// wifi设置
        // 填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.mine_wifiset_chose, null);
        chosebody = (RelativeLayout) inflate.findViewById(R.id.chosebody);
        chosebody.setOnClickListener(onClickListener);
        fontsizeclose = (LinearLayout) inflate.findViewById(R.id.closedialog);
        fontsizeclose.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        backgroundAlpha(popupBackgroundAlpha);
        // 设置动画
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, 0));
        popupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM, 0, 0);
    }

    private void ShowCacheSet() {// 清除缓存
        // 填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.mine_cache_chose, null);
        chosebody = (RelativeLayout) inflate.findViewById(R.id.chosebody);
        // Unlike the other popups, tapping the body here clears the cache before dismissing, since
        // this listener replaces the shared one.
        chosebody.setOnClickListener(new View.OnClickListener() {// 点击空白清除缓存
            @Override
            public void onClick(View view) {
                ClearCache();
                popupWindow.dismiss();
            }
        });
        fontsizeclose = (LinearLayout) inflate.findViewById(R.id.closedialog);
        fontsizeclose.setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        backgroundAlpha(popupBackgroundAlpha);
        // 设置动画
        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(this, 0));
        popupWindow.showAtLocation((View) findViewById(R.id.mianlin), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the alpha of the current popup's own background, not the activity window; inflate must
     * already hold the new popup's view.
     */
    private void backgroundAlpha(int alpha) {
        inflate.getBackground().setAlpha(alpha);
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0, the first press always
     * shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回事件
        // Repeat count 0 ignores auto-repeats from a held key, so only separate presses count
        // toward the two-second window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // For example, a press at 10,000 ms sets exitTime and is consumed; a second press at
            // 11,500 ms is 1,500 ms later, not over 2000, so the page finishes and the process
            // exits.
            if (System.currentTimeMillis() - exitTime > 2000) {
                MethodUtils.MyToast(this, "再按一次退出软件");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closedialog:
                    // Dismisses whichever popup was built last, because every close row is wired
                    // to this shared listener.
                    popupWindow.dismiss();
                    break;
                case R.id.tologin:
                    Intent intent = new Intent();
                    // Sends this page's name under the ActivityName key, and finish removes this
                    // page from the back stack before the login screen shows.
                    intent.putExtra("ActivityName", "Mine_Activity");
                    intent.setClass(Mine_Activity.this, Login_Activity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.myaccount:
                    Intent myaccountintent = new Intent();
                    myaccountintent.setClass(Mine_Activity.this, Mine_Account_Activity.class);
                    startActivity(myaccountintent);
                    break;
                case R.id.id_iamge:
                    Intent personalpage=new Intent();
                    // Opens Activity_Others with the logged-in user's own uid under the UID key.
                    personalpage.putExtra("UID",MyApplication.getLocalStore().getUserData().getUid());
                    personalpage.setClass(Mine_Activity.this,Activity_Others.class);
                    startActivity(personalpage);
                    break;
                case R.id.id_exit:
                    showAlertDialog();
                    break;
                case R.id.chosebody:
                    popupWindow.dismiss();
                    break;
                case R.id.cacheset:
                    ShowCacheSet();
                    break;
                case R.id.feedback:
                    Intent feedIntent = new Intent();
                    feedIntent.setClass(Mine_Activity.this, FeedBack_Activity.class);
                    startActivity(feedIntent);
                    break;
                case R.id.question:
                    Intent qaIntent = new Intent();
                    qaIntent.setClass(Mine_Activity.this, Qa_Activity.class);
                    startActivity(qaIntent);
                    break;
                case R.id.pushMessage:
                    // Flips the stored push flag and mirrors the new value into the switch, so the
                    // flag and the switch stay in step on every tap.
                    if (MyApplication.getLocalStore().getPushMessage()) {
                        MyApplication.getLocalStore().setPushMessage(false);
                        MethodUtils.MyToast(Mine_Activity.this, "关闭了推送");
                        switch_pushMessage.setChecked(false);
                    } else {
                        MyApplication.getLocalStore().setPushMessage(true);
                        MethodUtils.MyToast(Mine_Activity.this, "开启了推送");
                        switch_pushMessage.setChecked(true);
                    }

                    break;
                case R.id.mybbs:
                    Intent bbsIntent = new Intent();
                    bbsIntent.setClass(Mine_Activity.this, Mine_BBS.class);
                    startActivity(bbsIntent);
                    break;

                case R.id.myreviews:
                    Intent reviewsIntent = new Intent();
                    reviewsIntent.setClass(Mine_Activity.this, Mine_ReviewsOfMine_Activity.class);
                    startActivity(reviewsIntent);
                    break;
                case R.id.mygroups:
                    Intent groupsIntent = new Intent();
                    groupsIntent.setClass(Mine_Activity.this, Mine_Groups.class);
                    startActivity(groupsIntent);
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches the profile whenever the broadcast arrives, even while another page covers
            // this one, since the receiver stays registered until onDestroy.
            GetUserInfo();
        }
    };
}
