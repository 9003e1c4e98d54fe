/*
 * Resets a forgotten password with an SMS code. The send button checks the phone number, starts
 * the button's countdown and asks the sendmobile endpoint for a code. The update button checks the
 * phone, then that the code and new password are filled, and posts them to resetPassword. Each
 * check shows a toast for the first problem it finds, and a status of 1 from the reset closes the
 * screen.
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

public class ForgetPasswordActivity extends TitleBarBaseActivity implements View.OnClickListener{
    private SendValidateButton send_btn;
    private  TextView updatePwdTv;
    private ImageView weixinLoginImg;
    private EditText userphone_edt;
    private EditText message_edt;
    private EditText password_edt;
    /**
     * Refreshed by each isCanUpdatepwd call. The request methods read the edit text directly
     * instead.
     */
    private String userphone="";//用户手机号
    @Override
    public int setContentContainer() {
        return R.layout.activity_forget_password;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("忘记密码");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView(){
        send_btn=findViewById(R.id.send_btn);
        updatePwdTv=findViewById(R.id.update_pwd_tv);
        weixinLoginImg=findViewById(R.id.weixin_login_img);
        userphone_edt=findViewById(R.id.userphone_edt);
        message_edt=findViewById(R.id.message_edt);
        password_edt=findViewById(R.id.password_edt);
        // Puts the cursor at the end of any text already in the three fields.
        userphone_edt.setSelection(userphone_edt.length());
        message_edt.setSelection(message_edt.length());
        password_edt.setSelection(password_edt.length());
    }

    private void initListener(){
        send_btn.setOnClickListener(this);
        updatePwdTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The countdown starts only once the phone passes validation, and it is begun before
            // the request is sent, without waiting for its result.
            case R.id.send_btn:
                if(isCanUpdatepwd()){
                    send_btn.startTickWork();
                    sendMobile();
                }
                break;
            case R.id.update_pwd_tv:
                if(isCanUpdatepwd()){
                    // Checks run in this order: phone (inside isCanUpdatepwd), then code, then
                    // password. Only the first failure is reported.
                    if (ValidateUtil.etStrisNull(message_edt)) {
                        ViewUtil.showToast("验证码为空");
                    } else if (ValidateUtil.etStrisNull(password_edt)) {
                        ViewUtil.showToast("密码为空");
                    } else {
                        resetPassword();
                    }
                }
                break;
        }
    }

    //判断是否可以更改密码
    private boolean isCanUpdatepwd(){
        // Returns true only for a non-empty phone that ValidateUtil accepts as a mobile number. As
        // a side effect it stores the trimmed phone in userphone.
        boolean canUpdate=false;
        userphone = userphone_edt.getText().toString().trim();
        message_edt.getText().toString().trim();
         if (ValidateUtil.etStrisNull(userphone_edt)) {
            ViewUtil.showToast("手机号码为空");
        }
        else if (!ValidateUtil.isMobilePhoneNumber(userphone)) {
            ViewUtil.showToast("手机号码错误");
        }

        else{
            canUpdate=true;
        }
        return canUpdate;
    }

    private void sendMobile(){
        Map<String,String> params=new TreeMap<>();
        String phone=userphone_edt.getText().toString().trim();
        params.put("mobile",phone);
        // type "2" is sent with this code request. time here is in milliseconds, unlike the
        // seconds sent by ExchangeRecordActivity.
        params.put("type","2");
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(this, MyApi.sendmobile, params,NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // Only the status is read, and the result does not change the screen
                            // here.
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

    /**
     * The phone is trimmed, but the password and code are sent exactly as typed, so any
     * surrounding spaces become part of them. The signature from NetUtil.sort covers all four
     * params.
     */
    private void resetPassword(){
        Map<String,String> params=new TreeMap<>();
        String phone=userphone_edt.getText().toString().trim();
        String pwd=password_edt.getText().toString();
        String captcha=message_edt.getText().toString();
        params.put("mobile",phone);
        params.put("newPassword",pwd);
        params.put("captcha",captcha);
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendFilePost(this, MyApi.resetPassword, params,NetUtil.sort(params),
                new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            int code = response.getInt("status");
                            // Only status 1 gives feedback here: a success toast, then finish()
                            // returns to the previous screen. Other statuses do nothing in this
                            // method.
                            if (code == 1) {
                                ViewUtil.showToast("修改密码成功");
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
