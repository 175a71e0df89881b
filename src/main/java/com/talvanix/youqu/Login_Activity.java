/*
 * Lets a user sign in with a phone number and password, or start an authorization through Umeng's
 * WeChat login. The screen also links to registration and to password recovery. Two text watchers
 * keep one flag per field, and these flags drive the clear icons and the login button's
 * highlighted style. The login click proceeds only when both flags are set. Login posts the phone
 * and hashed password with Volley and acts on the returned code. A bottom popup for password
 * recovery dims the window while shown, and ACTION_DOWN touches may hide the soft keyboard.
 */
package com.talvanix.youqu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.AnimationUtil;
import com.dordebex.common.MethodUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.talvanix.config.AppConfig;
import com.talvanix.config.MD5Helper;
import com.talvanix.models.LoginEvent;
import com.talvanix.models.UserInfo;
import com.talvanix.models.UserLocalStore;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class Login_Activity extends Activity {
    private EditText username, password;
    private ImageView usernameclear, passwordclear;
    private LinearLayout btngoback, login, tip, wechat_login;
    private TextView register, forgetpsw, logintext, tiptxt;
    /**
     * Each flag is 1 when its field holds text and 0 when the field is empty. The flags are set in
     * onTextChanged and read by the other field's watcher and by the login click.
     */
    private int haveuser, havepsw;
    private UserLocalStore userLocalStore;
    //第三方登录
    private UMShareAPI umShareAPI;
    //forgetpsw选择框
    private PopupWindow popupWindow;
    LinearLayout ll_resetPassword,ll_accountMsg_login, closedialog;

    public Login_Activity() {
        haveuser = 0;
        havepsw = 0;
    }

    /**
     * One listener serves every clickable view, including the rows of the recovery popup, and
     * dispatches on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngoback:
                    // Finishes this screen and then starts MainActivity.
                    Login_Activity.this.finish();
                    startActivity(new Intent(Login_Activity.this, MainActivity.class));
                    break;
                case R.id.usernameclear:
                    username.setText("");
                    // Clearing the username also hides the error tip that a code 1 response shows.
                    // Clearing the password leaves the tip visible.
                    tip.setVisibility(View.INVISIBLE);
                    // setText("") already fires the watcher. The explicit ResetForm returns the
                    // button to its idle style either way.
                    ResetForm();
                    break;
                case R.id.passwordclear:
                    password.setText("");
                    ResetForm();
                    break;
                case R.id.register:
                    Intent reg = new Intent();
                    reg.setClass(Login_Activity.this, Register_Activity.class);
                    startActivity(reg);
                    break;
                case R.id.forgetpsw:
                    ShowBottomDialog();
                    break;
                case R.id.login:
                    // The button calls Login only when both fields hold text. Otherwise the click
                    // does nothing.
                    if (havepsw == 1 && haveuser == 1) {
                        Login();
                    }
                    break;
                case R.id.wechat_login:
                    WXLogin();
                    break;
                case R.id.closedialog:
                    popupWindow.dismiss();
                    // Restores full window opacity after backgroundAlpha(0.95f) dimmed it when the
                    // popup opened.
                    backgroundAlpha(1f);
                    break;
                case R.id.ll_accountMsg_login:
                    Intent forgetpsw = new Intent();
                    forgetpsw.setClass(Login_Activity.this, ForgetPsw_Activity.class);
                    startActivity(forgetpsw);
                    break;
                case R.id.ll_resetPassword:
                    startActivity(new Intent(Login_Activity.this, Login_ResetPassword_Activity.class));
                    break;
                default:
                    break;
            }
        }
    };


    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);
        userLocalStore = new UserLocalStore(this);
        InitView();

    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        usernameclear = (ImageView) findViewById(R.id.usernameclear);
        passwordclear = (ImageView) findViewById(R.id.passwordclear);
        usernameclear.setOnClickListener(onClickListener);
        passwordclear.setOnClickListener(onClickListener);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        username.addTextChangedListener(usernameWatcher);
        password.addTextChangedListener(passwordWatcher);
        register = (TextView) findViewById(R.id.register);
        forgetpsw = (TextView) findViewById(R.id.forgetpsw);
        register.setOnClickListener(onClickListener);
        forgetpsw.setOnClickListener(onClickListener);
        login = (LinearLayout) findViewById(R.id.login);
        login.setOnClickListener(onClickListener);
        logintext = (TextView) findViewById(R.id.logintext);
        tip = (LinearLayout) findViewById(R.id.tip);
        tiptxt = (TextView) findViewById(R.id.tiptxt);
        wechat_login = (LinearLayout) findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(onClickListener);
        // Focus and keyboard are requested as soon as the views are wired.
        ShowKeyboard();
    }

    public void ShowKeyboard() {
        username.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard up for the username field. It then toggles input with SHOW_FORCED
        // and HIDE_IMPLICIT_ONLY.
        imm.showSoftInput(username, InputMethodManager.SHOW_FORCED);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Subscribe
    private void Login() {
        // These empty-field checks repeat the click guard and show a toast naming the missing
        // field.
        if (username.getText().toString().equals("")) {
            MethodUtils.MyToast(this, "请输入手机号！");
        } else if (password.getText().toString().equals("")) {
            MethodUtils.MyToast(this, "请输入密码！");
        } else {
            String url = AppConfig.LoginUrl;
            //创建StringRequest对象，复写各种事件
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code 0 means success. Code 1 carries a rejection message in "result".
                        // Code 202 returns a user record but routes to the verification-code
                        // screen. Any other code does nothing. Parse errors are caught and only
                        // printed.
                        switch (jsonObject.getInt("code")) {
                            case 0:
                                //请求成功
                                JSONObject json = jsonObject.getJSONObject("result");
                                UserInfo userInfo = new UserInfo();
                                userInfo.setUid(json.getString("uid"));
                                userInfo.setName(json.getString("name"));
                                userInfo.setNickname(json.getString("nickname"));
                                userInfo.setSummary(json.getString("summary"));
                                userInfo.setSex(json.getInt("sex"));
                                userInfo.setCtime(json.getString("ctime"));
                                userInfo.setSid(json.getString("sid"));
                                // The login flag is set before navigating. The user data is stored
                                // after finish(), and the LoginEvent then reaches EventBus
                                // subscribers.
                                MyApplication.getLocalStore().setLoginIn(true);
                                //跳转登陆到MainActivity
                                startActivity(new Intent(Login_Activity.this, MainActivity.class));
                                MethodUtils.MyToast(Login_Activity.this, "登陆成功");
                                finish();
                                MyApplication.getLocalStore().storeUserData(userInfo);
                                EventBus.getDefault().post(new LoginEvent("Login Success"));
                                // Compares the launching Intent's "ActivityName" extra with
                                // "MsgActivity".
                                if(getIntent().getStringExtra("ActivityName").equals("MsgActivity")){
                                    finish();
                                }
                                break;
                            case 1:
                                //弹出服务器返回的提示
                                MethodUtils.MyToast(Login_Activity.this, jsonObject.getString("result"));
                                tip.setVisibility(View.VISIBLE);
                                break;
                            case 202:
                                // Stores the same fields as the success case and marks the user
                                // logged in. This screen stays open and RegisterCode_Activity
                                // starts on top of it.
                                JSONObject json2 = jsonObject.getJSONObject("result");
                                UserInfo userInfo2 = new UserInfo();
                                userInfo2.setUid(json2.getString("uid"));
                                userInfo2.setName(json2.getString("name"));
                                userInfo2.setNickname(json2.getString("nickname"));
                                userInfo2.setSummary(json2.getString("summary"));
                                userInfo2.setSex(json2.getInt("sex"));
                                userInfo2.setCtime(json2.getString("ctime"));
                                userInfo2.setSid(json2.getString("sid"));
                                MyApplication.getLocalStore().storeUserData(userInfo2);
                                MyApplication.getLocalStore().setLoginIn(true);
                                //跳转发送验证码页面
                                Intent intent2 = new Intent();
                                intent2.setClass(Login_Activity.this, RegisterCode_Activity.class);
                                startActivity(intent2);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures only show a toast; the form keeps its contents.
                    MethodUtils.MyToast(Login_Activity.this, "请求失败，请检查网络状态后重试！");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    return map;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The form carries the phone as typed and the MD5 hash of the password from
                    // MD5Helper.md5s. Volley posts the map that AppConfig.GetToken returns for
                    // these fields, the login URL and this context.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", username.getText().toString());
                    map.put("password", MD5Helper.md5s(password.getText().toString()));
                    return AppConfig.GetToken(map, AppConfig.LoginUrl, Login_Activity.this);
                }
            };
            //把StringRequest对象添加到RequestQueue里面
            MyApplication.getQueue().add(stringRequest);
        }
    }

    //实时更新输入框样式
    private TextWatcher usernameWatcher = new TextWatcher() {
        // onTextChanged runs before afterTextChanged for the same edit, so haveuser is already
        // current and only the password flag is checked here. Example: the password holds text
        // (havepsw 1) and "1" is typed. haveuser becomes 1, and setForm highlights the button.
        public void afterTextChanged(Editable s) {
            if (havepsw == 1) {
                setForm();
            } else {
                ResetForm();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text shows the clear icon and sets the flag. Emptying the field hides
            // the icon and resets the flag to 0.
            if (s.length() > 0) {
                usernameclear.setVisibility(View.VISIBLE);
                haveuser = 1;
            } else {
                usernameclear.setVisibility(View.GONE);
                haveuser = 0;
            }
        }
    };

    //重设表单
    private void ResetForm() {
        // This idle style is applied whenever either field is empty.
        login.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_bg));
        logintext.setTextColor(getResources().getColor(R.color.logininputhintcolor));
    }

    //手机号和密码都不为空
    private void setForm() {
        // This highlighted style is applied only when both fields hold text.
        login.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_bg_notice));
        logintext.setTextColor(getResources().getColor(R.color.loginnotice));
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Mirrors the username watcher. havepsw was just updated by onTextChanged, so only the
            // username flag decides the style.
            if (haveuser == 1) {
                setForm();
            } else {
                ResetForm();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                passwordclear.setVisibility(View.VISIBLE);
                havepsw = 1;
            } else {
                passwordclear.setVisibility(View.GONE);
                havepsw = 0;
            }
        }
    };

//监听umeng函数

    UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(Login_Activity.this, "正在登陆。。。。", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(Login_Activity.this, "授权成功", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发代码中用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(Login_Activity.this, "授权失败", Toast.LENGTH_SHORT).show();
            // Logs the failure reason through Umeng's Log wrapper.
            Log.e("data--------------", t.toString() + "");

        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发代码中用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(Login_Activity.this, "关闭授权", Toast.LENGTH_SHORT).show();
        }
    };

    //forgetps弹出框
    @SuppressLint("ResourceAsColor")
    private void ShowBottomDialog() {
        // The layout is inflated fresh on every call, so the three row fields point at the latest
        // popup's views.
        View view = LayoutInflater.from(Login_Activity.this).inflate(R.layout.forgetpassword_selectlogin, null);
        ll_resetPassword = (LinearLayout) view.findViewById(R.id.ll_resetPassword);
        ll_accountMsg_login = (LinearLayout) view.findViewById(R.id.ll_accountMsg_login);
        closedialog = (LinearLayout) view.findViewById(R.id.closedialog);
        ll_resetPassword.setOnClickListener(onClickListener);
        ll_accountMsg_login.setOnClickListener(onClickListener);
        closedialog.setOnClickListener(onClickListener);
        // The popup spans the full width, its height wraps its content, and it is shown at bottom
        // gravity.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setFocusable(true);
        // Gives the popup a background drawable alongside focusability. PopupWindow uses that
        // combination to dismiss on Back or an outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // Dims the activity window to 95% opacity while the popup shows.
        backgroundAlpha(0.95f);

        popupWindow.getContentView().startAnimation(AnimationUtil.createInAnimation(
                Login_Activity.this, 0));
        // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the screen.
        popupWindow.showAtLocation((View) view.findViewById(R.id.closedialog), Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(new poponDismissListener());
    }

    //pop dismiss动画
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs on every dismissal path, whether Back, an outside touch or closedialog, so the
            // window returns to full opacity.
            backgroundAlpha(1f);
            popupWindow.getContentView().startAnimation(AnimationUtil.createOutAnimation(Login_Activity.this, 0));
        }
    }


    /**
     * 设置添加屏幕的背景透明度
     *
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets alpha on the window's layout params. 1f is fully opaque, and lower values let what
        // is behind show through.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //微信登陆
    private void WXLogin() {
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        // Obtains the API instance here. onActivityResult later uses it to pass back the
        // authorization result.
        umShareAPI = UMShareAPI.get(this);

        umShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    @Override
    @Subscribe
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the Umeng SDK can complete the authorization started in WXLogin.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN it asks AppConfig.isShouldHideInput whether the touch should dismiss the
        // keyboard for the focused view. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppConfig.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
