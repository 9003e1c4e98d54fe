/*
 * Robolectric tests that drive the community screens (circle page, post detail, topic list and
 * topic page, post publishing, picture zoom and sharing) against the test server that TestSupport
 * reaches. Each test first seeds data through TestSupport.api calls such as add-post, add-comment
 * and upload-img, or logs in with its own phone number. It then builds an activity with
 * Robolectric, waits for the asynchronous loads with waitUntil or waitForRows, clicks views, and
 * checks text, toasts, started intents and the entries the server recorded. The login kept in
 * UserSp and the ShareAction.SHARED list are shared between screens. TestSupport.offline and
 * online switch network failure on and off, so every offline stretch that must be followed by
 * network calls ends with online.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.android.longzhiye.lib.view.imageview.MyImageView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.adapter.AllCircleAdapter;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.fragment.CircleFragment;
import com.garrolia.mgcommunity.model.MyCircleModel;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yancy.imageselector.ImageSelectorActivity;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import static com.garrolia.mgcommunity.TestSupport.text;
import static com.garrolia.mgcommunity.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the JVM against Robolectric's simulated Android framework, so started activities are
 * only recorded as intents; a test must build the next screen itself from that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * Base64 text of a PNG image. post() sends it unchanged as imgFile to upload-img, and the
     * publishing tests decode it to bytes and write it to a cache file that stands for a picked
     * photo.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Runs after every test. It is the same helper the tests call mid-way, just before they read
     * results from the server.
     */
    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    /** A post added as the app does it; picture paths come from upload-img. */
    private static String post(String userId, String groupId, String content, int pictures) throws Exception {
        // picList is built as JSON array text of quoted upload paths. For pictures = 2 it becomes
        // ["p1","p2"]: the first append opens with [" because the builder is still empty, later
        // ones add ,", and the closing ] is added at the call below.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < pictures; i++) {
            list.append(list.length() == 0 ? "[\"" : ",\"")
                    .append(TestSupport.api("upload-img", "imgFile", PNG, "type", "post").getString("msg")).append('"');
        }
        // With no pictures, picList is sent as an empty string, not "[]". The msg of the add-post
        // answer is returned and callers use it as the post id (openPost, post-info, add-like).
        return TestSupport.api("add-post", "userId", userId, "groupId", groupId, "content", content,
                "picList", pictures == 0 ? "" : list + "]", "topicId", "").getString("msg");
    }

    /**
     * Polls until the TextView with the given id under view shows exactly text. A partial match
     * never ends the wait.
     */
    private static void waitForText(final View view, final int id, final String text) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return text.equals(((TextView) view.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * The adapter is null until the first load sets it, hence the null check. The count must match
     * exactly, so waiting for 0 rows also works, as after the essence switch.
     */
    private static void waitForRows(final ListView list, final int rows) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        // Once the count matches, the main looper is advanced 100 ms so the ListView lays out its
        // child rows, which callers read with getChildAt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Assumes the list holds RecommendModel items, as the circle's latest-post list and the topic
     * post list do here.
     */
    private static RecommendModel row(ListView list, int i) {
        return (RecommendModel) list.getAdapter().getItem(i);
    }

    /**
     * The expected row count comes from the server's comment-list for the post, so this returns
     * only once every comment is shown. A new post with no comments waits for 0 rows.
     */
    private static CirclePostDetailActivity openPost(String postId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CirclePostDetailActivity.class).putExtra("postId", postId);
        CirclePostDetailActivity activity = Robolectric.buildActivity(CirclePostDetailActivity.class, intent).setup().get();
        waitForRows((ListView) activity.findViewById(R.id.mylv), TestSupport.api("comment-list", "postId", postId)
                .getJSONArray("msg").length());
        return activity;
    }

    /**
     * group-info supplies the circle's name. Waiting for circle_name to show it means the header
     * has loaded.
     */
    private static CircleMainActivity openCircle(String circleId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMainActivity.class).putExtra("circleId", circleId);
        CircleMainActivity activity = Robolectric.buildActivity(CircleMainActivity.class, intent).setup().get();
        waitForText(activity.getWindow().getDecorView(), R.id.circle_name,
                TestSupport.api("group-info", "groupId", circleId).getJSONObject("msg").getString("name"));
        return activity;
    }

    /** The topic page of the circle's first topic, as the topic lists open it, with its posts loaded. */
    private static TopicDetailActivity openTopic(String circleId) throws Exception {
        // The first topic of topic-list with recommend=all is turned into a TopicModel and passed
        // as the serializable extra topicModel, the same extra the all-topics list puts on the
        // intent it starts.
        TopicModel topic = JSONUtil.jsonToBean(TestSupport.api("topic-list", "group_id", circleId, "recommend", "all")
                .getJSONArray("msg").getJSONObject(0).toString(), TopicModel.class);
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicModel", topic)).setup().get();
        // post_num is a string on the model, so it is parsed. The page is ready when the post list
        // holds exactly that many rows.
        waitForRows((ListView) activity.findViewById(R.id.mylv), Integer.parseInt(topic.post_num));
        return activity;
    }

    /**
     * Takes the newest entry the server recorded for a kind such as "reports" or "shares". With
     * nothing recorded, index -1 makes getJSONObject throw.
     */
    private static JSONObject lastRecorded(String kind) throws Exception {
        JSONArray recorded = TestSupport.server().recorded(kind);
        return recorded.getJSONObject(recorded.length() - 1);
    }

    private static View popup(int id) {
        // Reads the most recently shown popup of the application. Callers must first click the
        // button that opens the menu, or they get an older popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** A finger drawn across the view from (x0, y0) to (x1, y1). */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Sends 12 events: DOWN at t, ten MOVEs 10 ms apart, and UP at t + 110. For (10, 300) to
        // (10, 100), each move adds (100 - 300) / 10 = -20 to y, giving 280, 260 and so on down to
        // 100: an upward swipe that the lists take as a request for the next page.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * getLatestDialog is null when no dialog was shown yet, so the null check comes first.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Builds the detail intent without starting it, for tests that drive the activity lifecycle
     * themselves.
     */
    private static Intent detail(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), CirclePostDetailActivity.class).putExtra("postId", postId);
    }

    /** Pulls the list down with no network; the refresh must end. */
    private static void pullDownOffline(MySwipeRefreshLayout layout) throws Exception {
        // Settles first so loads already under way finish while still online. online() is restored
        // at the end so later steps of the same test reach the server again.
        TestSupport.settle();
        TestSupport.offline();
        TestSupport.pullDown(layout);
        TestSupport.waitForLoadingToEnd(layout);
        TestSupport.online();
    }

    @Test
    public void circleShowsItsHeaderTopicsAndLatestPostsWithTheEssenceSwitch() throws Exception {
        String author = TestSupport.logIn("13700100001");
        // others is the number of posts already in circle 3 before seeding; the request caps it at
        // 9.
        int others = TestSupport.api("post-list", "groupId", "3", "pageSize", "9").getJSONArray("msg").length();
        for (int i = 0; i < 10; i++) {
            // Posts are listed newest first, so after this loop and the next post the order is
            // 宝宝今天会翻身了, then 成长记录9 down to 成长记录0.
            post(author, "3", "成长记录" + i, 0);
        }
        post(author, "3", "宝宝今天会翻身了", 0);
        // Logging out makes the header show the visitor's join label.
        UserSp.getInstance().logout(RuntimeEnvironment.getApplication());
        CircleMainActivity activity = openCircle("3");
        TestSupport.settle();
        View screen = activity.getWindow().getDecorView();

        assertEquals("圈主：圈管家阿满", text(screen, R.id.circle_master));
        assertEquals("加入圈子", text(screen, R.id.edit_circle));
        RecyclerView topics = activity.findViewById(R.id.rcy);
        assertEquals(1, topics.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.circle_main_line2).getVisibility());
        ListView latest = activity.findViewById(R.id.circle_mylv);
        // The first page holds 10 rows: the newest post and 成长记录9 to 成长记录1.
        waitForRows(latest, 10);
        assertEquals("宝宝今天会翻身了", row(latest, 0).content);
        // Scrolling to the bottom first makes the upward drag on swf load the next page instead of
        // moving the content.
        activity.findViewById(R.id.scrll).scrollTo(0, 100000);
        drag(activity.findViewById(R.id.swf), 10, 300, 10, 100);
        // The second page brings 成长记录0 plus the earlier posts, so 11 + others rows in all, with
        // 成长记录0 at index 10.
        waitForRows(latest, 11 + others);
        assertEquals("成长记录0", row(latest, 10).content);

        // None of the seeded posts are essence, so the essence filter shows no rows, and switching
        // back to all reloads the first page of 10.
        activity.findViewById(R.id.essence_tv).performClick();
        waitForRows(latest, 0);
        activity.findViewById(R.id.all_tv).performClick();
        waitForRows(latest, 10);
        // The item click passes a null view, so the handler must rely only on the position to
        // choose the post id.
        latest.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CirclePostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row(latest, 0).id, detail.getStringExtra("postId"));
    }

    @Test
    public void joinAndLeaveACircle() throws Exception {
        // TestSupport.server() is called for its effect before any screen opens; its return value
        // is not used.
        TestSupport.server();
        CircleMainActivity activity = openCircle("5");
        // Joining while logged out opens LoginActivity instead of calling the server.
        activity.findViewById(R.id.edit_circle).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String me = TestSupport.logIn("13700100002");
        // The circle is reopened after logging in, so the header is loaded with the new login.
        activity = openCircle("5");
        String before = text(activity.getWindow().getDecorView(), R.id.circle_num);
        // The member count follows the full-width colon. For "圈内人数：12", indexOf gives the colon's
        // position and parseInt reads 12.
        int members = Integer.parseInt(before.substring(before.indexOf('：') + 1));
        activity.findViewById(R.id.edit_circle).performClick();
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("退出圈子", text(activity.getWindow().getDecorView(), R.id.edit_circle));
        // The count is updated on screen at once, without a reload.
        assertEquals("圈内人数：" + (members + 1), text(activity.getWindow().getDecorView(), R.id.circle_num));
        // Settles before asking the server, so the join request has been handled. The check
        // expects circle 5 as the user's first group.
        TestSupport.settle();
        assertEquals("5", TestSupport.api("user-group-list", "userId", me).getJSONArray("msg").getJSONObject(0).getString("id"));

        activity.findViewById(R.id.edit_circle).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("加入圈子", text(activity.getWindow().getDecorView(), R.id.edit_circle));
        // After leaving, the count text is back to exactly what it was before joining.
        assertEquals(before, text(activity.getWindow().getDecorView(), R.id.circle_num));
        TestSupport.settle();
        assertEquals(0, TestSupport.api("user-group-list", "userId", me).getJSONArray("msg").length());
    }

    @Test
    public void publishAPostWithAPictureFromACircle() throws Exception {
        TestSupport.logIn("13700100003");
        CircleMainActivity circle = openCircle("4");
        // button_rl opens the publish menu, and main_invest_btn_ll in it starts the post screen
        // after a delay, hence the 500 ms idle before reading the started intent.
        circle.findViewById(R.id.button_rl).performClick();
        circle.findViewById(R.id.main_invest_btn_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent push = shadowOf(circle).getNextStartedActivity();
        // The recorded intent is built into a real activity by hand, so it carries whatever extras
        // the circle page put on it.
        PushPostImgActivity activity = Robolectric.buildActivity(PushPostImgActivity.class, push).setup().get();

        activity.findViewById(R.id.titlebar_btn_right_second).performClick();
        // The expected text ends with a space; the topic screen's empty-content toast below has
        // none.
        assertEquals("内容不能为空 ", ShadowToast.getTextOfLatestToast());

        GridView pics = activity.findViewById(R.id.mygv);
        // With no pictures chosen, the grid's only cell opens the image picker.
        pics.performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The decoded PNG bytes are written to a cache file so the picker result points at a real
        // image.
        File file = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Base64.getDecoder().decode(PNG));
        out.close();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file.getPath());
        // The picker's answer is delivered under "select_result". The grid then has 2 cells: the
        // chosen picture and the add cell.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertEquals(2, pics.getAdapter().getCount());
        // Idling lets the grid lay out its cells, so getChildAt(0) below returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pics.getHeight() > 0);
        final ImageView thumbnail = (ImageView) pics.getChildAt(0).findViewById(R.id.select_pic_img);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return thumbnail.getDrawable() != null;
            }
        });
        // With a picture in cell 0, the same cell now opens ZoomImageActivity instead of the
        // picker.
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        assertEquals(ZoomImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.push_post_edt)).setText("今晚做了红烧肉");
        activity.findViewById(R.id.titlebar_btn_right_second).performClick();
        // A successful publish finishes the screen with RESULT_OK, which the circle page needs to
        // refresh its list.
        waitForToast("发帖成功");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Handing the result back to the circle page by hand makes it reload its latest posts; the
        // wait ends once the new post is the first row.
        shadowOf(circle).receiveResult(push, Activity.RESULT_OK, null);
        final ListView latest = circle.findViewById(R.id.circle_mylv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return latest.getAdapter() != null && latest.getAdapter().getCount() > 0 && row(latest, 0).content.equals("今晚做了红烧肉");
            }
        });
        GridView shown = (GridView) latest.getChildAt(0).findViewById(R.id.mygv);
        assertEquals(1, shown.getAdapter().getCount());
        // The stored picture URL is IMGBASEPASH + "post/" + digits + ".jpg", even though a PNG was
        // uploaded.
        assertTrue(((String) shown.getAdapter().getItem(0)).matches(MyApi.IMGBASEPASH + "post/\\d+\\.jpg"));
    }

    @Test
    public void readAPostWithItsLikersPicturesAndSortedComments() throws Exception {
        JSONObject author = TestSupport.register("13700100004", "pw1");
        JSONObject liker = TestSupport.register("13700100005", "pw1");
        // Two uploaded pictures, one like and two comments give the detail page each of its parts
        // to show.
        String id = post(author.getString("id"), "2", "孕期第一次胎动", 2);
        TestSupport.api("add-like", "userId", liker.getString("id"), "postId", id, "commentId", "0", "type", "1");
        TestSupport.api("add-comment", "userId", liker.getString("id"), "postId", id, "comment", "第一条");
        TestSupport.api("add-comment", "userId", liker.getString("id"), "postId", id, "comment", "第二条");
        CirclePostDetailActivity activity = openPost(id);
        View screen = activity.getWindow().getDecorView();

        assertEquals(author.getString("username"), text(screen, R.id.userName_tv));
        assertEquals("孕期第一次胎动", text(screen, R.id.discuss_title));
        // from_tv shows the name of circle 2, where the post was added.
        assertEquals("孕妈日记", text(screen, R.id.from_tv));
        assertEquals(2, ((GridView) activity.findViewById(R.id.mygv)).getAdapter().getCount());
        // The likers line is built from the first liker's username and the count, e.g. a username
        // followed by 等1人觉得很赞.
        waitForText(screen, R.id.praise_num, liker.getString("username") + "等1人觉得很赞");
        ListView comments = activity.findViewById(R.id.mylv);
        // Comments show newest first by default; sotr_tv switches the order to oldest first.
        assertEquals("第二条", text(comments.getChildAt(0), R.id.discuss_title));

        activity.findViewById(R.id.sotr_tv).performClick();
        TestSupport.settle();
        assertEquals("第一条", text(comments.getChildAt(0), R.id.discuss_title));
    }

    @Test
    public void likeAndUnlikeAPostOnAListRowAndOnItsPage() throws Exception {
        String author = TestSupport.register("13700100006", "pw1").getString("id");
        // Posted directly instead of through post(), because post() always sends an empty topicId
        // and this post must belong to topic 1, its content starting with the topic tag.
        String id = TestSupport.api("add-post", "userId", author, "groupId", "1", "content", "#备孕要注意什么#早睡早起",
                "picList", "", "topicId", "1").getString("msg");
        TestSupport.logIn("13700100007");
        ListView posts = (ListView) openTopic("1").findViewById(R.id.mylv);
        posts.getChildAt(0).findViewById(R.id.praise_rl).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(posts.getChildAt(0), R.id.topic_priase_num));
        // The topic page is reopened so the unlike starts from the liked state as loaded from the
        // server, not from the row's own count.
        posts = (ListView) openTopic("1").findViewById(R.id.mylv);
        posts.getChildAt(0).findViewById(R.id.praise_rl).performClick();
        waitForToast("取消点赞");
        assertEquals("0", text(posts.getChildAt(0), R.id.topic_priase_num));

        CirclePostDetailActivity activity = openPost(id);
        activity.findViewById(R.id.praise_num_tv).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.praise_num_tv));
        // like_num from post-info confirms that the detail-page like reached the server.
        assertEquals("1", TestSupport.api("post-info", "postId", id).getJSONObject("msg").getString("like_num"));
        activity.findViewById(R.id.praise_num_tv).performClick();
        waitForToast("取消点赞");
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.praise_num_tv));
    }

    @Test
    public void commentOnAPost() throws Exception {
        String author = TestSupport.register("13700100008", "pw1").getString("id");
        String id = post(author, "1", "备孕吃什么好", 0);
        CirclePostDetailActivity activity = openPost(id);
        EditText box = activity.findViewById(R.id.topic_comment_edt);
        box.setText("多吃叶酸");
        // Sending while logged out opens LoginActivity.
        activity.findViewById(R.id.send_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestSupport.logIn("13700100009");
        // A comment of only spaces is refused with a toast and nothing is sent.
        box.setText("  ");
        activity.findViewById(R.id.send_tv).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("多吃叶酸");
        activity.findViewById(R.id.send_tv).performClick();
        waitForToast("评论成功");
        ListView comments = activity.findViewById(R.id.mylv);
        waitForRows(comments, 1);
        assertEquals("多吃叶酸", text(comments.getChildAt(0), R.id.discuss_title));
        // After a successful comment the box is cleared, and the list reloads to its single
        // comment.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void likeAndUnlikeAComment() throws Exception {
        String author = TestSupport.register("13700100010", "pw1").getString("id");
        String id = post(author, "1", "分享一个好方法", 0);
        TestSupport.api("add-comment", "userId", author, "postId", id, "comment", "补充一下");
        TestSupport.logIn("13700100011");
        ListView comments = (ListView) openPost(id).findViewById(R.id.mylv);
        TextView count = (TextView) comments.getChildAt(0).findViewById(R.id.lock_num_tv);
        // A comment with no likes shows an empty count, not "0".
        assertEquals("", count.getText().toString());
        count.performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(comments.getChildAt(0), R.id.lock_num_tv));

        // Reopening loads the liked state from the server: the count shows 1 and the left drawable
        // is dianzandianji.
        comments = (ListView) openPost(id).findViewById(R.id.mylv);
        count = (TextView) comments.getChildAt(0).findViewById(R.id.lock_num_tv);
        assertEquals("1", count.getText().toString());
        assertEquals(R.mipmap.dianzandianji, shadowOf(count.getCompoundDrawables()[0]).getCreatedFromResId());
        count.performClick();
        waitForToast("取消点赞");
        // The row is fetched again, since after the unlike the list may hand out a new row view;
        // an unliked comment shows an empty count and the dianzan drawable.
        count = (TextView) comments.getChildAt(0).findViewById(R.id.lock_num_tv);
        assertEquals("", count.getText().toString());
        assertEquals(R.mipmap.dianzan, shadowOf(count.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void reportAPost() throws Exception {
        String author = TestSupport.register("13700100012", "pw1").getString("id");
        String id = post(author, "1", "广告广告", 0);
        CirclePostDetailActivity activity = openPost(id);
        // right_btn opens a popup menu. Reporting while logged out opens LoginActivity.
        activity.findViewById(R.id.right_btn).performClick();
        popup(R.id.report_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String me = TestSupport.logIn("13700100013");
        activity.findViewById(R.id.right_btn).performClick();
        popup(R.id.report_tv).performClick();
        waitForToast("举报成功");
        JSONObject report = lastRecorded("reports");
        // The server records the reporter's id, the post id and the fixed message 就是要举报 sent by
        // the app.
        assertEquals(me + "/" + id + "/就是要举报", report.getString("userId") + "/" + report.getString("postId") + "/" + report.getString("message"));
    }

    @Test
    public void allTopicsPageAndOpenATopic() throws Exception {
        TestSupport.server();
        AllTopicActivity activity = Robolectric.buildActivity(AllTopicActivity.class).setup().get();
        ListView topics = activity.findViewById(R.id.lv);
        // The all-topics list loads 4 topics; the first is 一周晚餐不重样.
        waitForRows(topics, 4);
        assertEquals("一周晚餐不重样", ((TopicModel) topics.getAdapter().getItem(0)).title);
        // After selecting the last row, an upward drag asks for the next page. The server has
        // none, so a no_data toast shows and the count stays 4.
        topics.setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(activity.findViewById(R.id.refreshLv), 10, 300, 10, 100);
        waitForToast(activity.getString(R.string.no_data));
        assertEquals(4, topics.getAdapter().getCount());

        // The started intent carries the clicked topic as the serializable extra topicModel.
        topics.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("宝宝第一次叫妈妈", ((TopicModel) intent.getSerializableExtra("topicModel")).title);
    }

    @Test
    public void aTopicShowsItsPostsAndTakesANewOne() throws Exception {
        TestSupport.logIn("13700100014");
        TopicDetailActivity activity = openTopic("2");
        TopicModel topic = (TopicModel) activity.getIntent().getSerializableExtra("topicModel");
        View screen = activity.getWindow().getDecorView();
        assertEquals("#孕期饮食清单#", text(screen, R.id.topic_title));
        // Format: post_num + "篇内容  " + user_num + "人参与", with two spaces between the parts.
        assertEquals(topic.post_num + "篇内容  " + topic.user_num + "人参与", text(screen, R.id.topic_num));
        assertEquals("孕妈日记", text(screen, R.id.from_tv));

        activity.findViewById(R.id.bottom_post_img).performClick();
        Intent push = shadowOf(activity).getNextStartedActivity();
        PushPostImgActivity post = Robolectric.buildActivity(PushPostImgActivity.class, push).setup().get();
        EditText text = post.findViewById(R.id.push_post_edt);
        // A post started from a topic opens with the topic tag already typed.
        assertEquals("#孕期饮食清单#", text.getText().toString());
        post.findViewById(R.id.titlebar_btn_right_second).performClick();
        // Text that is only the topic tag counts as empty content.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        text.append("多吃蔬菜");
        post.findViewById(R.id.titlebar_btn_right_second).performClick();
        waitForToast("发帖成功");

        // The result is passed back by hand so the topic page reloads; the new post is row 0 and
        // the row count grows by 1.
        shadowOf(activity).receiveResult(push, Activity.RESULT_OK, null);
        final ListView posts = activity.findViewById(R.id.mylv);
        waitForRows(posts, Integer.parseInt(topic.post_num) + 1);
        assertEquals("#孕期饮食清单#多吃蔬菜", row(posts, 0).content);
    }

    @Test
    public void tappingAPostPictureOpensItFullScreen() throws Exception {
        String author = TestSupport.register("13700100015", "pw1").getString("id");
        CirclePostDetailActivity activity = openPost(post(author, "5", "两张照片", 2));
        GridView grid = activity.findViewById(R.id.mygv);
        // Tapping the second picture opens the zoom screen at that picture.
        grid.getChildAt(1).findViewById(R.id.item_grid_img).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), intent.getComponent().getClassName());

        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        View screen = zoom.getWindow().getDecorView();
        // The title shows the 1-based position over the total: "2/2" for the second of two
        // pictures.
        assertEquals("2/2", text(screen, R.id.titlebar_title));
        ViewPager pager = zoom.findViewById(R.id.viewPager);
        // A 250 px drag to the right moves the pager back to the previous page. One second of
        // idling lets the scroll settle before the page and title are read.
        drag(pager, 20, 50, 270, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", text(screen, R.id.titlebar_title));
    }

    @Test
    public void shareAPostAndACircleToWeChat() throws Exception {
        String author = TestSupport.register("13700100016", "pw1").getString("id");
        String id = post(author, "1", "好孕分享", 1);
        CirclePostDetailActivity activity = openPost(id);
        activity.findViewById(R.id.share_img).performClick();
        popup(R.id.wx_circle_rl).performClick();
        waitForToast("分享成功");
        // ShareAction.SHARED keeps every share made, so the newest is the last element.
        ShareAction share = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.platform);
        // A post shares MyApi.IP + "post/detail?id=" + the post id, titled with the post content
        // and using its uploaded picture.
        assertEquals(MyApi.IP + "post/detail?id=" + id + " 好孕分享", share.url + " " + share.title);
        assertTrue(share.imageUrl.matches(MyApi.IMGBASEPASH + "post/\\d+\\.jpg"));
        TestSupport.settle();
        JSONObject counted = lastRecorded("shares");
        // The server records post shares as type 1 with the post's circle, and circle shares,
        // checked below, as type 5.
        assertEquals("1/1", counted.getString("type") + "/" + counted.getString("groupId"));

        CircleMainActivity circle = openCircle("1");
        circle.findViewById(R.id.right_btn).performClick();
        popup(R.id.wx_friend_rl).performClick();
        waitForToast("分享成功");
        share = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        // A circle shares MyApi.IP + "group/detail?id=" + its id, a title of 她们说圈子: plus the
        // circle name, and the circle picture.
        assertEquals(MyApi.IP + "group/detail?id=1 她们说圈子:备孕交流圈 " + MyApi.IMGBASEPASH + "group1.png",
                share.url + " " + share.title + " " + share.imageUrl);
        TestSupport.settle();
        counted = lastRecorded("shares");
        assertEquals("5/1", counted.getString("type") + "/" + counted.getString("groupId"));
    }

    @Test
    public void aPostThatDidNotLoadStillGoesBack() throws Exception {
        TestSupport.logIn("13700100017");
        TestSupport.offline();
        // Opened offline, so the post never loads. The wait ends once the loading dialog has
        // closed.
        CirclePostDetailActivity activity = Robolectric.buildActivity(CirclePostDetailActivity.class, detail("1")).setup().get();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return !dialogShown();
            }
        });
        // Liking and pulling down on the unloaded page must not crash, and the refresh must end,
        // before back finishes the screen.
        activity.findViewById(R.id.praise_num_tv).performClick();
        MySwipeRefreshLayout swf = activity.findViewById(R.id.swf);
        TestSupport.pullDown(swf);
        TestSupport.waitForLoadingToEnd(swf);
        activity.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCircleThatDidNotLoadNeitherJoinsNorShares() throws Exception {
        TestSupport.logIn("13700100018");
        // The share count is taken before the screen opens, so the check only sees shares made by
        // this test.
        int shared = ShareAction.SHARED.size();
        TestSupport.offline();
        CircleMainActivity activity = Robolectric.buildActivity(CircleMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleMainActivity.class).putExtra("circleId", "2")).setup().get();
        // Join and share are clicked on a circle that never loaded; neither may add a share.
        activity.findViewById(R.id.edit_circle).performClick();
        activity.findViewById(R.id.right_btn).performClick();
        popup(R.id.wx_friend_rl).performClick();
        assertEquals(shared, ShareAction.SHARED.size());
    }

    @Test
    public void circleAndPostListsStopLoadingWhenAPullFails() throws Exception {
        String me = TestSupport.logIn("13700100019");
        // Joining circle 2 gives MyJionCircleActivity a row to show.
        TestSupport.api("join-group", "userId", me, "groupId", "2");
        pullDownOffline((MySwipeRefreshLayout) openPost(post(me, "2", "今天产检", 0)).findViewById(R.id.swf));
        pullDownOffline((MySwipeRefreshLayout) openCircle("2").findViewById(R.id.swf));
        pullDownOffline((MySwipeRefreshLayout) Robolectric.buildActivity(MyJionCircleActivity.class).setup().get().findViewById(R.id.refreshLv));

        // setTagId is set before MainActivity is built, so the circle tab has tags to load.
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_circle_tv).performClick();
        // executePendingTransactions makes the tab switch happen at once, so the circle fragment
        // has a view to pull.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                pullDownOffline((MySwipeRefreshLayout) f.getView().findViewById(R.id.refreshLv));
            }
        }
    }

    @Test
    public void aReusedCircleRowWithoutAPictureDropsThePreviousOne() throws Exception {
        TestSupport.server();
        ArrayList<MyCircleModel> circles = new ArrayList<>();
        // Two models: the first with a picture, the second with an empty picture.
        for (String picture : new String[] {"group1.png", ""}) {
            circles.add(new MyCircleModel());
            circles.get(circles.size() - 1).picture = picture;
        }
        AllCircleAdapter adapter = new AllCircleAdapter(RuntimeEnvironment.getApplication(), circles);
        // A null convertView makes the adapter inflate a new row. Passing that row back for
        // position 1 reuses it, which must clear the image's controller.
        View row = adapter.getView(0, null, null);
        MyImageView image = row.findViewById(R.id.circle_myimg);
        assertTrue(image.hasController());
        adapter.getView(1, row, null);
        assertFalse(image.hasController());
    }

    @Test
    public void aPostOpenedOverAnotherLeavesTheOtherItsOwnId() throws Exception {
        String author = TestSupport.register("13700100020", "pw1").getString("id");
        String first = post(author, "1", "第一帖", 0);
        String second = post(author, "1", "第二帖", 0);
        TestSupport.logIn("13700100021");
        // The first screen is paused and stopped, as when another screen opens on top of it.
        ActivityController<CirclePostDetailActivity> below = Robolectric.buildActivity(CirclePostDetailActivity.class, detail(first)).setup();
        below.pause().stop();
        ActivityController<CirclePostDetailActivity> above = Robolectric.buildActivity(CirclePostDetailActivity.class, detail(second)).setup();
        TestSupport.settle();
        // Back navigation order: the top screen pauses, the lower one restarts and resumes, then
        // the top one stops and is destroyed.
        above.pause();
        below.restart().resume();
        above.stop().destroy();
        // postId is a static field shared by every detail screen. After returning it must hold the
        // lower screen's id, which the report then sends.
        assertEquals(first, CirclePostDetailActivity.postId);

        below.get().findViewById(R.id.right_btn).performClick();
        popup(R.id.report_tv).performClick();
        waitForToast("举报成功");
        assertEquals(first, lastRecorded("reports").getString("postId"));
    }

    @Test
    public void refusedLikesCloseTheirProgressDialog() throws Exception {
        String author = TestSupport.register("13700100022", "pw1").getString("id");
        String id = post(author, "1", "晚饭吃什么", 0);
        TestSupport.api("add-comment", "userId", author, "postId", id, "comment", "番茄炒蛋");
        // a login whose account the server no longer has: it answers 请重新登录
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(), "999");
        CirclePostDetailActivity detail = openPost(id);
        TestSupport.settle();
        // Each refused like, on the post, on a comment, and on a circle list row, must close its
        // progress dialog.
        detail.findViewById(R.id.praise_num_tv).performClick();
        TestSupport.settle();
        assertFalse(dialogShown());
        ((ListView) detail.findViewById(R.id.mylv)).getChildAt(0).findViewById(R.id.lock_num_tv).performClick();
        TestSupport.settle();
        assertFalse(dialogShown());

        final ListView latest = (ListView) openCircle("1").findViewById(R.id.circle_mylv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return latest.getAdapter() != null && latest.getAdapter().getCount() > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        latest.getChildAt(0).findViewById(R.id.praise_rl).performClick();
        TestSupport.settle();
        assertFalse(dialogShown());
    }

    @Test
    public void aFailedPublishClosesItsDialogAndSendsItsPictureAgain() throws Exception {
        TestSupport.server();
        // a login whose account the server no longer has: add-post answers 请重新登录
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(), "999");
        // Opened with only circleId, so the post goes to circle 6.
        PushPostImgActivity activity = Robolectric.buildActivity(PushPostImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushPostImgActivity.class).putExtra("circleId", "6")).setup().get();
        ((GridView) activity.findViewById(R.id.mygv)).performItemClick(null, 0, 0);
        File file = new File(activity.getCacheDir(), "cake.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Base64.getDecoder().decode(PNG));
        out.close();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file.getPath());
        // The next started activity is the picker opened by the grid click, answered with one
        // picked file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        ((EditText) activity.findViewById(R.id.push_post_edt)).setText("周末烤了蛋糕");

        // The first attempt fails offline, the second is refused with 请重新登录, and the third
        // succeeds after a real login; each failure must close the dialog.
        TestSupport.offline();
        activity.findViewById(R.id.titlebar_btn_right_second).performClick();
        waitForToast("发帖失败");
        assertFalse(dialogShown());
        TestSupport.online();
        activity.findViewById(R.id.titlebar_btn_right_second).performClick();
        waitForToast("请重新登录");
        assertFalse(dialogShown());
        TestSupport.logIn("13700100023");
        activity.findViewById(R.id.titlebar_btn_right_second).performClick();
        waitForToast("发帖成功");
        JSONArray posts = TestSupport.api("post-list", "groupId", "6").getJSONArray("msg");
        String pictures = null;
        // Scans the circle's posts for the new content; if several match, the last one wins.
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("content").equals("周末烤了蛋糕")) {
                pictures = posts.getJSONObject(i).getString("pic_list");
            }
        }
        // The stored post holds exactly one picture, although the picture was sent again on each
        // attempt.
        assertEquals(1, new JSONArray(pictures).length());
    }
}
