/*
 * Handles verification with a code requested for a phone number: the user asks for a code, a
 * 60-second TimeCount locks the send button and shows the remaining seconds, and the typed code is
 * then checked either by logging in or by a separate check request. GetCode stores the server's
 * result in sendcode and sets timefinish to 1, and TimeCount.onFinish sets it back to 0, which is
 * what lets the send button reach GetCode again. ValidateCode branches on sendcode and on the
 * Intent's Type extra, so a successful GetCode must come before Login or checkcode is reached. All
 * three requests go through the shared Volley queue, build their parameters through
 * AppConfig.GetToken, and update the tip, vtip and button views from their callbacks.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.talvanix.config.SysApplication;
import com.talvanix.models.LoginEvent;
import com.talvanix.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 手机验证与验证码注册
 */
public class RegisterCode_Activity extends Activity {

    /**
     * Result string from the last successful GetCode response; it stays empty until then, so
     * ValidateCode takes its else branch and shows vtip.
     */
    private String sendcode = "";
    private int issend = 0;
    /**
     * Send-button lock: 0 lets a tap on postvocde call GetCode, and 1 is set once a code request
     * succeeds and lasts until TimeCount.onFinish clears it. A failed or rejected request leaves
     * it at 0, so the user can tap again at once.
     */
    private int timefinish = 0;
    /**
     * Created in InitView and started only from GetCode's success callback.
     */
    private TimeCount time;
    private EditText vcode;
    private ImageView vcodeclear;
    private LinearLayout btngoback,postvocde,vilatevocde,vtip,tip;
    public TextView vilatevocdetext,postvocdetext;
    private EventBus eventBus;
    @Override
    @Subscribe
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registercode_activity);
        eventBus= EventBus.getDefault();
        // InitView looks views up by id, so it needs the layout set on the line above.
        InitView();
    }
    @Override
    @Subscribe
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
    //初始化
    private void InitView(){
        // 60000 ms in total with a tick every 1000 ms, so the send button counts down whole
        // seconds for one minute before it resets.
        time = new TimeCount(60000, 1000);
        btngoback=(LinearLayout)findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        postvocde=(LinearLayout)findViewById(R.id.postvocde);
        postvocde.setOnClickListener(onClickListener);
        vcode=(EditText)findViewById(R.id.vcode);
        vcode.addTextChangedListener(textWatcher);
        vcodeclear=(ImageView)findViewById(R.id.vcodeclear);
        vcodeclear.setOnClickListener(onClickListener);
        vilatevocde=(LinearLayout) findViewById(R.id.vilatevocde);
        vilatevocde.setOnClickListener(onClickListener);
        vilatevocdetext=(TextView)findViewById(R.id.vilatevocdetext);
        postvocdetext=(TextView)findViewById(R.id.postvocdetext);
        vtip=(LinearLayout)findViewById(R.id.vtip);
        tip=(LinearLayout)findViewById(R.id.tip);
    }
    /**
     * onClick 监听
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btngoback:
                    //点击后退
                    finish();
                    break;
                case R.id.vcodeclear:
                    //清空
                    vcode.setText("");
                    break;
                case R.id.postvocde:
                // Taps are ignored while timefinish is 1, that is between a successful code
                // request and the end of the countdown.
                if (timefinish==0){//倒计时完成
                        GetCode();
                    }
                    break;
                case R.id.vilatevocde:
                //验证验证码
                    ValidateCode();
                    break;
            }
        }
    };
    /**
     * 验证码输入
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text shows the clear icon and the active validate style, and emptying
            // the field, including through vcodeclear, hides the icon and restores the inactive
            // style. The validate button stays clickable either way; only its look changes.
            if (s.length() > 0) {
                vcodeclear.setVisibility(View.VISIBLE);
                SetForm();
            } else {
                vcodeclear.setVisibility(View.GONE);
                ResetForm();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 验证码验证
     */
    @Subscribe
    private void ValidateCode() {
        Log.i("验证验证码", vcode.getText().toString() + "----------------" + sendcode);
        // Continues only when the stored sendcode equals "1000"; the text typed in vcode is not
        // compared here but is sent to the server by Login or checkcode. Any other value,
        // including the empty string before a code was requested, hides the sent tip and shows
        // vtip.
        if (sendcode.equals("1000")) {
            // Type 1 selects the login path; a missing extra reads as 0 and goes to checkcode.
            if (this.getIntent().getIntExtra("Type",0)==1) {
                Login();
            }else{
                checkcode();
            }

        } else {
            tip.setVisibility(View.GONE);
            vtip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 验证登录
     */
    @Subscribe
    private void Login() {
        // Posts the phone number from the launching Intent and the typed code to LoginUrl; the
        // response's code field picks the outcome.
        String url= AppConfig.LoginUrl;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject response=new JSONObject(s);
                    // Code 0 stores the user and opens MainActivity, 1 shows the server's result
                    // text and the tip, and 202 stores the user and opens a new instance of this
                    // screen; any other code does nothing. A missing JSON field throws into the
                    // catch below, which only logs, so the user sees no message.
                    switch (response.getInt("code")){
                        case 0://成功
                            JSONObject result=response.getJSONObject("result");
                            UserInfo userInfo=new UserInfo();
                            userInfo.setUid(result.getString("uid"));
                            userInfo.setName(result.getString("name"));
                            userInfo.setNickname(result.getString("nickname"));
                            userInfo.setSummary(result.getString("summary"));
                            userInfo.setSex(result.getInt("sex"));
                            userInfo.setCtime(result.getString("ctime"));
                            userInfo.setSid(result.getString("sid"));
                            //保存用户信息和身份验证
                            MyApplication.getLocalStore().setLoginIn(true);
                            MyApplication.getLocalStore().storeUserData(userInfo);
                            EventBus.getDefault().post(new LoginEvent("Login Success"));
                            startActivity(new Intent(RegisterCode_Activity.this,MainActivity.class));
                            MethodUtils.MyToast(RegisterCode_Activity.this,"登陆成功");
                            RegisterCode_Activity.this.finish();
                            // When the caller passed ActivityName "MsgActivity", Msg_Activity is
                            // started after MainActivity and so sits on top of it. The finish call
                            // above only schedules the close, so getIntent and startActivity still
                            // work here.
                            if(getIntent().getStringExtra("ActivityName").equals("MsgActivity")){
                                startActivity(new Intent(RegisterCode_Activity.this,Msg_Activity.class));
                            }

                            break;
                        case 1://失败
                            MethodUtils.MyToast(RegisterCode_Activity.this,response.getString("result"));
                            tip.setVisibility(View.VISIBLE);
                            break;
                        case 202:
                            JSONObject result1=response.getJSONObject("result");
                            UserInfo userInfo1=new UserInfo();
                            userInfo1.setUid(result1.getString("uid"));
                            userInfo1.setName(result1.getString("name"));
                            userInfo1.setNickname(result1.getString("nickname"));
                            userInfo1.setSummary(result1.getString("summary"));
                            userInfo1.setSex(result1.getInt("sex"));
                            userInfo1.setCtime(result1.getString("ctime"));
                            userInfo1.setSid(result1.getString("sid"));
                            // Unlike case 0, no LoginEvent is posted and this screen is not
                            // finished.
                            MyApplication.getLocalStore().storeUserData(userInfo1);
                            MyApplication.getLocalStore().setLoginIn(true);
                            // The new instance gets no extras, so its Type reads as 0 and its
                            // ValidateCode goes to checkcode, and its GetCode falls back to the
                            // stored profile for phone and uid.
                            Intent intent=new Intent();
                            intent.setClass(RegisterCode_Activity.this,RegisterCode_Activity.class);
                            startActivity(intent);
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.MyToast(RegisterCode_Activity.this,"请求失败，请检查网络状态后重试！");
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
                // Read from the launching Intent; an instance started without extras, as in case
                // 202, gets null here.
                String PhoneNum=RegisterCode_Activity.this.getIntent().getStringExtra("phoneNum");
                params.put("phone",PhoneNum);
                params.put("code",vcode.getText().toString());//服务器核对输入的验证码
                // GetCode, Login and checkcode all pass their parameters together with their own
                // endpoint URL, and the map GetToken returns is the one posted.
                return AppConfig.GetToken(params,AppConfig.LoginUrl,RegisterCode_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }



    /**
     * 验证码验证
     */
    private void checkcode() {
        // Empty input stops here with a toast and no request; the empty if body means only the
        // else branch acts.
        if (!vcode.getText().toString().equals("")){

        }else{
            MethodUtils.MyToast(this,"请输入验证码！");
            return;
        }
        String url= AppConfig.checkcode;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("输入验证码",s);
                try {
                    JSONObject response=new JSONObject(s);
                    // On code 0 the login flag is set, SysApplication.closeAllActivityExceptOne is
                    // called with this class's name, then MainActivity opens and this screen
                    // finishes. Any other code shows the server's message field.
                    if (response.getInt("code")==0){//验证成功
                        MyApplication.getLocalStore().setLoginIn(true);
                        SysApplication.getInstance().closeAllActivityExceptOne("RegisterCode_Activity");//关闭除本界面外的所有界面
                        Intent intent=new Intent();
                        intent.setClass(RegisterCode_Activity.this,MainActivity.class);
                        startActivity(intent);
                        RegisterCode_Activity.this.finish();
                    }else {
                        MethodUtils.MyToast(RegisterCode_Activity.this,response.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.MyToast(RegisterCode_Activity.this,"请求失败，请检查网络状态后重试！");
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
                params.put("code",vcode.getText().toString());
                // The uid comes from the locally stored profile, written by Register_Activity or
                // by Login's 202 case, so this request depends on one of those having stored user
                // data.
                params.put("uid", MyApplication.getLocalStore().getUserData().getUid());//获取用户UID
                return AppConfig.GetToken(params,AppConfig.checkcode,RegisterCode_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, if AppConfig.isShouldHideInput accepts the focused view and the event,
        // the soft keyboard is hidden; the press still goes through normal dispatch, so the
        // touched view receives it.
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

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down the wait before another code can be requested and drives the send button's
         * text and the tips.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // At the end the button gets its resend text and look, timefinish is cleared so taps
            // reach GetCode again, and both tips are hidden.
            ResetVocdeform();
            timefinish = 0;
            tip.setVisibility(View.GONE);
            vtip.setVisibility(View.GONE);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates: with 45500 ms left the button reads "45 重新发送".
            postvocdetext.setText(millisUntilFinished / 1000+" 重新发送");
        }
    }

    /**
     * 获取验证码
     */
    private void GetCode() {
        String url=AppConfig.registcode;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject response=new JSONObject(s);
                    // On code 0 the result is kept in sendcode for ValidateCode, the lock is set,
                    // the countdown starts and the sent tip replaces the error tip. Any other code
                    // shows a fixed toast and leaves the lock open.
                    if (response.getInt("code")==0){//接口返回成功
                        sendcode=response.getString("result");
                        Log.i("验证验证码",sendcode);
                        timefinish=1;
                        time.start();
                        SetVocdeform();
                        //验证码发送成功提示
                        tip.setVisibility(View.VISIBLE);
                        vtip.setVisibility(View.GONE);
                    }else {
                        MethodUtils.MyToast(RegisterCode_Activity.this,"输入账号有误");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.MyToast(RegisterCode_Activity.this,"请求失败，请检查网络状态后重试！");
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
                String PhoneNum=getIntent().getStringExtra("phoneNum");
                String UID=getIntent().getStringExtra("UID");
                // With both phoneNum and UID extras present the request is for registration; if
                // either is missing, the stored profile's name is sent as phone and its uid as
                // uid, so this path needs user data already stored.
                if (PhoneNum!=null&UID!=null) {//注册
                    params.put("phone",PhoneNum);
                    params.put("uid",UID);
                }else {
                    //重新验证
                    params.put("phone", MyApplication.getLocalStore().getUserData().getName());
                    params.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                }
                return AppConfig.GetToken(params,AppConfig.registcode,RegisterCode_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }

    /**
     * 验证码信息display
     */
    private void SetForm(){
        // Active look for the validate button, used while the code field has text.
        vilatevocdetext.setTextColor(getResources().getColor(R.color.loginnotice));
        vilatevocde.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_reg_bg));
    }
    /**
     * 验证码提交信息 重置
     */
    private void ResetForm(){
        vilatevocdetext.setTextColor(getResources().getColor(R.color.logininputhintcolor));
        vilatevocde.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_completed_bg));
    }
    /**
     * 发送验证码display
     */
    private void SetVocdeform(){
        // Only colour and background change here; the countdown text is written by
        // TimeCount.onTick.
        postvocdetext.setTextColor(getResources().getColor(R.color.logininputhintcolor));
        postvocde.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_codes_sent_bg));
    }
    /**
     * 发送验证码 重置
     */
    private void ResetVocdeform(){
        // Replaces the last countdown text and restores the active colour, so the button looks
        // tappable again.
        postvocdetext.setText("重新发送");
        postvocdetext.setGravity(Gravity.CENTER_VERTICAL);
        postvocdetext.setTextColor(getResources().getColor(R.color.loginnotice));
        postvocde.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_codes_resent_bg));
    }


}
