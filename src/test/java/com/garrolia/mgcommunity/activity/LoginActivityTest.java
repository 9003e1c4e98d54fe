/*
 * Drives LoginActivity under Robolectric with accounts created through TestSupport.register, and
 * checks the outcome through toasts, the activity's result and the values stored in UserSp. The
 * login helper builds a fresh activity, fills the phone and password fields, clicks the login
 * button and waits until a toast exists. Each test therefore reads the latest toast only after the
 * login attempt has answered. An account must be registered before it can log in. The last test
 * uses UserSp alone: it checks what logout clears and keeps, and that the login gate starts
 * LoginActivity once nobody is logged in.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The wait ends on any non-null latest toast, including one left from an earlier call in the
     * same test. A caller that logs in twice must reset ShadowToast between the calls.
     */
    private static Activity login(String mobile, String password) throws Exception {
        final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.userphone_edt)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password_edt)).setText(password);
        activity.findViewById(R.id.login_tv).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return activity;
    }

    @Test
    public void logInKeepsTheUserAndReturnsOk() throws Exception {
        // register returns a JSON object, and its username is kept to compare with the name UserSp
        // holds after login.
        String name = TestSupport.register("13900000001", "secret1").getString("username");
        Activity activity = login("13900000001", "secret1");

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login finishes the screen with RESULT_OK, so a caller that started it for a
        // result gets a positive answer.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserSp sp = UserSp.getInstance();
        assertTrue(sp.isLogin(activity));
        assertEquals("13900000001", sp.getUserPhone(activity));
        assertEquals(name, sp.getUserName(activity));
        assertFalse(sp.getUserId(activity).isEmpty());
        // A freshly registered account is expected to carry the starting grade text.
        assertEquals("新手上路", sp.getUserGrade(activity));
    }

    @Test
    public void wrongPasswordAndUnknownNumberStayLoggedOut() throws Exception {
        TestSupport.register("13900000002", "secret2");
        Activity activity = login("13900000002", "wrong");
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        // After a failed login the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());

        // Without this reset, the wrong-password toast would end the next login's wait at once,
        // and the assertion would read that old toast instead of the unknown-account one.
        ShadowToast.reset();
        login("13900000099", "secret2");
        assertEquals("账户不存在", ShadowToast.getTextOfLatestToast());
        // Neither failure may leave a login recorded in UserSp.
        assertFalse(UserSp.getInstance().isLogin(activity));
    }

    @Test
    public void logoutEndsTheLoginAndTheGateOpensLogin() {
        // A bare Activity is enough, because only UserSp and the shadow's record of started
        // activities are exercised.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserSp sp = UserSp.getInstance();
        sp.setTagId(activity, "1,2,3");
        sp.setReplynum(activity, "3");
        sp.setUserId(activity, "5");
        // With a user id set, the gate reports logged in and starts nothing, which the null
        // next-started activity confirms.
        assertTrue(sp.isLoginAndToLogin(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Logout clears the user id and resets the reply count to "0", but it leaves the interest
        // tags as they were.
        sp.logout(activity);
        assertFalse(sp.isLogin(activity));
        assertEquals("", sp.getUserId(activity));
        assertEquals("0", sp.getReplynum(activity));
        assertEquals("1,2,3", sp.getTagId(activity));
        // Once logged out, the gate returns false and also starts LoginActivity from the activity
        // it was given.
        assertFalse(sp.isLoginAndToLogin(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
