/*
 * Lets the user bind a phone number: one button asks for a verification code for the entered
 * number, and a confirm button sends the number and code to the userupdate endpoint. Each action
 * first runs a check that toasts the first problem found and stops the request. When userupdate
 * returns status 1, the trimmed number is saved in UserSp. The send-code response is parsed, but
 * its status is not acted on. The progress dialog shown for the update is dismissed on both
 * success and failure.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.SendValidateButton;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class BindUserPhoneActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private TextView sureBindUserphone;
    private EditText bind_userphone;
    private EditText bind_code_edt;
    /**
     * Countdown button that is started by startTickWork when a code is requested.
     */
    private SendValidateButton sendBtn;


    @Override
    public int setContentContainer() {
        return R.layout.activity_bind_user_phone;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("绑定手机号码");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }
    private void initView() {
        bind_userphone = findViewById(R.id.bind_userphone);
        bind_code_edt = findViewById(R.id.bind_code_edt);
        sendBtn = findViewById(R.id.send_btn);
        sureBindUserphone = findViewById(R.id.sure_bind_userphone);
    }

    private void initListener() {
        sendBtn.setOnClickListener(this);
        sureBindUserphone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.send_btn:
                if (isCanBind()) {
                    // The countdown starts before the request is sent and is not stopped here if
                    // the request fails.
                    sendBtn.startTickWork();
                    sendMobile();
                }
                break;
            case R.id.sure_bind_userphone:
                if (isCanBindphone()) {
                    userUpdatePhone();
                }
                break;
        }

    }

    /**
     * Checks only the phone number, first for empty and then for format; it returns false after
     * the toast for the first failing check.
     */
    private boolean isCanBind() {
        boolean back = false;
        String userphone = bind_userphone.getText().toString().trim();
        bind_code_edt.getText().toString().trim();
        if (ValidateUtil.etStrisNull(bind_userphone)) {
            ViewUtil.showToast("手机号码为空");
        } else if (!ValidateUtil.isMobilePhoneNumber(userphone)) {
            ViewUtil.showToast("手机号码错误");
        } else {
            back = true;
        }
        return back;
    }

    /**
     * Runs the same phone checks as isCanBind plus a non-empty code check; the order decides the
     * single toast, so an empty number with an empty code shows only 手机号码为空.
     */
    private boolean isCanBindphone() {
        boolean back = false;
        String userphone = bind_userphone.getText().toString().trim();
        bind_code_edt.getText().toString().trim();
        if (ValidateUtil.etStrisNull(bind_userphone)) {
            ViewUtil.showToast("手机号码为空");
        } else if (!ValidateUtil.isMobilePhoneNumber(userphone)) {
            ViewUtil.showToast("手机号码错误");
        } else if (ValidateUtil.etStrisNull(bind_code_edt)) {
            ViewUtil.showToast("验证码为空");
        } else {
            back = true;
        }
        return back;
    }




    private void sendMobile() {
        Map<String, String> params = new TreeMap<>();
        String phone = bind_userphone.getText().toString().trim();
        params.put("mobile", phone);
        params.put("type", "1");
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(BindUserPhoneActivity.this, MyApi.sendmobile, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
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


    private void userUpdatePhone() {
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(BindUserPhoneActivity.this) + "");
        params.put("attribute", "mobile");
        // The number and the code are joined with a comma; for example, 13800000000 and 123456
        // give "13800000000,123456".
        params.put("content", bind_userphone.getText().toString().trim() + "," + bind_code_edt.getText().toString().trim());
        params.put("time", System.currentTimeMillis() + "");

        NetUtil.getInstance().sendGet(BindUserPhoneActivity.this, MyApi.userupdate, params, NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        super.onSuccess(response);
                        // Dismissed before parsing, so the dialog closes even if reading status
                        // throws.
                        dissmissProgress();
                        try {
                            // The number is read again from the EditText when the response
                            // arrives, so an edit made while the request was in flight is what
                            // gets saved.
                            if (response.getInt("status") == 1)
                                UserSp.getInstance().setUserPhone(BindUserPhoneActivity.this, bind_userphone.getText().toString().trim());


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        super.onFaile(error);
                        // The failure path also dismisses the dialog, so it never stays open after
                        // a request ends.
                        dissmissProgress();
                    }
                });

    }



}
