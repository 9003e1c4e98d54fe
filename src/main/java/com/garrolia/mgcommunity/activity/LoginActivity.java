package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 手机号密码登录；成功后保存用户并返回 RESULT_OK
 */
public class LoginActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private EditText userphone_edt, password_edt;
    private TextView loginTv, registerTv, forgetTv;

    @Override
    public int setContentContainer() {
        return R.layout.activity_login;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("登录");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userphone_edt = findViewById(R.id.userphone_edt);
        password_edt = findViewById(R.id.password_edt);
        loginTv = findViewById(R.id.login_tv);
        registerTv = findViewById(R.id.register_tv);
        forgetTv = findViewById(R.id.forget_password_tv);
        loginTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                if (isCanLogin()) {
                    login();
                }
                break;
            case R.id.register_tv:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forget_password_tv:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    private boolean isCanLogin() {
        if (ValidateUtil.etStrisNull(userphone_edt)) {
            ViewUtil.showToast("手机号码为空");
            return false;
        }
        if (!ValidateUtil.isMobilePhoneNumber(userphone_edt.getText().toString().trim())) {
            ViewUtil.showToast("请输入正确的手机号码");
            return false;
        }
        if (ValidateUtil.etStrisNull(password_edt)) {
            ViewUtil.showToast("密码为空");
            return false;
        }
        return true;
    }

    private void login() {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", userphone_edt.getText().toString().trim());
        params.put("password", password_edt.getText().toString());
        params.put("time", "" + System.currentTimeMillis() / 1000);
        NetUtil.getInstance().sendFilePost(this, MyApi.login, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        UserInfo userInfo = JSONUtil.jsonToBean(response.getJSONObject("msg").toString(), UserInfo.class);
                        UserSp.getInstance().setUserId(LoginActivity.this, userInfo.id);
                        UserSp.getInstance().setUsername(LoginActivity.this, userInfo.username);
                        UserSp.getInstance().setUserPhone(LoginActivity.this, userInfo.mobile);
                        UserSp.getInstance().setUserGrade(LoginActivity.this, userInfo.vipGrade == null ? "" : userInfo.vipGrade.name);
                        ViewUtil.showToast("登录成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaile(String error) {
                super.onFaile(error);
                dissmissProgress();
            }
        });
    }
}
