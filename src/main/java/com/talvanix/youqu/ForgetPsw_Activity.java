/*
 * Collects a phone number for the verification code screen: the next button trims the input and
 * refuses an empty one with a toast. Otherwise it starts RegisterCode_Activity with the number, an
 * empty UID and Type 1.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hongdiangame.youqu.R;
import com.dordebex.common.MethodUtils;

/**
 * 短信验证码登录：输入手机号，下一步到验证码界面
 */
public class ForgetPsw_Activity extends Activity {
    private LinearLayout btngoback, id_next;
    private EditText UserPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgetpsw_activity);
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);
        id_next = (LinearLayout) findViewById(R.id.id_next);
        id_next.setOnClickListener(onClickListener);
        UserPhone = (EditText) findViewById(R.id.UserPhone);
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.id_next:
                    // Only emptiness is checked: any non-blank text, digits or not, is passed on
                    // after trimming spaces at both ends.
                    String phone = UserPhone.getText().toString().trim();
                    if (phone.equals("")) {
                        MethodUtils.MyToast(ForgetPsw_Activity.this, "请输入手机号！");
                        return;
                    }
                    Intent intent = new Intent(ForgetPsw_Activity.this, RegisterCode_Activity.class);
                    intent.putExtra("phoneNum", phone);
                    //UID 非空时验证码发到这个手机号
                    intent.putExtra("UID", "");
                    intent.putExtra("Type", 1);
                    // This screen is not finished, so going back from the code screen returns here
                    // with the number still entered.
                    startActivity(intent);
                    break;
            }
        }
    };
}
