/*
 * Covers message features end to end: unread badges, the reply and system-notice lists, and how
 * tapping a push notification is routed. Each test logs in with its own number through logIn,
 * which also seeds interest tags so MainActivity does not divert to the guide. Posts, votes and
 * comments are then created through TestSupport.api. openMessages follows the real path from
 * MainActivity through the Me tab to the messages screen, and loaded waits for a list to reach an
 * exact row count. For pushes, top fakes the running task so a chosen activity appears on top, and
 * push sends the notification-opened broadcast, runs the main looper and returns the activity the
 * app started, or null.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

import static com.garrolia.mgcommunity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The Robolectric application through which UserSp, broadcasts and the ActivityManager shadow
     * are all reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    private String logIn(String mobile) throws Exception {
        String id = TestSupport.logIn(mobile);
        UserSp.getInstance().setTagId(app, "1,2,3");
        return id;
    }

    /**
     * Type "0" adds a post and any other type adds a vote. Both requests send the same fields,
     * option list included, and the returned msg is used as the new post's id.
     */
    private static String post(String userId, String type) throws Exception {
        return TestSupport.api(type.equals("0") ? "add-post" : "add-vote", "userId", userId, "groupId", "1",
                "content", "今天的心情", "picList", "", "topicId", "", "optionList", "[\"好\",\"不好\"]").getString("msg");
    }

    /** Opens the app, waits for the unread counts, and goes Me → messages. */
    private MyMsgActivity openMessages(final String key) throws Exception {
        // Waits until the chosen unread count in UserSp is no longer "0", because the count is
        // stored only after MainActivity has started. Checking the Me badge earlier would fail.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return !(key.equals("reply") ? UserSp.getInstance().getReplynum(app) : UserSp.getInstance().getSystemnum(app)).equals("0");
            }
        });
        main.findViewById(R.id.main_my_tv).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_msg_point).getVisibility());
        main.findViewById(R.id.my_msg).performClick();
        // Robolectric records started intents but does not launch them, so the messages screen is
        // built from the recorded intent.
        return Robolectric.buildActivity(MyMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits for an exact count, so a list that ends up with more rows never satisfies the
     * condition. The adapter must already be set, or getAdapter().getCount() throws a
     * NullPointerException.
     */
    private static ListView loaded(Activity activity, final int rows) throws Exception {
        final ListView lv = activity.findViewById(R.id.lv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return lv.getAdapter().getCount() == rows;
            }
        });
        return lv;
    }

    @Test
    public void aCommentOnMyPostShowsOnTheBadgesIsListedUnderRepliesAndOpensThePost() throws Exception {
        String me = logIn("13400130001");
        String postId = post(me, "0");
        JSONObject other = TestSupport.register("13400130002", "secret");
        // Another user's comment on my post is what raises my reply count to 1.
        TestSupport.api("add-comment", "userId", other.getString("id"), "postId", postId, "comment", "说得真好");

        MyMsgActivity messages = openMessages("reply");
        TextView badge = messages.findViewById(R.id.msg_num_tv);
        assertEquals("1", badge.getText().toString());
        messages.findViewById(R.id.reply_my_ll).performClick();
        // Opening the replies entry hides the badge at once.
        assertEquals(View.GONE, badge.getVisibility());

        SystemMsgActivity replies = Robolectric.buildActivity(SystemMsgActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        ListView lv = loaded(replies, 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(other.getString("username"), text(row, R.id.userName_tv));
        assertTrue(text(row, R.id.time_tv).endsWith("回复你的帖子"));
        assertEquals("说得真好", text(row, R.id.discuss_title));
        // The server-side reply count is back to 0 after the list is viewed, so loading it marks
        // the replies as read.
        assertEquals("0", TestSupport.api("notice-unread", "userId", me).getJSONObject("msg").getString("replynum"));

        // Clicking the row opens the post detail with the commented post's id.
        lv.performItemClick(row, 0, 0);
        Intent open = shadowOf(replies).getNextStartedActivity();
        assertEquals(CirclePostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(postId, open.getStringExtra("postId"));

        // A pull down with no network stops its spinner, so the list can be pulled again.
        TestSupport.offline();
        MySwipeRefreshLayout refreshLv = replies.findViewById(R.id.refreshLv);
        TestSupport.pullDown(refreshLv);
        TestSupport.waitForLoadingToEnd(refreshLv);
    }

    @Test
    public void systemNoticesAreListedTheirCountClearsAndTheRulesPageOpens() throws Exception {
        String me = logIn("13400130011");
        MyMsgActivity messages = openMessages("system");
        // A new account starts with two system notices, matching the two rows loaded below.
        assertEquals("2", ((TextView) messages.findViewById(R.id.msg_point_tv)).getText().toString());
        messages.findViewById(R.id.system_notification_ll).performClick();
        // Opening system notices zeroes the local count before the list screen is even built.
        assertEquals("0", UserSp.getInstance().getSystemnum(app));

        final MySysNotificationActivity notices = Robolectric.buildActivity(MySysNotificationActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        ListView lv = loaded(notices, 2);
        String first = text(lv.getAdapter().getView(0, null, lv), R.id.userName_tv);
        // The actual text is passed as the assertion message, so a mismatch shows the string that
        // was found.
        assertTrue(first, first.startsWith("每日签到可领 她币 ，"));
        assertEquals("0", TestSupport.api("notice-unread", "userId", me).getJSONObject("msg").getString("systemnum"));

        notices.findViewById(R.id.titlebar_btn_right_second).performClick();
        // The rules page is not started synchronously by the click, so the test waits for a
        // recorded start. peek leaves the intent in place for getNextStartedActivity to take.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(notices).peekNextStartedActivity() != null;
            }
        });
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewUtilActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("社区规范", web.getStringExtra("title"));
        // Fetches the page from the URL extra and reads it whole (the \A delimiter matches only
        // the start of input), then checks the served page's title.
        String page = new Scanner(new URL(web.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("<title>社区规范</title>"));
    }

    /**
     * Replaces the task list with one task whose top activity is the given class, so the push
     * handler sees that class on top.
     */
    private void top(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** What the push SDK sends when the user taps a notification. */
    private Intent push(String extras) {
        // The broadcast is limited to this package. Idling the main looper delivers it before the
        // next started activity is read from the application's shadow.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedPushOpensItsScreenOrRefreshesThePostAlreadyOnTop() throws Exception {
        String me = logIn("13400130021");
        String postId = post(me, "0");
        String voteId = post(me, "1");
        // Swiped out of recents: the app has no task of its own, and the push still opens its post.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // With no task at all, a type-1 push still opens its post.
        assertEquals(postId, push("{\"type\":\"1\",\"id\":\"" + postId + "\"}").getStringExtra("postId"));
        top(MainActivity.class);
        Intent postScreen = push("{\"type\":\"1\",\"id\":\"" + postId + "\"}");
        assertEquals(CirclePostDetailActivity.class.getName(), postScreen.getComponent().getClassName());
        assertEquals(postId, postScreen.getStringExtra("postId"));
        // A type-2 push opens the vote screen, which still gets the id in the postId extra.
        Intent vote = push("{\"type\":\"2\",\"id\":\"" + voteId + "\"}");
        assertEquals(VoteDetailActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(voteId, vote.getStringExtra("postId"));
        // A type-4 push carries no id and opens the system notices.
        assertEquals(MySysNotificationActivity.class.getName(), push("{\"type\":\"4\"}").getComponent().getClassName());

        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class, postScreen).setup().get();
        final ListView comments = detail.findViewById(R.id.mylv);
        // Waits for the first comment load, so the later count changes can only come from
        // push-triggered refreshes.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter() != null;
            }
        });
        String other = TestSupport.register("13400130022", "secret").getString("id");
        TestSupport.api("add-comment", "userId", other, "postId", postId, "comment", "来看看");
        top(CirclePostDetailActivity.class);
        // With this post already on top, the push starts no new screen, and the open one reloads
        // until it shows one comment.
        assertNull(push("{\"type\":\"1\",\"id\":\"" + postId + "\"}"));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter().getCount() == 1;
            }
        });
        // A chat push (type 3) names a post too; with that post on top it refreshes it in place.
        TestSupport.api("add-comment", "userId", other, "postId", postId, "comment", "我也来");
        assertNull(push("{\"type\":\"3\",\"id\":\"" + postId + "\"}"));
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void extrasThatAreNotJsonOpenNothingAndANoticesPushLeavesAnOpenVoteAlone() throws Exception {
        String voteId = post(logIn("13400130031"), "1");
        top(MainActivity.class);
        // Extras that cannot be parsed as JSON start nothing.
        assertNull(push("不是JSON"));

        Intent open = new Intent(app, VoteDetailActivity.class).putExtra("postId", voteId);
        VoteDetailActivity vote = Robolectric.buildActivity(VoteDetailActivity.class, open).setup().get();
        top(VoteDetailActivity.class);
        Intent notices = push("{\"type\":\"4\"}");
        assertEquals(MySysNotificationActivity.class.getName(), notices.getComponent().getClassName());
        // The notices push starts the notices screen but does not finish the vote screen on top.
        assertFalse(vote.isFinishing());

        // Once the notices screen is loaded and on top, another type-4 push starts no second copy.
        loaded(Robolectric.buildActivity(MySysNotificationActivity.class, notices).setup().get(), 2);
        top(MySysNotificationActivity.class);
        assertNull(push("{\"type\":\"4\"}"));
    }
}
