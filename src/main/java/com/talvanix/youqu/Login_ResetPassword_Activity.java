/*
 * Resets a password on one screen: the send button asks the server for an SMS code and starts a
 * 60-second countdown once it is accepted. The confirm button checks the phone, code and new
 * password locally, then posts them with the password MD5-hashed. timefinish links the click
 * handler, GetCode's callback and TimeCount: it is 1 while a countdown runs and 0 otherwise. A
 * successful reset shows a toast and closes the screen; any other code shows the server's message.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.config.MD5Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码：手机号 + 短信验证码 + 新密码
 */
public class Login_ResetPassword_Activity extends Activity {
    private LinearLayout btngoback, postvocde, id_confirm;
    private EditText UserPhone, vcode, id_password;
    private TextView postvocdetext;
    /**
     * Set to 1 only after the server accepts a send and back to 0 when the countdown ends, so a
     * failed or unanswered request leaves sending allowed.
     */
    private int timefinish = 0;
    /**
     * Created once in InitView and reused for every send; onDestroy cancels it so no tick updates
     * the label after the screen is gone.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_resetpassword_activity);
        InitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    private void InitView() {
        // 60000 ms in 1000 ms ticks, and onTick shows millisUntilFinished / 1000; for example,
        // 42500 ms left shows 42.
        time = new TimeCount(60000, 1000);
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        postvocde = (LinearLayout) findViewById(R.id.postvocde);
        postvocde.setOnClickListener(onClickListener);
        id_confirm = (LinearLayout) findViewById(R.id.id_confirm);
        id_confirm.setOnClickListener(onClickListener);
        UserPhone = (EditText) findViewById(R.id.UserPhone);
        vcode = (EditText) findViewById(R.id.vcode);
        id_password = (EditText) findViewById(R.id.id_password);
        postvocdetext = (TextView) findViewById(R.id.postvocdetext);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.postvocde:
                    // Taps on send do nothing while timefinish is 1, that is, from the server's
                    // acceptance of a send until the countdown finishes.
                    if (timefinish == 0) {
                        GetCode();
                    }
                    break;
                case R.id.id_confirm:
                    ResetPassword();
                    break;
            }
        }
    };

    //获取验证码
    private void GetCode() {
        // phone is final so the getParams override, which runs later when Volley builds the body,
        // can read it.
        final String phone = UserPhone.getText().toString().trim();
        if (phone.equals("")) {
            MethodUtils.MyToast(this, "请输入手机号！");
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.registcode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Any code but 0 gets a fixed toast instead of the server message, and
                            // the countdown does not start.
                            if (new JSONObject(s).getInt("code") == 0) {
                                timefinish = 1;
                                time.start();
                            } else {
                                MethodUtils.MyToast(Login_ResetPassword_Activity.this, "输入账号有误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MethodUtils.MyToast(Login_ResetPassword_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("uid", "");
                return AppConfig.GetToken(params, AppConfig.registcode, Login_ResetPassword_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    //重置密码
    private void ResetPassword() {
        final String phone = UserPhone.getText().toString().trim();
        final String code = vcode.getText().toString().trim();
        // The password is not trimmed, unlike phone and code, so leading or trailing spaces count
        // toward its length and are hashed.
        final String password = id_password.getText().toString();
        if (phone.equals("")) {
            MethodUtils.MyToast(this, "请输入手机号！");
            return;
        }
        if (code.equals("")) {
            MethodUtils.MyToast(this, "请输入验证码！");
            return;
        }
        if (password.equals("")) {
            MethodUtils.MyToast(this, "请输入密码！");
            return;
        }
        // Accepted lengths are 6 to 20 characters inclusive: 5 or 21 are refused, while 6 and 20
        // pass. Only the length is checked, not which characters are used.
        if (password.length() < 6 || password.length() > 20) {
            MethodUtils.MyToast(this, "请输入6-12位英文或数字！");
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.reset_password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject response = new JSONObject(s);
                            if (response.getInt("code") == 0) {
                                MethodUtils.MyToast(Login_ResetPassword_Activity.this, "密码重置成功！");
                                // The screen closes only when code is 0; every other code keeps
                                // the form so the user can correct it.
                                finish();
                            } else {
                                MethodUtils.MyToast(Login_ResetPassword_Activity.this, response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MethodUtils.MyToast(Login_ResetPassword_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("code", code);
                // The password parameter holds MD5Helper.md5s of the typed text, not the text
                // itself.
                params.put("password", MD5Helper.md5s(password));
                return AppConfig.GetToken(params, AppConfig.reset_password, Login_ResetPassword_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /* 倒计时 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Resetting the flag here is what makes the send button work again.
            timefinish = 0;
            postvocdetext.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59999 ms left shows 59.
            postvocdetext.setText(millisUntilFinished / 1000 + " 重新发送");
        }
    }
}
