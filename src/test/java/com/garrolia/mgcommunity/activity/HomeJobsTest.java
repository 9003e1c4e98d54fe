/*
 * Tests the home screen and its neighbours against StandInServer: the first-run guide, interest
 * tags, the recommended feed with paging and refresh, banners, circle lists, topic pages and
 * sharing. Data is seeded through TestSupport.api before a screen opens. The test then polls the
 * main looper until rows appear and checks view text and the intents the screen starts. Popup taps
 * are read from the latest popup window and shares from ShareAction.SHARED. Offline switching plus
 * pullDown checks that a failed refresh still ends the loading state.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.fragment.CircleFragment;
import com.garrolia.mgcommunity.model.TopicModel;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;

import static com.garrolia.mgcommunity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    /**
     * Consumes the next recorded start and checks its class. Successive calls must follow the
     * order in which the screen started activities.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits for exactly this many children. Any other count keeps waiting until the 10-second
     * timeout in waitUntil fails the test.
     */
    private static void waitForRows(final ViewGroup list, final int rows) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() == rows;
            }
        });
    }

    /**
     * Empty tags make MainActivity start the guide, while a tag list lets it show the home tab.
     * The server starts first so that the proxy is set before any request.
     */
    private static MainActivity home(String tags) throws Exception {
        TestSupport.server();
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), tags);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends a down, two moves and an up at x=100. For example, a drag from 300 to 100 passes
     * through y=200, an upward swipe.
     */
    private static void drag(View view, float fromY, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Looks up a view in the most recent PopupWindow, such as the share sheet that a share tap
     * opens.
     */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static ShareAction lastShare() {
        // Takes the latest entry recorded in ShareAction.SHARED.
        return ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
    }

    private static void waitForFirstRow(final ListView list, final int id, final String text) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait ends once the first row carries the given text, which is how the newest
                // post is seen to be on top.
                return list.getChildCount() > 0 && text.equals(text(list.getChildAt(0), id));
            }
        });
    }

    /**
     * Creates a post with an empty topic and returns the id from the reply's msg.
     */
    private static String post(String userId, String groupId, String content, String picList) throws Exception {
        return TestSupport.api("add-post", "userId", userId, "groupId", groupId, "content", content,
                "picList", picList, "topicId", "").getString("msg");
    }

    @Test
    public void lifeStageGuideHighlightsTheChoiceAndOpensTheTopics() throws Exception {
        // With no tags stored, opening MainActivity starts the guide.
        MainActivity main = home("");
        Activity guide = Robolectric.buildActivity(GuideActivity.class, started(main, GuideActivity.class)).setup().get();
        guide.findViewById(R.id.next).performClick();
        // Tapping next with no choice only toasts and starts nothing.
        assertEquals("请选择人生状态喔~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        ImageView pregnancy = guide.findViewById(R.id.pregnancy_img);
        ImageView birth = guide.findViewById(R.id.birth_img);
        pregnancy.performClick();
        // Choosing swaps in the highlighted drawable. Choosing birth afterwards resets pregnancy,
        // so only one choice stays highlighted.
        assertEquals(R.mipmap.huaiyundianji, shadowOf(pregnancy.getDrawable()).getCreatedFromResId());
        birth.performClick();
        assertEquals(R.mipmap.huaiyun, shadowOf(pregnancy.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.baobaodianji, shadowOf(birth.getDrawable()).getCreatedFromResId());
        guide.findViewById(R.id.next).performClick();
        // The birth choice passes currentTab 103 on to the topics screen.
        assertEquals(103, started(guide, GuideInterestTopicActivity.class).getIntExtra("currentTab", 0));
    }

    @Test
    public void threeInterestTopicsOpenTheHomeScreen() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideInterestTopicActivity.class).putExtra("currentTab", 101);
        Activity topics = Robolectric.buildActivity(GuideInterestTopicActivity.class, intent).setup().get();
        ViewGroup tags = topics.findViewById(R.id.flowll);
        // Six tags load from the server. Children 0, 2 and 4 are chosen below, which produce the
        // ids 1, 3 and 5 asserted after saving.
        waitForRows(tags, 6);
        TextView save = topics.findViewById(R.id.save);
        assertEquals("还差三项开启", save.getText().toString());
        String[] labels = {"还差两项开启", "还差一项开启", "可以开启"};
        for (int i = 0; i < 3; i++) {
            // Each save tap before the third choice starts nothing, and the label counts down with
            // each selection.
            save.performClick();
            assertNull(shadowOf(topics).getNextStartedActivity());
            tags.getChildAt(i * 2).findViewById(R.id.item_tag_tv).performClick();
            assertEquals(labels[i], save.getText().toString());
        }
        save.performClick();
        Intent main = started(topics, MainActivity.class);
        // The chosen ids are joined with commas, passed on in the intent and saved in UserSp, and
        // currentTab 101 is carried through.
        assertEquals("1,3,5", main.getStringExtra("tagid"));
        assertEquals(101, main.getIntExtra("currentTab", 0));
        assertEquals("1,3,5", UserSp.getInstance().getTagId(topics));
    }

    @Test
    public void homeFeedShowsPagesOfPostsAndOpensThem() throws Exception {
        JSONObject writer = TestSupport.register("13900099101", "pw");
        JSONObject viewer = TestSupport.register("13900099102", "pw");
        String author = writer.getString("id");
        String reader = viewer.getString("id");
        // Posting order sets the feed order, newest first: first at row 0, the nine filler posts
        // at rows 1 to 9, and this vote at row 10 on the second page.
        String vote = TestSupport.api("add-vote", "userId", author, "groupId", "2", "content", "选哪个", "picList", "",
                "topicId", "", "optionList", "[\"甲\",\"乙\"]").getString("msg");
        String option = TestSupport.api("vote-info", "postId", vote).getJSONObject("msg").getJSONArray("options")
                .getJSONObject(0).getString("id");
        TestSupport.api("add-vote-option", "userId", reader, "voteId", vote, "optionId", option);
        for (int i = 0; i < 9; i++) {
            post(author, "5", "帖子" + i, "");
        }
        // The #topic# markers show with spaces around them in the title, and the two pictures give
        // the grid two cells.
        String first = post(author, "1", "今天#备孕要注意什么#打卡", "[\"group1.png\",\"group2.png\"]");
        TestSupport.api("add-comment", "userId", reader, "postId", first, "comment", "加油");
        TestSupport.api("add-like", "userId", reader, "postId", first, "commentId", "0", "type", "1");
        // The comment, the like and this post-info call by the reader give praise, comment and
        // lock_num a count of 1 each.
        TestSupport.api("post-info", "postId", first, "userId", reader);

        MainActivity main = home("1,2,3");
        final ListView feed = main.findViewById(R.id.my_recommend_lv);
        waitForRows(feed, 10);
        // Three stored tags give three topics in the strip.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.topic_rcy)).getAdapter().getItemCount());
        View row = feed.getChildAt(0);
        assertEquals("备孕交流圈", text(row, R.id.from_tv));
        assertEquals(writer.getString("username"), text(row, R.id.userName_tv));
        assertEquals("今天 #备孕要注意什么# 打卡", text(row, R.id.discuss_title));
        assertEquals(2, ((AdapterView<?>) row.findViewById(R.id.mygv)).getAdapter().getCount());
        assertEquals("1 1 1", text(row, R.id.praise_num_tv) + " " + text(row, R.id.comment_num_tv) + " " + text(row, R.id.lock_num_tv));
        assertEquals(viewer.getString("username") + ": 加油", text(row, R.id.str_name) + text(row, R.id.str_content));
        // Praising with no user logged in starts LoginActivity instead.
        row.findViewById(R.id.praise_num_tv).performClick();
        started(main, LoginActivity.class);
        feed.performItemClick(row, 0, 0);
        assertEquals(first, started(main, CirclePostDetailActivity.class).getStringExtra("postId"));

        // The list sits two levels inside a ScrollView. Scrolling to its bottom before the upward
        // drag is what lets the swipe layout load the next page.
        ScrollView scroll = (ScrollView) feed.getParent().getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(main.findViewById(R.id.swf), 300, 100);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // The wait needs more than 10 items and a child view for every item, so
                // getChildAt(10) below exists.
                return feed.getCount() > 10 && feed.getChildCount() == feed.getCount();
            }
        });
        row = feed.getChildAt(10);
        // The two options and one participant come from the vote seeded above.
        assertEquals("共2个投票选项(1人参加)", text(row, R.id.vote_num_tv));
        row.findViewById(R.id.from_tv).performClick();
        assertEquals("2", started(main, CircleMainActivity.class).getStringExtra("circleId"));
        feed.performItemClick(row, 10, 10);
        assertEquals(vote, started(main, VoteDetailActivity.class).getStringExtra("postId"));

        // A new post followed by a downward drag from the top must bring that post to row 0 after
        // the refresh.
        post(author, "3", "刚发的", "");
        scroll.scrollTo(0, 0);
        ViewGroup swf = main.findViewById(R.id.swf);
        drag(swf, 100, 600);
        // Idling one second lets the pull animation run before the spinner's animation end is
        // called by hand.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric's view animation runner never calls View.onAnimationEnd, which the spinner waits for
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever of the layout's first two children is the ImageView.
        end.invoke(swf.getChildAt(swf.getChildAt(0) instanceof ImageView ? 0 : 1));
        // A head refresh reloads the first page, so the list returns to 10 rows.
        waitForRows(feed, 10);
        assertEquals("刚发的", text(feed.getChildAt(0), R.id.discuss_title));
    }

    @Test
    public void bannerSlideOpensItsPageAndRecordsTheClick() throws Exception {
        // The check below expects clicks + 2: one for the banner tap and one for the checking call
        // itself.
        int clicks = TestSupport.api("add-clicks", "type", "1").getInt("msg");
        MainActivity main = home("1,2,3");
        ViewGroup pager = main.findViewById(R.id.home_viewpager);
        // Two children in the indicator group mean both banners have loaded.
        waitForRows((ViewGroup) main.findViewById(R.id.viewGroup), 2);
        pager.getChildAt(0).performClick();
        Intent page = started(main, WebViewUtilActivity.class);
        assertEquals("新人福利", page.getStringExtra("title"));
        assertEquals("http://www.vote-community.example/uploads/banner1.png", page.getStringExtra("url"));
        // settle waits until the click request made by the tap has reached the server.
        TestSupport.settle();
        assertEquals(clicks + 2, TestSupport.api("add-clicks", "type", "1").getInt("msg"));
    }

    @Test
    public void allCirclesListByMembersAndOpenOne() throws Exception {
        MainActivity main = home("1,2,3");
        main.findViewById(R.id.main_circle_tv).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = null;
        // Keeps the list of whichever fragment is the CircleFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            list = f instanceof CircleFragment ? (ListView) f.getView().findViewById(R.id.mylv) : list;
        }
        final ListView circles = list;
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return circles.getCount() == 6;
            }
        });
        // Each row's member count, with its suffix stripped, must not exceed the one before, so
        // the list runs in descending member order.
        int members = Integer.MAX_VALUE;
        for (int i = 0; i < 6; i++) {
            // Rows come from the adapter rather than from laid-out children, so all six are
            // checked.
            View row = list.getAdapter().getView(i, null, list);
            int n = Integer.parseInt(text(row, R.id.circle_num).replace("个她", ""));
            assertTrue(n <= members);
            members = n;
            if (text(row, R.id.circle_name).equals("宝宝成长记")) {
                assertEquals("育儿心得和宝宝趣事", text(row, R.id.circle_content));
                list.performItemClick(row, i, i);
            }
        }
        assertEquals("3", started(main, CircleMainActivity.class).getStringExtra("circleId"));
    }

    @Test
    public void guessYouLikeShowsCirclesOfTheInterestsInBatches() throws Exception {
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(),
                TestSupport.register("13900099103", "pw").getString("id"));
        MainActivity main = home("4,5,6");
        ListView circles = main.findViewById(R.id.my_circle_lv);
        TextView more = main.findViewById(R.id.home_cirle_more);
        // The batches wrap: six circles split into four and two, and the third press shows the
        // first batch again.
        String[] batches = {"厨房小当家 美丽研究所 心情树洞 备孕交流圈 ", "孕妈日记 宝宝成长记 ", "厨房小当家 美丽研究所 心情树洞 备孕交流圈 "};
        for (int i = 0; i < batches.length; i++) {
            if (i > 0) {
                more.performClick();
            }
            waitForRows(circles, batches[i].split(" ").length);
            assertEquals(batches[i], names(circles));
        }
        // With no joined circles, the header uses the guess-you-like wording and the button the
        // next-batch wording.
        assertEquals("猜你喜欢 换一批 >", text(main, R.id.my_circle_tv) + " " + more.getText());
        // Row 1 of the first batch opens circle 5, and row 2's join button opens circle 6.
        circles.performItemClick(circles.getChildAt(1), 1, 1);
        assertEquals("5", started(main, CircleMainActivity.class).getStringExtra("circleId"));
        circles.getChildAt(2).findViewById(R.id.circle_jion).performClick();
        assertEquals("6", started(main, CircleMainActivity.class).getStringExtra("circleId"));

    }

    @Test
    public void myCirclesShowOnHomeAndMoreListsThem() throws Exception {
        String me = TestSupport.register("13900099104", "pw").getString("id");
        // Joining circles 2 and 5 switches the header to the my-circles wording and makes the
        // button open the full list.
        TestSupport.api("join-group", "userId", me, "groupId", "2");
        TestSupport.api("join-group", "userId", me, "groupId", "5");
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(), me);
        MainActivity main = home("1,2,3");
        TextView more = main.findViewById(R.id.home_cirle_more);
        waitForRows((ListView) main.findViewById(R.id.my_circle_lv), 2);
        assertEquals("我的圈子 更多 >", text(main, R.id.my_circle_tv) + " " + more.getText());
        assertEquals("孕妈日记 美丽研究所 ", names((ListView) main.findViewById(R.id.my_circle_lv)));

        more.performClick();
        Activity mine = Robolectric.buildActivity(MyJionCircleActivity.class, started(main, MyJionCircleActivity.class)).setup().get();
        final ListView joined = mine.findViewById(R.id.lv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return joined.getAdapter() != null && joined.getCount() == 2;
            }
        });
        // Row 0 is built from the adapter and clicked to open its circle page.
        joined.performItemClick(joined.getAdapter().getView(0, null, joined), 0, 0);
        assertEquals(CircleMainActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            names += text(list.getChildAt(i), R.id.circle_name) + " ";
        }
        return names;
    }

    @Test
    public void homeFeedSharesThePostTappedAndEndsAFailedRefresh() throws Exception {
        String author = TestSupport.register("13900099106", "pw").getString("id");
        String id = post(author, "1", "分享这一篇", "");
        MainActivity main = home("1,2,3");
        ListView feed = main.findViewById(R.id.my_recommend_lv);
        waitForFirstRow(feed, R.id.discuss_title, "分享这一篇");
        // Tapping share on row 0 opens the share popup. Choosing the circle option records a share
        // with the post's detail url and text.
        feed.getChildAt(0).findViewById(R.id.share_img).performClick();
        popup(R.id.wx_circle_rl).performClick();
        TestSupport.waitForToast("分享成功");
        assertEquals(MyApi.IP + "post/detail?id=" + id + " 分享这一篇", lastShare().url + " " + lastShare().title);

        MySwipeRefreshLayout swf = main.findViewById(R.id.swf);
        // With the proxy at a closed port the head refresh fails. The wait passes only once the
        // spinner and the load-more flag are both cleared after that failure.
        TestSupport.offline();
        TestSupport.pullDown(swf);
        TestSupport.waitForLoadingToEnd(swf);
    }

    @Test
    public void topicPageSharesThePostTappedAndEndsAFailedRefresh() throws Exception {
        // The first topic of circle 3 is parsed through JSONUtil, so the page gets a TopicModel in
        // its extra.
        TopicModel topic = JSONUtil.jsonToBean(TestSupport.api("topic-list", "group_id", "3", "recommend", "all")
                .getJSONArray("msg").getJSONObject(0).toString(), TopicModel.class);
        String author = TestSupport.register("13900099107", "pw").getString("id");
        String id = TestSupport.api("add-post", "userId", author, "groupId", "3", "content", "话题里的一篇",
                "picList", "[\"group3.png\"]", "topicId", topic.id).getString("msg");
        Activity page = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TopicDetailActivity.class).putExtra("topicModel", topic)).setup().get();
        ListView posts = page.findViewById(R.id.mylv);
        waitForFirstRow(posts, R.id.topic_detail_content, "话题里的一篇");
        posts.getChildAt(0).findViewById(R.id.share_rl).performClick();
        popup(R.id.wx_friend_rl).performClick();
        TestSupport.waitForToast("分享成功");
        // A post share carries the post url, a fixed title, the post text and the full url of its
        // first picture.
        assertEquals(MyApi.IP + "post/detail?id=" + id + " 她们说 话题里的一篇 " + MyApi.IMGBASEPASH + "group3.png",
                lastShare().url + " " + lastShare().title + " " + lastShare().text + " " + lastShare().imageUrl);
        // The title bar's share button shares the topic itself rather than a post.
        page.findViewById(R.id.titlebar_btn_right_first).performClick();
        popup(R.id.wx_circle_rl).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE + " " + MyApi.IP + "topic/detail?id=" + topic.id,
                lastShare().platform + " " + lastShare().url);

        MySwipeRefreshLayout swf = page.findViewById(R.id.swf);
        TestSupport.offline();
        TestSupport.pullDown(swf);
        TestSupport.waitForLoadingToEnd(swf);
    }

    @Test
    public void allTopicsEndAFailedRefresh() throws Exception {
        TestSupport.server();
        Activity topics = Robolectric.buildActivity(AllTopicActivity.class).setup().get();
        final ListView list = topics.findViewById(R.id.lv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // The four topics must load before the proxy is switched off.
                return list.getCount() == 4;
            }
        });
        MySwipeRefreshLayout layout = topics.findViewById(R.id.refreshLv);
        TestSupport.offline();
        TestSupport.pullDown(layout);
        TestSupport.waitForLoadingToEnd(layout);
    }

    /** Opens Home, Discover, Circles and the vote area and leaves them at once. */
    private static void openTabsAndLeave() throws Exception {
        // Each screen is torn down right after opening, while its requests are still in flight.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_find_tv).performClick();
        main.get().findViewById(R.id.main_circle_tv).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        Robolectric.buildActivity(VoteAreaActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void leavingTheAppBeforeItsTabsLoadDoesNotCrash() throws Exception {
        TestSupport.logIn("13900099108");
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        // the stand-in answers only once the screens are gone
        synchronized (TestSupport.server()) {
            openTabsAndLeave();
        }
        // settle then lets the held replies arrive at the destroyed screens; a crash there fails
        // the test.
        TestSupport.settle();
        // a proxy that takes the requests and never answers: they fail once it closes
        ServerSocket silent = new ServerSocket(0);
        // Only the port changes; the host property set by server() still points at 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        openTabsAndLeave();
        // Closing the silent socket makes the pending requests fail after their screens are gone.
        // The sleep lets those failures come in before settle points the proxy back at the server.
        silent.close();
        Thread.sleep(500);
        TestSupport.settle();
    }
}
