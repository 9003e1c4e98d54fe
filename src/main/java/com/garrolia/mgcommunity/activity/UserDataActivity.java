/*
 * Shows and edits the profile of the user passed in the "userinfo" extra. onCreate runs initView,
 * which finds the views and calls setView to fill each row, and then initListener, which sends
 * every row tap to onClick. onClick either opens another screen (most with a request code), opens
 * the image selector, or shows the date picker. Results come back through onActivityResult and
 * update the rows. A picked avatar takes two requests, uploadIimg then userUpdateImg, and a picked
 * date goes through onDateSet to userUpdate. userInfo, curState and imgurl are shared across these
 * steps.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.ValidateUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.android.longzhiye.lib.view.selectimg.GlideLoader;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.UserInfo;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.SelectPicPopupWindow;
import com.garrolia.mgcommunity.wheel.timepicker.OnDateSetListener;
import com.garrolia.mgcommunity.wheel.timepicker.TimePickerDialog;
import com.garrolia.mgcommunity.wheel.timepicker.Type;
import com.garrolia.mgcommunity.wheel.timepicker.widget.WheelView;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class UserDataActivity extends TitleBarBaseActivity implements View.OnClickListener, OnDateSetListener {
    private LinearLayout user_avater_ll, userdataTopicLl, userdata_bg_ll;
    private RelativeLayout userNameLl, userPhoneLl, userBirthdayLl, userAreaLl, userMarriageLl;
    private TextView user_name_tv, userPhoneTv, userBirthdayTv, userAreaTv, userMarriageTv, user_interest_tv, cancelTv, sureTv;
    private MyImageView myimg;
    /**
     * Formats a picked birthday as year-month-day in the device's default time zone.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Built on the first birthday tap and reused after that.
     */
    TimePickerDialog mDialogAll;
    SelectPicPopupWindow selectTimePopupWindow;
    private WheelView year, month, day;
    /**
     * onActivityResult switches on these codes, so each must stay distinct.
     */
    public final static int REQUEST_CODE_SELECT_PIC = 1;//头像
    public final static int REQUEST_CODE_UPDATE_USER_NAME = 2;//修改名字
    public final static int REQUEST_CODE_UPDATE_CITY = 3;//修改城市
    public final static int REQUEST_CODE_UPDATE_MARRIAGE = 4;//修改婚姻状态
    public final static int REQUEST_CODE_UPDATE_INTEREST = 5;//修改兴趣话题
    boolean temp = true;
    View birthDayView;

    /**
     * Marital code shown in the row. setView sets it to 0 when empty or to the parsed value, and a
     * marriage result sets it from "currentTab" (or -2 if that extra is missing). It is sent back
     * out as "selectState".
     */
    private int curState;
    UserInfo userInfo;
    /**
     * Local path of the chosen avatar file, read by both uploadIimg and sortMap.
     */
    String imgurl;

    @Override
    public int setContentContainer() {
        return R.layout.activity_user_data;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("个人资料");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        // Must be present; setView dereferences it and its fields without checking.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
        user_avater_ll = findViewById(R.id.user_avater_ll);
        user_name_tv = findViewById(R.id.user_name_tv);
        myimg = findViewById(R.id.myimg);
        userNameLl = findViewById(R.id.user_name_ll);
        userPhoneLl = findViewById(R.id.user_phone_ll);
        userPhoneTv = findViewById(R.id.user_phone_tv);
        userBirthdayLl = findViewById(R.id.user_birthday_ll);
        userBirthdayTv = findViewById(R.id.user_birthday_tv);
        userAreaLl = findViewById(R.id.user_area_ll);
        userAreaTv = findViewById(R.id.user_area_tv);
        userMarriageLl = findViewById(R.id.user_marriage_ll);
        userMarriageTv = findViewById(R.id.user_marriage_tv);
        user_interest_tv = findViewById(R.id.user_interest_tv);
        userdataTopicLl = findViewById(R.id.userdata_topic_ll);
        userdata_bg_ll = findViewById(R.id.userdata_bg_ll);

        birthDayView = View.inflate(this, R.layout.popwindow_birthday, null);
        selectTimePopupWindow = new SelectPicPopupWindow(this, birthDayView);
        cancelTv = birthDayView.findViewById(R.id.cancel_tv);
        sureTv = birthDayView.findViewById(R.id.sure_tv);
        year = birthDayView.findViewById(R.id.year);
        month = birthDayView.findViewById(R.id.month);
        day = birthDayView.findViewById(R.id.day);
        birthDayView.findViewById(R.id.cancel_tv);

        // Runs only after every findViewById above, because it writes into those views.
        setView(userInfo);
    }

    private void initListener() {
        user_avater_ll.setOnClickListener(this);
        userNameLl.setOnClickListener(this);
        userPhoneLl.setOnClickListener(this);
        userBirthdayLl.setOnClickListener(this);
        userAreaLl.setOnClickListener(this);
        userMarriageLl.setOnClickListener(this);
        userdataTopicLl.setOnClickListener(this);
        userdata_bg_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_avater_ll:
                // Single selection with crop. The chosen path comes back in onActivityResult under
                // REQUEST_CODE_SELECT_PIC.
                ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                        .steepToolBarColor(getResources().getColor(R.color.default_theme))
                        .titleBgColor(getResources().getColor(R.color.default_theme))
                        .titleSubmitTextColor(getResources().getColor(R.color.white))
                        .titleTextColor(getResources().getColor(R.color.white))
                        // 开启单选   （默认为多选）
                        .singleSelect()
                        .crop()
                        .requestCode(REQUEST_CODE_SELECT_PIC)
                        .build();
                ImageSelector.open(UserDataActivity.this, imageConfig);   // 开启图片选择器
                break;
            case R.id.userdata_bg_ll://我的背景图
                intent = new Intent(UserDataActivity.this, MyBackgroundActivity.class);
                startActivity(intent);
                break;
            case R.id.user_name_ll:
                intent = new Intent(UserDataActivity.this, UpdateUserNameActivity.class);
                // Passes the name stored in UserSp, not userInfo's name, and
                // UpdateUserNameActivity requires this to be non-null.
                intent.putExtra("name", UserSp.getInstance().getUserName(UserDataActivity.this));
                startActivityForResult(intent, REQUEST_CODE_UPDATE_USER_NAME);
                break;
            case R.id.user_phone_ll:
                String userphone = UserSp.getInstance().getUserPhone(UserDataActivity.this);
                // Only a number that passes isMobilePhoneNumber opens BindSuccessActivity. An
                // empty or invalid number opens the binding screen instead.
                if (!ValidateUtil.strIsNull(userphone)) {
                    if (ValidateUtil.isMobilePhoneNumber(userphone)) {
                        intent = new Intent(UserDataActivity.this, BindSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(UserDataActivity.this, BindUserPhoneActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(UserDataActivity.this, BindUserPhoneActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_birthday_ll:
                initTimePicker();
                break;
            case R.id.user_area_ll:
                intent = new Intent(UserDataActivity.this, CityListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_CITY);
                break;
            case R.id.user_marriage_ll: //MyMarriageStateActivity
                intent = new Intent(UserDataActivity.this, MyMarriageStateActivity.class);
                intent.putExtra("selectState", curState);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_MARRIAGE);
                break;
            case R.id.userdata_topic_ll:
                intent = new Intent(UserDataActivity.this, MyInterestTopicActivity.class);
                // The whole userInfo is passed; the returned interests replace userInfo.interest
                // in onActivityResult.
                intent.putExtra("userInfo", userInfo);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_INTEREST);
                break;
            case R.id.titlebar_btn_left:
                Intent intent2 = new Intent();
                // Returns the name as currently displayed, which may be the placeholder shown when
                // no name is set.
                intent2.putExtra("username", user_name_tv.getText().toString().trim());
                setResult(RESULT_OK, intent2);
                finish();
                break;
        }
    }


    /**
     * tenYears is 10 × 365 days = 315,360,000,000 ms. The minimum is therefore now minus 36,500
     * days (about a century, leap days ignored), the maximum is now, and the dial starts at now.
     * The picked time reaches onDateSet.
     */
    private void initTimePicker() {
        if (mDialogAll == null) {
            //十年的毫秒数
            long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;
            mDialogAll = new TimePickerDialog.Builder()
                    .setCallBack(this)
                    .setSureStringId("确定")
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setHourText("时")
                    .setMinuteText("分")
                    .setCyclic(false)
                    .setMinMillseconds(System.currentTimeMillis() - tenYears * 10)
                    .setMaxMillseconds(System.currentTimeMillis())
                    .setCurrentMillseconds(System.currentTimeMillis())
                    .setThemeColor(getResources().getColor(R.color.white))
                    .setType(Type.ALL)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.main_color))
                    .setWheelItemTextSize(12)
                    .build();
        }
        // Shown on every tap, including the first tap that builds it.
        mDialogAll.show(getSupportFragmentManager(), "all");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored. For OK results, data is assumed to be non-null with
        // the extras each case reads.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_USER_NAME:
                    //修改用户名
                    String username = data.getStringExtra("username");
                    user_name_tv.setText(username);
                    break;
                case REQUEST_CODE_SELECT_PIC:
                    // Only the first path in the "select_result" list is used, which matches the
                    // single-select config.
                    imgurl = data.getStringArrayListExtra("select_result").get(0);
                    uploadIimg();
                    break;
                case REQUEST_CODE_UPDATE_CITY:
                    //修改居住地
                    String city = data.getStringExtra("city");
                    userAreaTv.setText(city);
                    break;
                case REQUEST_CODE_UPDATE_MARRIAGE:
                    //修改婚姻状态
                    String state = data.getStringExtra("state");
                    // This case sets only the colour and text from state; curState just records
                    // the tab for the next launch.
                    curState = data.getIntExtra("currentTab", -2);
                    // Same colours as setView: main_color for the placeholder and ff_8b for a real
                    // value.
                    if (state.equals("未设置")) {
                        userMarriageTv.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        userMarriageTv.setTextColor(getResources().getColor(R.color.ff_8b));
                    }
                    userMarriageTv.setText(state);
                    break;
                case REQUEST_CODE_UPDATE_INTEREST:
                    //修改兴趣话题
                    String tagName = data.getStringExtra("tagName");
                    ArrayList<UserInfo.LabelModel> data2 = (ArrayList<UserInfo.LabelModel>) data.getSerializableExtra("data2");
                    user_interest_tv.setText(tagName);
                    // Clearing and refilling keeps the same list object inside userInfo, so the
                    // next launch of the topic screen receives the new set. data2 must be
                    // non-null.
                    userInfo.interest.clear();
                    userInfo.interest.addAll(data2);
                    break;
            }
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The picked time is passed on in milliseconds; the conversion to seconds happens in
        // userUpdate.
        userUpdate(millseconds);
    }

    /**
     * Turns epoch milliseconds into a date string through sf, for example a time on 5 March 2001
     * becomes "2001-03-05".
     */
    public String getDateToString(long time) {
        Date d = new Date(time);
        return sf.format(d);
    }

    private void uploadIimg() {
        Map<String, String> params = new HashMap<>();
        // Dereferences imgurl, so a result with a path is required first.
        Log.e("imgurl", "------imgurl------" + imgurl + "----imgurl.length()---" + imgurl.length());
        String imgBase64 = Base64.encodeToString(NetUtil.getInstance().readFile(imgurl), Base64.DEFAULT);
        // Seconds here, matching the "time" value sortMap signs; the userupdate requests send
        // milliseconds.
        String time = System.currentTimeMillis() / 1000 + "";
        // The signature covers imgFile, imgType, time and type but not sign itself. sortMap reads
        // and encodes the file a second time to build it.
        String sign = sortMap(time);
        Log.e("sign", sign);
        params.put("imgType", "jpg");
        params.put("type", "avatar");
        params.put("time", time);
        params.put("imgFile", imgBase64);
        params.put("sign", sign);
        NetUtil.getInstance().sendFilePost(this, MyApi.uploadIimg, params, "", new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // With status 1, "msg" holds the uploaded image's address, which is then saved
                    // to the profile by a second request.
                    if (response.getInt("status") == 1) {
                        String imgurl = response.getString("msg");
                        userUpdateImg(imgurl);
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

    private void setView(UserInfo userInfo) {
        // Sets the circular shape before loading, the same order used after an avatar update.
        myimg.setCircular().build();
        NetUtil.getInstance().loadImage(userInfo.img, myimg);
        String username = UserSp.getInstance().getUserName(UserDataActivity.this);
        String userPhone = userInfo.mobile;

        if (ValidateUtil.strIsNull(username)) {
            user_name_tv.setText("未设置");
            user_name_tv.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            user_name_tv.setText(username);
            user_name_tv.setTextColor(getResources().getColor(R.color.ff_8b));
        }

        if (!ValidateUtil.strIsNull(userPhone)) {
            if (ValidateUtil.isMobilePhoneNumber(userPhone)) {
                // Keeps the first three and last four digits, for example "12345678901" becomes
                // "123****8901". It relies on the number having at least seven characters after
                // validation.
                String subPhone = userPhone.substring(0, 3) + "****" + userPhone.substring(7, userPhone.length());
                userPhoneTv.setText(subPhone);
                userPhoneTv.setTextColor(getResources().getColor(R.color.ff_8b));
            } else {
                userPhoneTv.setText("未绑定");
                userPhoneTv.setTextColor(getResources().getColor(R.color.main_color));
            }
        } else {
            userPhoneTv.setText("未绑定");
            userPhoneTv.setTextColor(getResources().getColor(R.color.main_color));
        }

        // A year of "0000" counts as unset. The parts are joined unpadded, exactly as stored.
        if (!ValidateUtil.strIsNull(userInfo.birth_year) && !userInfo.birth_year.equals("0000")) {
            userBirthdayTv.setText(userInfo.birth_year + "-" + userInfo.birth_month + "-" + userInfo.birth_day);
            userBirthdayTv.setTextColor(getResources().getColor(R.color.ff_8b));
        } else {
            userBirthdayTv.setText("未设置");
            userBirthdayTv.setTextColor(getResources().getColor(R.color.main_color));
        }

        if (ValidateUtil.strIsNull(userInfo.city)) {
            userAreaTv.setText("未设置");
            userAreaTv.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            userAreaTv.setText(userInfo.city);
            userAreaTv.setTextColor(getResources().getColor(R.color.ff_8b));
        }

        String maritalStatus;
        maritalStatus = userInfo.marital_status;
        if (ValidateUtil.strIsNull(maritalStatus)) {
            curState = 0;
        } else {
            // marital_status must be numeric here; parseInt throws on anything else.
            curState = Integer.parseInt(maritalStatus);
        }
        // Only 0 and 100 to 103 change the row; any other code leaves the layout's default text
        // and colour.
        switch (curState) {
            case 0:
                userMarriageTv.setTextColor(getResources().getColor(R.color.main_color));
                userMarriageTv.setText("未设置");
                break;
            case 100:
                userMarriageTv.setTextColor(getResources().getColor(R.color.ff_8b));
                userMarriageTv.setText("待字闺中");
                break;
            case 101:
                userMarriageTv.setTextColor(getResources().getColor(R.color.ff_8b));
                userMarriageTv.setText("备孕中");
                break;
            case 102:
                userMarriageTv.setTextColor(getResources().getColor(R.color.ff_8b));
                userMarriageTv.setText("怀孕中");
                break;
            case 103:
                userMarriageTv.setTextColor(getResources().getColor(R.color.ff_8b));
                userMarriageTv.setText("宝宝已出生");
                break;
            default:
                break;
        }
        // A null or empty interest list leaves the layout's default text.
        if (userInfo.interest != null && userInfo.interest.size() != 0) {
            String name = listToString(userInfo);
            user_interest_tv.setText(name);
        }
    }

    /**
     * 拼接字符串
     */
    private String listToString(UserInfo userInfo) {
        // Joins the tag names with commas and no trailing comma, for example [a, b, c] gives
        // "a,b,c". An empty list gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < userInfo.interest.size(); i++) {
            String name = userInfo.interest.get(i).tagname;
            if (i == userInfo.interest.size() - 1) {
                sb.append(name);
            } else {
                sb.append(name + ",");
            }
        }
        return sb.toString();
    }

    /**
     * 生日更新
     *
     * @param time
     */
    private void userUpdate(final long time) {
        if (ValidateUtil.strIsNull(time + "")) {
            ViewUtil.showToast("生日不能为空");
        } else {
            // Same TreeMap plus NetUtil.sort call as the name update, with attribute set to
            // birthday.
            Map<String, String> params = new TreeMap<>();
            params.put("userId", UserSp.getInstance().getUserId(this) + "");
            params.put("attribute", "birthday");
            // Whole seconds, for example 946684800000 ms is sent as "946684800".
            params.put("content", time / 1000 + "");
            params.put("time", System.currentTimeMillis() + "");
            NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        if (response.getInt("status") == 1) {
                            // Only the row text changes; userInfo's birth fields keep their old
                            // values.
                            String text = getDateToString(time);
                            userBirthdayTv.setText(text);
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

    /**
     * 头像更新
     *
     * @param imgUrl
     */
    private void userUpdateImg(final String imgUrl) {
        // Dismissed in both callbacks, so the dialog closes whether the request succeeds or fails.
        showProgressDialog();
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this) + "");
        params.put("attribute", "img");
        params.put("content", imgUrl);
        params.put("time", System.currentTimeMillis() + "");
        NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dissmissProgress();
                try {
                    if (response.getInt("status") == 1) {
                        // Reloads from the returned address only after the profile update reports
                        // status 1.
                        myimg.setCircular().build();
                        NetUtil.getInstance().loadImage(imgUrl, myimg);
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

    /*------------------------------图片上传加签名 start------------------------------*/

    public String sortMap(String time) {
        // Builds the same four fields as the upload, minus sign, in key order: imgFile, imgType,
        // time, type.
        Map<String, String> params = new TreeMap<>();
        String imgBase64 = Base64.encodeToString(NetUtil.getInstance().readFile(imgurl), Base64.DEFAULT);
        params.put("imgFile", imgBase64);
        params.put("imgType", "jpg");
        params.put("type", "avatar");
        params.put("time", time);
        return NetUtil.sort(params);

    }

    /*------------------------------图片上传加签名 end------------------------------*/

    /**
     * 字符串转userInfo
     *
     * @param tagname
     * @return
     */
    private UserInfo StrToUserInfo(String tagname) {
        // Splits on commas and marks each interest whose tagname matches as selected. Unmatched
        // entries keep their current flag, and the shared userInfo is modified in place and
        // returned.
        String[] list = tagname.split(",");
        for (int i = 0; i < list.length; i++) {
            for (int j = 0; j < userInfo.interest.size(); j++) {
                if (userInfo.interest.get(j).tagname.equals(list[i])) {
                    userInfo.interest.get(j).isSelect = true;
                }
            }
        }
        return userInfo;
    }

}
