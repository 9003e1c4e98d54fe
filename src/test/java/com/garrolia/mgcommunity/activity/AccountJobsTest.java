/*
 * Drives the account screens end to end against StandInServer. Each test builds activities with
 * Robolectric, types into fields and taps buttons, then waits for the toast or stored value that a
 * reply produces. Each next screen is built from the intent the previous one recorded. Helpers
 * find the Me tab's fragment, fetch SMS codes from the server, and slice the server's access log
 * to check what a request exposed. The @After settle keeps replies from answering into the next
 * test.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.fragment.MyFragment;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

import static com.garrolia.mgcommunity.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a password, bind a phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application context used for every UserSp read and write in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void statusMinus5OpensLoginAndTheMeTabThenShowsTheUser() throws Exception {
        // The user is registered, but UserSp holds id 999999, which the server never issued. Tags
        // are set so MainActivity opens its tabs rather than the guide, and opening the Me tab
        // then shows the re-login toast and starts LoginActivity.
        JSONObject user = TestSupport.register("13800088001", "pw1");
        UserSp.getInstance().setTagId(app, "1,2,3");
        UserSp.getInstance().setUserId(app, "999999");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_my_tv).performClick();
        waitForToast("请重新登录");
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.userphone_edt, "13800088001");
        type(login, R.id.password_edt, "pw1");
        // The log size before the tap marks where this login's requests begin, so requestsSince
        // checks only those for the plain password.
        int sent = TestSupport.server().accessLog().size();
        login.findViewById(R.id.login_tv).performClick();
        waitForToast("登录成功");
        assertFalse(requestsSince(sent).contains("pw1"));
        // Pause and resume let MainActivity and the Me tab pick up the user that login just
        // stored.
        main.pause().resume();
        assertEquals(user.getString("username"), ((TextView) meTab(main.get()).findViewById(R.id.user_name_tv)).getText().toString());
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_tv).performClick();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(register, R.id.userphone_edt, "13800088002");
        // The code is read from the server rather than typed as a fixed value, because each send
        // issues a new one.
        type(register, R.id.message_edt, sendCode(register, "13800088002"));
        type(register, R.id.password_edt, "pw2");
        int sent = TestSupport.server().accessLog().size();
        register.findViewById(R.id.register_tv).performClick();
        waitForToast("注册成功");
        assertFalse(requestsSince(sent).contains("pw2"));
        // Neither the password nor a captcha query parameter may appear in the request lines
        // logged since the tap.
        assertFalse(requestsSince(sent).contains("captcha="));
        assertTrue(register.isFinishing());
        // Status 1 from a direct login confirms that the account exists with the chosen password.
        assertEquals(1, TestSupport.api("login", "mobile", "13800088002", "password", "pw2").getInt("status"));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        TestSupport.register("13800088003", "old3");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_tv).performClick();
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.userphone_edt, "13800088003");
        type(forget, R.id.message_edt, sendCode(forget, "13800088003"));
        type(forget, R.id.password_edt, "new3");
        int sent = TestSupport.server().accessLog().size();
        forget.findViewById(R.id.update_pwd_tv).performClick();
        waitForToast("修改密码成功");
        assertFalse(requestsSince(sent).contains("new3"));
        assertFalse(requestsSince(sent).contains("captcha="));
        assertTrue(forget.isFinishing());
        assertEquals(1, TestSupport.api("login", "mobile", "13800088003", "password", "new3").getInt("status"));
        // Status -1 for the old password shows that the reset replaced it.
        assertEquals(-1, TestSupport.api("login", "mobile", "13800088003", "password", "old3").getInt("status"));
    }

    @Test
    public void bindAPhoneFromUserData() throws Exception {
        logIn("13800088004");
        // Clearing the stored phone makes the user-data row open the bind screen instead of the
        // success screen.
        UserSp.getInstance().setUserPhone(app, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        meTab(main).findViewById(R.id.userData_ll).performClick();
        Activity userData = Robolectric.buildActivity(UserDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        userData.findViewById(R.id.user_phone_ll).performClick();
        Activity bind = Robolectric.buildActivity(BindUserPhoneActivity.class, shadowOf(userData).getNextStartedActivity()).setup().get();
        type(bind, R.id.bind_userphone, "13800088005");
        String code = sendCode(bind, "13800088005");
        // The first tap, with the code field still empty, checks the empty-code toast before the
        // real attempt.
        bind.findViewById(R.id.sure_bind_userphone).performClick();
        waitForToast("验证码为空");
        type(bind, R.id.bind_code_edt, code);
        bind.findViewById(R.id.sure_bind_userphone).performClick();
        // Success is seen through UserSp's stored phone, which changes only after the server's
        // reply is handled.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return UserSp.getInstance().getUserPhone(app).equals("13800088005");
            }
        });

        // With a phone now stored, the same row opens BindSuccessActivity.
        userData.findViewById(R.id.user_phone_ll).performClick();
        Intent toSuccess = shadowOf(userData).getNextStartedActivity();
        assertEquals(BindSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        Activity success = Robolectric.buildActivity(BindSuccessActivity.class, toSuccess).setup().get();
        assertEquals("您已绑定手机号:13800088005", ((TextView) success.findViewById(R.id.bind_userphone)).getText().toString());
        assertEquals("13800088005", TestSupport.api("get-user-info", "userId", UserSp.getInstance().getUserId(app))
                .getJSONObject("msg").getString("mobile"));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        logIn("13800088006");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        meTab(main).findViewById(R.id.setting_img).performClick();
        Activity settings = Robolectric.buildActivity(MySettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logout_ll).performClick();
        // btn_left on the confirm dialog is the choice that logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();

        assertFalse(UserSp.getInstance().isLogin(app));
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Cancelling the login screen makes settings start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(settings).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // After this round trip the Me tab's fragment is hidden, so another tab is showing.
        controller.pause().stop().restart().resume();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(myFragment(main).isHidden());
    }

    @Test
    public void harmlessMistakesShowTheirMessages() throws Exception {
        // Registering first makes the later send on the register screen hit the already-registered
        // reply.
        TestSupport.register("13800088007", "pw7");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Tapping register with an empty form fails locally, so the toast is already there without
        // waiting.
        register.findViewById(R.id.register_tv).performClick();
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.userphone_edt, "13800088007");
        register.findViewById(R.id.send_btn).performClick();
        waitForToast("该手机号已注册");

        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.userphone_edt, "13800088007");
        // A real code is issued so that the failure below comes from the wrong code, not a missing
        // one.
        sendCode(forget, "13800088007");
        type(forget, R.id.message_edt, "wrong");
        type(forget, R.id.password_edt, "new7");
        forget.findViewById(R.id.update_pwd_tv).performClick();
        waitForToast("验证码失效或错误");
        // The old password still logs in, showing that the failed reset changed nothing.
        assertEquals(1, TestSupport.api("login", "mobile", "13800088007", "password", "pw7").getInt("status"));
    }

    private void logIn(String mobile) throws Exception {
        // Tags are set so that MainActivity opens its tabs directly instead of starting the guide.
        UserSp.getInstance().setTagId(app, "1,2,3");
        TestSupport.logIn(mobile);
    }

    /** The request lines the server got from the given one on, where no password or code may show. */
    private static String requestsSince(int from) throws Exception {
        List<String> log = TestSupport.server().accessLog();
        // subList from the recorded size covers only the lines appended since, and toString joins
        // them for a single contains check.
        return log.subList(from, log.size()).toString();
    }

    /** Taps the screen's send_btn and returns the code the server sent to mobile. */
    private static String sendCode(Activity activity, final String mobile) throws Exception {
        final StandInServer server = TestSupport.server();
        // The previous code is remembered, so the wait ends only when a new one is issued, not on
        // a code left from an earlier send to the same number.
        final String before = server.codeFor(mobile);
        activity.findViewById(R.id.send_btn).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return server.codeFor(mobile) != null && !server.codeFor(mobile).equals(before);
            }
        });
        return server.codeFor(mobile);
    }

    /** Opens the Me tab and waits until it shows the user; returns the tab's view. */
    private static View meTab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_my_tv).performClick();
        // The fragment view is taken right after the tab click. The wait then polls until the name
        // differs from the logged-out text.
        final View view = myFragment(main).getView();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return !((TextView) view.findViewById(R.id.user_name_tv)).getText().toString().equals("未登录");
            }
        });
        return view;
    }

    private static MyFragment myFragment(MainActivity main) {
        // Pending transactions run first so that a fragment added by a just-clicked tab is in the
        // list. The method returns null when no fragment is a MyFragment.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
