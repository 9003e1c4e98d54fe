/*
 * Robolectric tests for library code the app uses: the web page activity's title, URL and back
 * button, CustomDialog's texts and buttons, and NetUtil.sendGet against a test server and against
 * a closed port. Both network tests share Recorder, which stores whichever callback arrives and
 * whether it ran on the main looper. They wait on TestSupport.waitUntil for one callback before
 * asserting.
 */
package com.android.longzhiye.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.net.HttpResponseHandler;
import com.android.longzhiye.lib.net.NetUtil;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.api.MyApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void webViewUtilActivityShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewUtilActivity.class);
        intent.putExtra("title", "积分规则");
        intent.putExtra("url", MyApi.integralrule);
        // setup() drives the activity through create, start and resume, so its views exist and the
        // page load has been requested.
        Activity activity = Robolectric.buildActivity(WebViewUtilActivity.class, intent).setup().get();

        assertEquals("积分规则", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        // The shadow records the last URL passed to the WebView, so this check needs no network
        // access.
        assertEquals(MyApi.integralrule, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.web_bottom_ll).getVisibility());

        // The left title-bar button is expected to finish the activity.
        activity.findViewById(R.id.titlebar_btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customDialogShowsTextsAndCallsButtonListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity, 1);
        // A one-element array lets the anonymous listener change a count, since captured locals
        // must be effectively final.
        final int[] clicks = new int[1];
        dialog.setTitle("提示");
        dialog.setContextText("确定退出吗?");
        dialog.setLeftButton(R.string.data_error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        dialog.show();
        View view = dialog.getDialogView();

        assertEquals("提示", ((TextView) view.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("确定退出吗?", ((TextView) view.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.dividing_line).getVisibility());
        TextView left = view.findViewById(R.id.btn_left);
        // The left button shows the text of the string resource passed along with its listener.
        assertEquals("数据错误", left.getText().toString());
        left.performClick();
        assertEquals(1, clicks[0]);
        // The left button runs its listener without closing the dialog. The right button, given no
        // listener here, closes it.
        assertTrue(dialog.isShowing());

        view.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
    }

    private static class Recorder implements HttpResponseHandler {
        JSONObject response;
        String failure;
        /**
         * Set in either callback, so the test can check which thread delivered the result.
         */
        boolean onMainThread;

        @Override
        public void onSuccess(JSONObject jo) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            response = jo;
        }

        @Override
        public void onFaile(String message) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failure = message;
        }

        /**
         * True once either callback has stored a non-null result.
         */
        boolean done() {
            return response != null || failure != null;
        }
    }

    @Test
    public void sendGetReachesTheServerThroughTheProxyAndAnswersOnTheMainThread() throws Exception {
        // TestSupport.server() runs before the request. The assertions below expect status 1 and a
        // non-empty msg array whose first entry has an img field.
        TestSupport.server();
        Map<String, String> params = new TreeMap<>();
        params.put("num", "5");
        params.put("type", "0");
        // Time is in whole seconds, as in the app's own requests.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        final Recorder recorder = new Recorder();
        NetUtil.getInstance().sendGet(RuntimeEnvironment.getApplication(), MyApi.banner, params, NetUtil.sort(params), recorder);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return recorder.done();
            }
        });

        assertNull(recorder.failure);
        assertTrue(recorder.onMainThread);
        assertEquals(1, recorder.response.getInt("status"));
        assertTrue(recorder.response.getJSONArray("msg").length() > 0);
        assertNotNull(recorder.response.getJSONArray("msg").getJSONObject(0).getString("img"));
    }

    @Test
    public void refusedConnectionReachesOnFaile() throws Exception {
        // Binding port 0 lets the system pick a free port. Closing it leaves a port with no
        // listener, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        final Recorder recorder = new Recorder();
        NetUtil.getInstance().sendGet(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closedPort + "/api/banner",
                new TreeMap<String, String>(), "", recorder);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return recorder.done();
            }
        });

        assertNull(recorder.response);
        assertNotNull(recorder.failure);
        // Failures are expected on the main looper too.
        assertTrue(recorder.onMainThread);
    }
}
