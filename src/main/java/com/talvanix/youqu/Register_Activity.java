/*
 * Collects nickname, phone and password, checks them locally, then posts them to the registration
 * endpoint with the password hashed by MD5Helper. A successful response stores the returned uid,
 * name, nickname and sid as the local profile and opens RegisterCode_Activity without extras, so
 * that screen takes phone and uid from the stored profile when it requests a code. Touches outside
 * the focused input hide the soft keyboard in the same way as on the code screen.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.config.MD5Helper;
import com.talvanix.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  用户注册界面
 */
public class Register_Activity extends Activity {
    private LinearLayout btngoback;
    private LinearLayout goregister;
    private EditText UserPhone,NickName,id_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);
        InitView();//初始化界面
    }
    //初始化界面
    private void InitView(){
        UserPhone=(EditText)findViewById(R.id.UserPhone);
        NickName=(EditText)findViewById(R.id.NickName);
        id_password=(EditText)findViewById(R.id.id_password);
        btngoback=(LinearLayout)findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        goregister=(LinearLayout)findViewById(R.id.goregister);
        goregister.setOnClickListener(onClickListener);
    }
    //OnClick 监听
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btngoback:
                    //点击后退
                    finish();
                    break;
                case R.id.goregister:
                    //注册
                    Register();
                    break;
            }
        }
    };

    /**
     *  用户注册
     */
    private void Register() {
        // Checks run in this order and stop at the first failure with a toast: nickname, phone,
        // password present, then password length. The empty if bodies mean only the else branches
        // act.
        if (!NickName.getText().toString().equals("")){

        }else {
            MethodUtils.MyToast(this,"请输入昵称！");
            return;
        }
        if (!UserPhone.getText().toString().equals("")){

        }else {
            MethodUtils.MyToast(this,"请输入手机号！");
            return;
        }
        if (!id_password.getText().toString().equals("")){
        }else{
            MethodUtils.MyToast(this,"请输入密码！");
            return;
        }
        // Length is counted in chars, 6 to 20 inclusive: a 5-char password is rejected and a
        // 20-char one accepted.
        if (id_password.getText().toString().length()>=6&&id_password.getText().toString().length()<=20){

        }else{
            MethodUtils.MyToast(this,"请输入6-12位英文或数字！");
            return;
        }
        String url= AppConfig.user_register;


        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    // Only uid, name, nickname and sid are set on this profile; its other fields
                    // are not filled here.
                    UserInfo userInfo=new UserInfo();
                    JSONObject response=new JSONObject(s);
                    if (response.getInt("code")==0){//注册成功
                        JSONObject result=response.getJSONObject("result");
                        userInfo.setUid(result.getString("uid"));
                        userInfo.setName(result.getString("name"));
                        userInfo.setNickname(result.getString("nickname"));
                        userInfo.setSid(result.getString("sid"));
                        MyApplication.getLocalStore().storeUserData(userInfo);
                        // The login flag is not set and this screen is not finished, so going back
                        // from the code screen returns here.
                        Intent intent=new Intent();
                        intent.setClass(Register_Activity.this,RegisterCode_Activity.class);
                        startActivity(intent);
                    }else {
                        MethodUtils.MyToast(Register_Activity.this,response.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MethodUtils.MyToast(Register_Activity.this,"注册失败，请稍后重试！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.MyToast(Register_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params=new HashMap<String, String>();
                return params;
            }
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<String, String>();
                params.put("phone",UserPhone.getText().toString());
                params.put("nickname",NickName.getText().toString());
                // Only the digest from MD5Helper.md5s goes into the map; the raw password text is
                // not posted.
                params.put("password", MD5Helper.md5s(id_password.getText().toString()));
                return AppConfig.GetToken(params,AppConfig.user_register,Register_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same keyboard handling as RegisterCode_Activity: on a press the keyboard is hidden if
        // isShouldHideInput agrees, and other events go to the window first and fall back to
        // onTouchEvent.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if ( AppConfig.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent( ev );
        }
        // 非按下事件交给窗口分发，未处理时再交给本界面
        if(getWindow().superDispatchTouchEvent(ev)){
            return true;
        }
        return onTouchEvent(ev);

    }
}
