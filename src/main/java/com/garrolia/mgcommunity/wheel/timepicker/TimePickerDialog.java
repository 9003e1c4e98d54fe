/*
 * A Builder gathers options, and build hands that same Builder object to a new dialog fragment,
 * which reads it in onCreateView. Five wheels map by index to the fields in FIELDS, and mValues
 * holds the values shown, with the month counted from 0. Every wheel change stores its value and
 * calls updateWheels, which recomputes all ranges and re-clamps each value within the min and max
 * times. Confirm turns mValues into milliseconds for the callback, and cancel just dismisses.
 */
package com.garrolia.mgcommunity.wheel.timepicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.wheel.timepicker.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日时分选择框，范围限定在 [min, max]，初始为 current；点“确定”回调选中的时间（毫秒）并关闭
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * The two arrays are parallel: index i of each belongs with index i of mValues, mLows and
     * mWheels.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int[] WHEEL_IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute};

    private Builder mBuilder;
    private final WheelView[] mWheels = new WheelView[FIELDS.length];
    // 各滚轮选中的值与最小值
    private final int[] mValues = new int[FIELDS.length];
    /**
     * A wheel's item index is its value minus mLows, and the listener and updateWheels convert
     * between the two.
     */
    private final int[] mLows = new int[FIELDS.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timepicker_layout, container, false);
        view.findViewById(R.id.toolbar).setBackgroundColor(mBuilder.mThemeColor);
        TextView sure = view.findViewById(R.id.sure_tv);
        sure.setText(mBuilder.mSureString);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() zeroes seconds and milliseconds, so the result is an exact minute.
                c.clear();
                c.set(mValues[0], mValues[1], mValues[2], mValues[3], mValues[4]);
                if (mBuilder.mCallBack != null) {
                    mBuilder.mCallBack.onDateSet(TimePickerDialog.this, c.getTimeInMillis());
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Values are seeded from the current time and are not clamped until updateWheels runs at
        // the end.
        Calendar current = calendar(mBuilder.mCurrentMillseconds);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mBuilder.mWheelItemTextSize, getResources().getDisplayMetrics());
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            mValues[i] = current.get(FIELDS[i]);
            mWheels[i] = view.findViewById(WHEEL_IDS[i]);
            mWheels[i].setCyclic(mBuilder.mCyclic);
            mWheels[i].setTextColor(mBuilder.mWheelItemTextNormalColor, mBuilder.mWheelItemTextSelectorColor);
            mWheels[i].setTextSize(textSize);
            mWheels[i].setOnWheelChangedListener(new WheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int item) {
                    // The item index is turned back into a field value before the ranges are
                    // recomputed, since a new year or month can change the other wheels' ranges.
                    mValues[index] = mLows[index] + item;
                    updateWheels();
                }
            });
        }
        updateWheels();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 贴底显示，占满宽度
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * 重算各滚轮的范围：前面各项都等于最小（最大）时间时，本项从最小时间的值起（到最大时间的值止），
     * 否则取该月份的自然范围
     */
    private void updateWheels() {
        Calendar min = calendar(mBuilder.mMinMillseconds);
        Calendar max = calendar(mBuilder.mMaxMillseconds);
        Calendar month = Calendar.getInstance();
        month.clear();
        String[] units = {mBuilder.mYearText, mBuilder.mMonthText, mBuilder.mDayText, mBuilder.mHourText, mBuilder.mMinuteText};
        boolean atMin = true, atMax = true;
        for (int i = 0; i < FIELDS.length; i++) {
            // This is re-set on every pass because the year and month may have just been clamped.
            // Day 1 keeps the calendar inside that month, so getActualMaximum gives its 28 to 31
            // days.
            month.set(mValues[0], mValues[1], 1);
            // The year wheel always runs from min's year to max's year because both flags start
            // true. With the year and month equal to min's and min's day 15, days start at 15.
            // Once the month passes min's, days start at 1.
            int low = atMin ? min.get(FIELDS[i]) : month.getActualMinimum(FIELDS[i]);
            int high = atMax ? max.get(FIELDS[i]) : month.getActualMaximum(FIELDS[i]);
            // A kept day 31 becomes 30 when the chosen month has 30 days.
            mValues[i] = Math.max(low, Math.min(high, mValues[i]));
            mLows[i] = low;
            List<String> items = new ArrayList<>();
            for (int v = low; v <= high; v++) {
                // 月份从 0 开始
                int shown = i == 1 ? v + 1 : v;
                // Fields after the year get a leading zero below 10, so minute 5 shows as 05 plus
                // its unit.
                items.add((i > 0 && shown < 10 ? "0" : "") + shown + units[i]);
            }
            mWheels[i].setItems(items);
            // setItems first clamps the old index to the new list, then the exact index is set.
            // setCurrentItem does not call the wheel's listener, so this does not recurse.
            mWheels[i].setCurrentItem(mValues[i] - low);
            // A flag stays true only while every field so far equals that bound's field, and this
            // decides whether the next wheel is limited by the bound.
            atMin = atMin && mValues[i] == min.get(FIELDS[i]);
            atMax = atMax && mValues[i] == max.get(FIELDS[i]);
        }
    }

    private static Calendar calendar(long millseconds) {
        // Uses the default time zone, as does the Calendar built on confirm.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millseconds);
        return c;
    }

    public static class Builder {
        private OnDateSetListener mCallBack;
        private String mSureString = "确定";
        private String mYearText = "年";
        private String mMonthText = "月";
        private String mDayText = "日";
        private String mHourText = "时";
        private String mMinuteText = "分";
        private boolean mCyclic;
        /**
         * By default the minimum is 0 ms, and the maximum and current times are read once, when
         * the Builder is created.
         */
        private long mMinMillseconds;
        private long mMaxMillseconds = System.currentTimeMillis();
        private long mCurrentMillseconds = System.currentTimeMillis();
        private int mThemeColor = Color.WHITE;
        private Type mType = Type.ALL;
        private int mWheelItemTextNormalColor = Color.GRAY;
        private int mWheelItemTextSelectorColor = Color.BLACK;
        private int mWheelItemTextSize = 16;

        public Builder setCallBack(OnDateSetListener callBack) {
            mCallBack = callBack;
            return this;
        }

        public Builder setSureStringId(String sureString) {
            mSureString = sureString;
            return this;
        }

        public Builder setYearText(String yearText) {
            mYearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            mMonthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            mDayText = dayText;
            return this;
        }

        public Builder setHourText(String hourText) {
            mHourText = hourText;
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            mMinuteText = minuteText;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            mMinMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            mMaxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            mThemeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            mWheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mWheelItemTextSelectorColor = color;
            return this;
        }

        // 单位 sp
        public Builder setWheelItemTextSize(int size) {
            mWheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            // The dialog keeps a reference to this Builder, so setters called later still affect a
            // view not yet created. Each build returns a new dialog that shares this Builder.
            dialog.mBuilder = this;
            return dialog;
        }
    }
}
