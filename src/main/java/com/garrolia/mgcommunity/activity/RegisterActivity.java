/*
 * Registers a user by phone number, SMS code and password. The send button validates the phone
 * number, calls the button's startTickWork and requests a code with type 1. The register button
 * validates all three fields and posts them. Both requests carry a millisecond timestamp and a
 * string made by NetUtil.sort from the key-ordered parameters, and only a status of 1 on register
 * closes the screen.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.SendValidateButton;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class RegisterActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private EditText userphone_edt, message_edt, password_edt;
    private TextView registerTv;
    private ImageView weixinLoginImg;
    private SendValidateButton send_btn;


    @Override
    public int setContentContainer() {
        return R.layout.activity_register;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText(R.string.register);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        registerTv = findViewById(R.id.register_tv);
        weixinLoginImg = findViewById(R.id.weixin_login_img);
        userphone_edt = findViewById(R.id.userphone_edt);
        message_edt = findViewById(R.id.message_edt);
        password_edt = findViewById(R.id.password_edt);
        send_btn = findViewById(R.id.send_btn);
        // Places each field's cursor after any text already in it.
        userphone_edt.setSelection(userphone_edt.length());
        message_edt.setSelection(message_edt.length());
        password_edt.setSelection(password_edt.length());
    }

    private void initListener() {
        registerTv.setOnClickListener(this);
        send_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // startTickWork runs before the code request is sent, so it runs whatever the
            // request's outcome.
            case R.id.send_btn:
                if (isCanSendMsg()) {
                    send_btn.startTickWork();
                    sendMobile();
                }
                break;
            case R.id.register_tv:
                if (isCanRegister())
                    register();
                break;
            default:
                break;
        }
    }

    /**
     * Trimmed phone number stored by isCanRegister; register reads the field again itself.
     */
    String phone;

    /**
     * 是否可以进行注册的操作
     *
     * @return 是/否
     */
    private boolean isCanRegister() {
        phone = userphone_edt.getText().toString().trim();
        String pwd = password_edt.getText().toString();
        // The checks run in order: phone empty, phone format, code empty, password empty; the
        // first failure shows its toast and returns false.
        if (ValidateUtil.etStrisNull(userphone_edt)) {
            ViewUtil.showToast("手机号码为空");
            return false;
        }
        if (!ValidateUtil.isMobilePhoneNumber(phone)) {
            ViewUtil.showToast("请输入正确的手机号码");
            return false;
        }
        if (ValidateUtil.etStrisNull(message_edt)) {
            ViewUtil.showToast("验证码为空");
            return false;
        }
        if (ValidateUtil.etStrisNull(password_edt)) {
            ViewUtil.showToast("密码为空");
            return false;
        }
        return true;
    }

    /**
     * 是否可以发送验证码
     *
     * @return 是/否
     */
    private boolean isCanSendMsg() {
        // Only the phone checks from isCanRegister; the code and password fields are not needed to
        // request a code.
        String phone = userphone_edt.getText().toString().trim();
        String pwd = password_edt.getText().toString();
        if (ValidateUtil.etStrisNull(userphone_edt)) {
            ViewUtil.showToast("手机号码为空");
            return false;
        }
        if (!ValidateUtil.isMobilePhoneNumber(phone)) {
            ViewUtil.showToast("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    private void sendMobile() {
        Map<String, String> params = new TreeMap<>();
        String phone = userphone_edt.getText().toString().trim();
        params.put("mobile", phone);
        params.put("type", "1");
        // Here time is milliseconds since the epoch, unlike the Unix seconds used by the requests
        // in PushPostVoteActivity and ReadActivity.
        params.put("time", "" + System.currentTimeMillis());
        // Neither callback shows a message or changes the screen; onSuccess only reads the status.
        NetUtil.getInstance().sendGet(RegisterActivity.this, MyApi.sendmobile, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    response.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

    private void register() {
        Map<String, String> params = new TreeMap<>();
        String phone = userphone_edt.getText().toString().trim();
        String pwd = password_edt.getText().toString();
        String captcha = message_edt.getText().toString();
        params.put("mobile", phone);
        params.put("password", pwd);
        params.put("captcha", captcha);
        params.put("time", "" + System.currentTimeMillis());
        // Posted through sendFilePost with the sorted string as its fourth argument; the password
        // and code are sent as typed, without trimming.
        NetUtil.getInstance().sendFilePost(RegisterActivity.this, MyApi.register, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Status 1 shows a success toast and closes the screen; other statuses and
                    // failures leave the form open for another try.
                    if (response.getInt("status") == 1) {
                        ViewUtil.showToast("注册成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
            }
        });
    }

}
