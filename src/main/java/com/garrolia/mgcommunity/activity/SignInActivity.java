/*
 * Shows the user's daily check-in state and lets them check in or spend a make-up card. onCreate
 * binds the views and click listeners, then calls usercheckininfo to fetch the current state.
 * setView renders that state, and the model is kept in signInModel for the click handlers. A
 * check-in or make-up request updates the counters and progress bar from its own response, then
 * calls usercheckininfo again so the screen is redrawn from the server's values. The repair_sign
 * click reads signInModel, so it does nothing until the first info response has been parsed.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.SignModel;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class SignInActivity extends TitleBarBaseActivity implements View.OnClickListener {

    private RelativeLayout topRl;
    private ImageView btnLeft;
    private TextView titleText;
    private LinearLayout repairSign;
    private TextView signNum;
    private ProgressBar progressbar;
    private ImageView firstSelect;
    private ImageView firstImg;
    private ImageView secondImg;
    private ImageView thirdImg;
    private ImageView fourImg;
    private TextView getMoney;
    private TextView mySignInToday;
    private TextView myMoneyTv;
    private ImageView doubleMoneyImg;
    /**
     * Holds the make-up-card dialog so that userretroactivecheckin's success callback can dismiss
     * it; the no-card dialog uses its own local variable and leaves this field untouched.
     */
    CustomDialog customDialog;
    /**
     * Last check-in state parsed from usercheckininfo; null until that request first succeeds.
     */
    private SignModel signInModel;
    /**
     * Set by setView from userMoney. Check-in responses add their reward to it only for display:
     * userMoney "120" plus money 5 shows 125, until the follow-up info request replaces it.
     */
    private int tempMoney; //保存当前的我的钱

    @Override
    public int setContentContainer() {
        return R.layout.activity_sign_in;
    }

    @Override
    public boolean initTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before listeners are attached and before any network callback writes
        // into them.
        initView();
        initListener();
        usercheckininfo();
    }

    private void initView() {
        // The layout's own back button btn_left, handled in onClick, closes the screen instead.
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        topRl = findViewById(R.id.top_rl);
        btnLeft = findViewById(R.id.btn_left);
        titleText = findViewById(R.id.title_text);
        repairSign = findViewById(R.id.repair_sign);
        signNum = findViewById(R.id.sign_num);
        progressbar = findViewById(R.id.progressbar);
        firstSelect = findViewById(R.id.first_select);
        firstImg = findViewById(R.id.first_img);
        secondImg = findViewById(R.id.second_img);
        thirdImg = findViewById(R.id.third_img);
        fourImg = findViewById(R.id.four_img);
        getMoney = findViewById(R.id.get_money);
        mySignInToday = findViewById(R.id.my_sign_in_today);
        myMoneyTv = findViewById(R.id.my_money_tv);
        doubleMoneyImg = findViewById(R.id.double_money_img);
    }

    private void initListener() {
        btnLeft.setOnClickListener(this);
        repairSign.setOnClickListener(this);
        getMoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.get_money:
                usercheckin();
                break;
            case R.id.repair_sign:
                // The click is ignored until the info request has produced a model, because both
                // dialogs read fields from it.
                if (signInModel == null) {
                    break;
                }
                // retroactive holds the number of make-up cards as a decimal string. Any nonzero
                // count offers to use one; zero shows the no-card dialog.
                if (Integer.parseInt(signInModel.retroactive) != 0) {
                    customDialog = new CustomDialog(this, 1);
                    customDialog.setTitle("使用1张补签卡");
                    // checkin_num is shown in a highlighted colour through Html.fromHtml.
                    String day = "您的最长签到时间为<font color=\"#ff3367\"> "+signInModel.checkin_num+"</font>天";
                    customDialog.setContextText(Html.fromHtml(day));
                    customDialog.setRightButton(R.string.use, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A make-up is only sent once today's check-in is done. isCheckin "0"
                            // shows a toast and closes the dialog; any other value sends the
                            // request, whose success callback closes the dialog.
                            int isCheckin = Integer.parseInt(signInModel.isCheckin);
                            if (isCheckin == 0) {
                                ViewUtil.showToast("您今天还没有签到喔~");
                                customDialog.dismiss();
                            } else {
                                userretroactivecheckin();
                            }
                        }
                    });
                    customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.show();
                } else {
                    // A local final variable is used so that the anonymous listeners can capture
                    // it. It shadows the field, so userretroactivecheckin never dismisses this
                    // dialog.
                    final CustomDialog customDialog;
                    customDialog = new CustomDialog(this, 1);
                    customDialog.getDialogView().findViewById(R.id.tv_dialog_title).setVisibility(View.VISIBLE);
                    customDialog.setTitle("您暂时没有补签卡");
                    customDialog.setContextText("做任务可以快速升级，升级后每月\n都可以领取补签卡哦~");
                    customDialog.setRightButton(R.string.confirm1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.show();
                }
                break;
        }
    }

    /**
     * Requests the user's check-in state. On status 1 the msg object is mapped to SignModel,
     * rendered by setView and then stored in signInModel. Called at start and after every
     * successful check-in or make-up.
     */
    private void usercheckininfo() {

        // TreeMap keeps the keys in ascending order, here time before userId. The same map is
        // passed both as the parameters and through NetUtil.sort.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        // Current Unix time in whole seconds, as a string.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.usercheckininfo, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        JSONObject jsonObject = response.getJSONObject("msg");
                        if (jsonObject != null) {
                            SignModel signModel = JSONUtil.jsonToBean(jsonObject.toString(), SignModel.class);
                            if (signModel != null) {
                                setView(signModel);
                                // Stored only when the response carried a parsed object, so a
                                // failed or non-1 response leaves the earlier model in place.
                                signInModel = signModel;
                            }
                        }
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

    /**
     * Sends today's check-in, keyed by uid rather than userId. On status 1, msg is the new
     * check-in count and money is the reward just earned.
     */
    private void usercheckin() {

        Map<String, String> params = new TreeMap<>();
        params.put("uid", UserSp.getInstance().getUserId(this));
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.usercheckin, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getInt("status") == 1) {
                        int signToday = response.getInt("msg");
                        int money = response.getInt("money");
                        mySignInToday.setText(""+signToday);
                        // Adds the reward to the balance saved by setView for immediate display,
                        // e.g. 120 + 5 shows 125, without waiting for the refreshed info.
                        myMoneyTv.setText(""+(tempMoney+money));
                        // The button is disabled and greyed the same way setView does when
                        // isCheckin is not 0.
                        getMoney.setClickable(false);
                        getMoney.setFocusable(false);
                        getMoney.setBackgroundResource(R.drawable.shape_gray_c);
                        getMoney.setText("已签到");
                        getMoney.setTextColor(getResources().getColor(R.color.white));
                        setProgressbar(signToday);
                        if (signInModel != null) {
                            // Marks today as checked in locally, so the make-up dialog's use
                            // button proceeds even before the refreshed info arrives.
                            signInModel.isCheckin = "1";
                        }
                        // Reloads the full state; setView then overwrites the counters, balance
                        // and tempMoney with the server's values.
                        usercheckininfo();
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

    //补签卡
    private void userretroactivecheckin() {
        // Spends one make-up card. It is reached only from the make-up dialog, after isCheckin was
        // found non-zero.
        Map<String, String> params = new TreeMap<>();
        params.put("userId", UserSp.getInstance().getUserId(this));
        params.put("time", System.currentTimeMillis() / 1000 + "");
        NetUtil.getInstance().sendGet(this, MyApi.userretroactivecheckin, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The field dialog opened by repair_sign is dismissed before the status is
                // checked, so it closes on any success callback, including a status other than 1.
                customDialog.dismiss();
                try {
                    if (response.getInt("status") == 1) {
                        int signToday = response.getInt("msg");
                        int money = response.getInt("money");
                        mySignInToday.setText(""+signToday);
                        // As in usercheckin, the reward is added to tempMoney for immediate
                        // display, but the check-in button is left as it is.
                        myMoneyTv.setText(""+(tempMoney+money));
                        setProgressbar(signToday);
                        usercheckininfo();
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

    /**
     * Renders a SignModel. Each field it parses (retroactive, checkin_num, isDouble, isCheckin,
     * userMoney) must hold a decimal integer string.
     */
    private void setView(SignModel signModel) {
        // The card-count badge shows only for a positive count; INVISIBLE keeps its space in the
        // layout.
        if (Integer.parseInt(signModel.retroactive) > 0) {
            signNum.setText(signModel.retroactive);
            signNum.setVisibility(View.VISIBLE);
        } else {
            signNum.setVisibility(View.INVISIBLE);
        }

        int checkinNum = Integer.parseInt(signModel.checkin_num);
        setProgressbar(checkinNum);
        myMoneyTv.setText(signModel.userMoney);
        mySignInToday.setText(signModel.checkin_num);
        // isDouble 0 hides the double-reward image; any other value shows it.
        int isDouble = Integer.parseInt(signModel.isDouble);
        if (isDouble == 0) {
            doubleMoneyImg.setVisibility(View.INVISIBLE);
        } else {
            doubleMoneyImg.setVisibility(View.VISIBLE);
        }

        int isCheckin = Integer.parseInt(signModel.isCheckin);
        // Before check-in, the button offers todayAward in a highlighted colour. Otherwise it is
        // disabled and greyed, as after a fresh check-in.
        if (isCheckin == 0) {
            String money = "签到领<font color=\"#ffea00\"> "+signModel.todayAward+" </font>她币";
            getMoney.setText(Html.fromHtml(money));
        } else {
            getMoney.setText("已签到");
            getMoney.setClickable(false);
            getMoney.setFocusable(false);
            getMoney.setBackgroundResource(R.drawable.shape_gray_c);
        }
        //保存当前我的钱
        tempMoney = Integer.parseInt(signModel.userMoney);
    }

    /**
     * Maps a check-in count to the four milestone images and the bar. 0 only sets the unselected
     * marker; 1 gives 10, 2 gives 40 and 3 gives 80. Any other value, including counts above 3,
     * gives 96 with all four images done. For example, a count of 2 marks the first and second
     * images and sets progress 40. No branch resets images set by an earlier call.
     */
    private void setProgressbar(int checkinNum) {
        switch (checkinNum) {
            case 0:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong);
                break;
            case 1:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                progressbar.setProgress(10);
                break;
            case 2:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                progressbar.setProgress(40);
                break;
            case 3:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                thirdImg.setBackgroundResource(R.mipmap.ic_third_ok);
                progressbar.setProgress(80);
                break;
            default:
                firstSelect.setBackgroundResource(R.mipmap.xuanzhong_hover);
                progressbar.setProgress(96);
                firstImg.setBackgroundResource(R.mipmap.ic_first_ok);
                secondImg.setBackgroundResource(R.mipmap.ic_second_ok);
                thirdImg.setBackgroundResource(R.mipmap.ic_third_ok);
                fourImg.setBackgroundResource(R.mipmap.ic_four_ok);
                break;
        }
    }
}
