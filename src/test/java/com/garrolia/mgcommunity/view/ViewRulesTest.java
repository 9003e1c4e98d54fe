/*
 * Robolectric tests that drive two custom views on a real activity and move the main looper's fake
 * clock forward instead of waiting in real time: the verification-code button's sixty-second
 * countdown, and the wheel time picker's confirm button.
 */
package com.garrolia.mgcommunity.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.wheel.timepicker.OnDateSetListener;
import com.garrolia.mgcommunity.wheel.timepicker.TimePickerDialog;
import com.garrolia.mgcommunity.wheel.timepicker.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void sendValidateButtonCountsDownSixtySecondsDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SendValidateButton button = new SendValidateButton(activity, null);
        button.setText("获取验证码");
        button.startTickWork();
        assertFalse(button.isEnabled());
        assertEquals("60秒后重发", button.getText().toString());

        // Moving the paused main looper 30 s forward runs whatever the countdown scheduled for
        // those 30 s; at the halfway mark the button is still disabled and shows the seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        assertEquals("30秒后重发", button.getText().toString());

        // After the full 60 s the button is enabled again and shows the text it had before
        // startTickWork(), so the button has to keep that earlier text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void timePickerSureReturnsTheCurrentTimeToTheMinute() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // clear() drops the seconds and milliseconds that getInstance() takes from the current
        // time, so expected is exactly 08:30:00.000.
        c.clear();
        c.set(2020, Calendar.MAY, 17, 8, 30);
        long expected = c.getTimeInMillis();
        // A one-element array lets the anonymous listener pass the result out, since a plain local
        // would have to be final.
        final long[] picked = new long[1];
        TimePickerDialog dialog = new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        picked[0] = millseconds;
                    }
                })
                .setSureStringId("确定")
                .setMinMillseconds(expected - 10L * 365 * 24 * 3600 * 1000)
                .setMaxMillseconds(expected + 3600 * 1000)
                .setCurrentMillseconds(expected + 42 * 1000)
                .setType(Type.ALL)
                .build();
        dialog.show(activity.getSupportFragmentManager(), "all");
        // idle() runs the fragment transaction that show() posted, which must happen before
        // getView() has a view to search.
        shadowOf(Looper.getMainLooper()).idle();

        TextView sure = (TextView) dialog.getView().findViewById(R.id.sure_tv);
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, picked[0]);
        // Confirming must also dismiss the dialog, so no fragment is left under the "all" tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("all"));
    }
}
