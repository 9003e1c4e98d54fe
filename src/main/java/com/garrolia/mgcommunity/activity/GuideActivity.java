/*
 * First onboarding step: the user taps one of four life-stage images, then taps next. Each stage
 * is coded 100 to 103 and stored in currentTab. setSelect swaps the old image back to its plain
 * drawable and the new one to its highlighted drawable. Next refuses to continue while currentTab
 * is still 0; otherwise it passes the code to GuideInterestTopicActivity.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.util.ViewUtil;

public class GuideActivity extends TitleBarBaseActivity implements View.OnClickListener {
    private RelativeLayout welcomRl;
    private ImageView pregnancyImg;
    private TextView pregnancyTv;
    private ImageView preparedPregnancyImg;
    private TextView preparedPregnancyTv;
    private ImageView noArrangedImg;
    private TextView noArrangedTv;
    private ImageView birthImg;
    private TextView birthTv;
    private TextView next;
    public static final int GUIDE_TYPE=1;
    /**
     * 0 means no stage has been chosen yet. Otherwise the codes are 100 no_arranged, 101
     * prepared_pregnancy, 102 pregnancy and 103 birth.
     */
    public int currentTab=0;

    @Override
    public int setContentContainer() {
        return R.layout.activity_my_marriage_state;
    }

    /**
     * Sets no title text and returns false, unlike screens that call setTitleText and return true.
     */
    @Override
    public boolean initTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        welcomRl = findViewById(R.id.welcom_rl);
        // Made visible in code, so the welcome block shows on this screen even if the layout hides
        // it by default.
        welcomRl.setVisibility(View.VISIBLE);
        pregnancyImg = findViewById(R.id.pregnancy_img);
        pregnancyTv = findViewById(R.id.pregnancy_tv);
        preparedPregnancyImg = findViewById(R.id.prepared_pregnancy_img);
        preparedPregnancyTv = findViewById(R.id.prepared_pregnancy_tv);
        noArrangedImg = findViewById(R.id.no_arranged_img);
        noArrangedTv = findViewById(R.id.no_arranged_tv);
        birthImg = findViewById(R.id.birth_img);
        birthTv = findViewById(R.id.birth_tv);
        next = findViewById(R.id.next);
    }

    private void initListener() {
        pregnancyImg.setOnClickListener(this);
        preparedPregnancyImg.setOnClickListener(this);
        noArrangedImg.setOnClickListener(this);
        birthImg.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pregnancy_img:
                setSelect(102);
                Log.e("222","pregnancy_img----------222-------");
                break;
            case R.id.prepared_pregnancy_img:
                setSelect(101);
                Log.e("11","pregnancy_img-------1111----------");
                break;
            case R.id.no_arranged_img:
                setSelect(100);
                Log.e("0","pregnancy_img---------000--------");
                break;
            case R.id.birth_img:
                setSelect(103);
                break;
            case R.id.next:
                // Blocks the next step until a stage has been picked. The chosen code travels as
                // the currentTab extra.
                if(currentTab==0){
                    ViewUtil.showToast("请选择人生状态喔~");
                }else{
                    Intent intent = new Intent(this, GuideInterestTopicActivity.class);
                    intent.putExtra("currentTab", currentTab);
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    /**
     * Works in two passes: first it un-highlights the image for the previous code, then it
     * highlights the one for selectId and records it. Example: with 101 chosen, tapping birth
     * resets preparedPregnancyImg to beiyun, sets birthImg to baobaodianji and leaves currentTab
     * at 103. Re-tapping the same image resets it and then re-highlights it, so it stays selected.
     * A code outside 100–103 highlights nothing but is still stored.
     */
    public void setSelect(int selectId) {
        switch (currentTab) {
            case 100:
                noArrangedImg.setImageResource(R.mipmap.guizhong);
                break;
            case 101:
                preparedPregnancyImg.setImageResource(R.mipmap.beiyun);
                break;
            case 102:
                pregnancyImg.setImageResource(R.mipmap.huaiyun);
                break;
            case 103:
                birthImg.setImageResource(R.mipmap.baobao);
                break;
            default:
                break;
        }
        switch (selectId) {
            case 100:
                noArrangedImg.setImageResource(R.mipmap.guizhongdianji);
                break;
            case 101:
                preparedPregnancyImg.setImageResource(R.mipmap.beiyundianji);
                break;
            case 102:
                pregnancyImg.setImageResource(R.mipmap.huaiyundianji);
                break;
            case 103:
                birthImg.setImageResource(R.mipmap.baobaodianji);
                break;
        }
        currentTab = selectId;
    }
}
