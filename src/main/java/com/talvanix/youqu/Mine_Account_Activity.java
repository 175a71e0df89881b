/*
 * Lets the signed-in user edit their profile and save it. InitView fills the form from the locally
 * stored UserInfo. The save view runs Save, which checks the nickname and posts every field to
 * AppConfig.update_user_info through the shared Volley queue. Only when the server answers with
 * code 0 does it write the same values into UserLocalStore, broadcast action.RefushMy and close
 * the page. The sex field is shared state: it is loaded from the store, overwritten from the radio
 * buttons in Save, then read again when Volley builds the parameters and when the reply is stored.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.models.UserInfo;
import com.talvanix.models.UserLocalStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号资料：昵称、签名、性别、生日、地址
 */
public class Mine_Account_Activity extends Activity {
    private LinearLayout btngoback;
    private TextView id_save;
    private EditText id_nickname, id_summary, id_birthday, id_address;
    private RadioButton id_male, id_female;
    /**
     * Gender code, 1 for male and 2 for female. Any other stored value leaves both radio buttons
     * unchecked and is sent back unchanged unless the user checks one.
     */
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_account_activity);
        InitView();
    }

    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        id_save = (TextView) findViewById(R.id.id_save);
        id_save.setOnClickListener(onClickListener);
        id_nickname = (EditText) findViewById(R.id.id_nickname);
        id_summary = (EditText) findViewById(R.id.id_summary);
        id_birthday = (EditText) findViewById(R.id.id_birthday);
        id_address = (EditText) findViewById(R.id.id_address);
        id_male = (RadioButton) findViewById(R.id.id_male);
        id_female = (RadioButton) findViewById(R.id.id_female);
        // The form is filled once from the cached profile; nothing is fetched from the server
        // here.
        UserInfo userInfo = MyApplication.getLocalStore().getUserData();
        id_nickname.setText(userInfo.getNickname());
        id_summary.setText(userInfo.getSummary());
        id_birthday.setText(userInfo.getBirthday());
        id_address.setText(userInfo.getAddress());
        sex = userInfo.getSex();
        id_male.setChecked(sex == 1);
        id_female.setChecked(sex == 2);
    }

    /**
     * One listener serves both the back view and the save view, choosing the action by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.id_save:
                    Save();
                    break;
            }
        }
    };

    //保存资料
    private void Save() {
        // Only the nickname is trimmed and required. Summary, birthday and address are sent
        // exactly as typed, empty text included.
        final String nickname = id_nickname.getText().toString().trim();
        if (nickname.equals("")) {
            MethodUtils.MyToast(this, "请输入昵称！");
            return;
        }
        final String summary = id_summary.getText().toString();
        final String birthday = id_birthday.getText().toString();
        final String address = id_address.getText().toString();
        // If neither button is checked, sex keeps the value loaded in InitView; for example, a
        // stored 0 is posted as "0".
        if (id_male.isChecked()) {
            sex = 1;
        } else if (id_female.isChecked()) {
            sex = 2;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.update_user_info,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The final strings captured above are what get stored on success, not
                        // whatever the form holds when the reply arrives.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The cache is updated only after the server accepts the change, so
                            // any other code leaves the stored profile as it was and shows the
                            // server's message.
                            if (jsonObject.getInt("code") == 0) {
                                UserLocalStore store = MyApplication.getLocalStore();
                                store.storeUserNickName(nickname);
                                store.storeUserSign(summary);
                                store.storeUserGender(sex);
                                store.storeUserBirthday(birthday);
                                store.storeUserAddress(address);
                                // Sent after all five fields are stored, so screens listening for
                                // action.RefushMy read the new values.
                                sendBroadcast(new Intent("action.RefushMy"));
                                MethodUtils.MyToast(Mine_Account_Activity.this, "保存成功！");
                                finish();
                            } else {
                                MethodUtils.MyToast(Mine_Account_Activity.this, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MethodUtils.MyToast(Mine_Account_Activity.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                map.put("nickname", nickname);
                map.put("summary", summary);
                map.put("sex", sex + "");
                map.put("birthday", birthday);
                map.put("address", address);
                return AppConfig.GetToken(map, AppConfig.update_user_info, Mine_Account_Activity.this);
            }
        };
        // Queued on the application-wide queue created in MyApplication.onCreate.
        MyApplication.getQueue().add(stringRequest);
    }
}
