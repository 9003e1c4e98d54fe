package com.garrolia.mgcommunity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.longzhiye.lib.pulltorefreshview.MyOnRefreshListener;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per sandbox and points the JVM's proxy setting at it; idles
 * the main looper until a request's callback has run.
 */
public final class TestSupport {

    private static StandInServer server;

    public interface Condition {
        boolean holds();
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /**
     * Calls the stand-in's /api/name directly, for setting up what a test needs; params are
     * key, value pairs.
     */
    public static JSONObject api(String name, String... params) throws Exception {
        server();
        StringBuilder url = new StringBuilder(MyApi.BASEPASH + name + "?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8")).append('&');
        }
        InputStream in = new URL(url.toString()).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Registers a user on the stand-in; returns the login reply's user. */
    public static JSONObject register(String mobile, String password) throws Exception {
        api("send-mobile", "mobile", mobile, "type", "1");
        api("register", "mobile", mobile, "password", password, "captcha", server.codeFor(mobile));
        return api("login", "mobile", mobile, "password", password).getJSONObject("msg");
    }

    /** Registers a user and stores it in UserSp as LoginActivity does; returns the user's id. */
    public static String logIn(String mobile) throws Exception {
        JSONObject user = register(mobile, "secret");
        Context app = RuntimeEnvironment.getApplication();
        UserSp.getInstance().setUserId(app, user.getString("id"));
        UserSp.getInstance().setUsername(app, user.getString("username"));
        UserSp.getInstance().setUserPhone(app, mobile);
        UserSp.getInstance().setUserGrade(app, user.getJSONObject("vipGrade").getString("name"));
        return user.getString("id");
    }

    /** Points the proxy setting at a closed port: the app's requests fail as with no network. */
    public static void offline() {
        System.setProperty("http.proxyPort", "1");
    }

    public static void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** A pull down at the top of the list: the circle shows and the head refresh runs. */
    public static void pullDown(MySwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field listener = MySwipeRefreshLayout.class.getDeclaredField("myOnRefreshListener");
        listener.setAccessible(true);
        ((MyOnRefreshListener) listener.get(layout)).onHeadRefresh();
    }

    /** A pull up at the end of the list, which starts one foot refresh. */
    public static void pullUp(MySwipeRefreshLayout layout) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** Whether a foot refresh is still under way, which keeps further pulls up from loading. */
    public static boolean loadingMore(MySwipeRefreshLayout layout) throws Exception {
        Field loadMore = MySwipeRefreshLayout.class.getDeclaredField("loadMore");
        loadMore.setAccessible(true);
        return loadMore.getBoolean(layout);
    }

    /** Waits until neither the circle nor a foot refresh is under way. */
    public static void waitForLoadingToEnd(final MySwipeRefreshLayout layout) throws InterruptedException {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                try {
                    return !layout.isRefreshing() && !loadingMore(layout);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void waitForToast(final String text) throws InterruptedException {
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lets the requests a screen started finish, so that none answers into the next test. */
    public static void settle() throws InterruptedException {
        if (server != null) {
            online();
        }
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = server != null && server.busy() ? 0 : quiet + 1;
        }
    }

    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for a callback");
            }
            Thread.sleep(10);
        }
    }
}
