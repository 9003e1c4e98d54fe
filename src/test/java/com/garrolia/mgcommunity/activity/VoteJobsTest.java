/*
 * Robolectric tests that drive the vote screens through their views: publishing from a circle,
 * browsing on the discover tab and in the vote area, and voting, liking, commenting and reporting
 * on the detail screen. Test data is made and checked through TestSupport.api, which sends a named
 * request with key/value pairs and returns the JSON reply. The helpers build votes, cast votes and
 * wait for lists to fill. Many checks poll with TestSupport.waitUntil or waitForToast instead of
 * asserting at once, because the screens load their data asynchronously.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.util.JSONUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.adapter.VotePercentageAdapter;
import com.garrolia.mgcommunity.fragment.FindFragment;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garrolia.mgcommunity.TestSupport.text;
import static com.garrolia.mgcommunity.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoteJobsTest {

    /**
     * Runs after every test method; the shared clean-up is TestSupport.settle.
     */
    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    /** The text of view id in row position of the list, as the list's adapter draws it. */
    private static String row(ListView list, int position, int id) {
        // Passing null as the convert view makes the adapter inflate and bind a fresh row, so the
        // text comes from the adapter's data and not from a child the ListView has laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** A vote in circle 5 by owner, with the given options; returns its id. */
    private static String addVote(String owner, String subject, String options) throws Exception {
        // The circle id is fixed at "5", and picList and topicId are sent empty. options is a JSON
        // array string such as ["是","否"], and the new vote's id is read from the reply's "msg"
        // field.
        return TestSupport.api("add-vote", "userId", owner, "groupId", "5", "content", subject, "picList", "",
                "topicId", "", "optionList", options).getString("msg");
    }

    /**
     * Makes two requests: it fetches the vote to turn the option index into the server's option
     * id, then casts the vote. For example, option 1 picks the second entry of "options". It
     * returns the cast's reply, which one test reads for the refusal message.
     */
    private static JSONObject vote(String voter, String voteId, int option) throws Exception {
        JSONObject vote = TestSupport.api("vote-info", "postId", voteId).getJSONObject("msg");
        return TestSupport.api("add-vote-option", "userId", voter, "voteId", voteId,
                "optionId", vote.getJSONArray("options").getJSONObject(option).getString("id"));
    }

    /**
     * Polls until the list has an adapter with at least count rows. The null check covers the time
     * before an adapter is set. The >= test lets rows from other tests' data pass.
     */
    private static void waitForRows(final ListView list, final int count) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        });
    }

    /**
     * Collects the title of every row in adapter order, including votes made by other tests.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(row(list, i, R.id.discuss_title));
        }
        return titles;
    }

    @Test
    public void publishVoteFromACircle() throws Exception {
        // logIn returns the user's id, which other tests use to call the api as that user.
        TestSupport.logIn("13600117110");
        Activity circle = Robolectric.buildActivity(CircleMainActivity.class,
                new Intent().putExtra("circleId", "4")).setup().get();
        circle.findViewById(R.id.button_rl).performClick();
        circle.findViewById(R.id.main_entrepreneurship_btn_ll).performClick();
        // Advances the main looper by 500 ms so that delayed posts from the two clicks run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(circle).getNextStartedActivityForResult().intent;
        assertEquals(PushPostVoteActivity.class.getName(), started.getComponent().getClassName());

        // Builds the publish screen from the exact intent the circle started, so its extras carry
        // over.
        Activity push = Robolectric.buildActivity(PushPostVoteActivity.class, started).setup().get();
        ((EditText) push.findViewById(R.id.main_title_edt)).setText("周末做什么菜");
        GridView pictures = push.findViewById(R.id.mygv);
        // Tapping the first picture cell starts a picker for a result. The test answers it with
        // one real three-byte file under "select_result", so the path exists when the upload
        // happens.
        pictures.performItemClick(null, 0, 0);
        File picture = new File(Environment.getExternalStorageDirectory(), "vote.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture.getPath()));
        shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        // The form starts with two option rows, and this click adds a third (2 → 3). Deleting the
        // third brings it back to 2. Idling lets the list lay out the rows, because getChildCount
        // only counts laid-out rows.
        push.findViewById(R.id.vote_select_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = push.findViewById(R.id.mylv);
        assertEquals(3, options.getChildCount());
        options.getChildAt(2).findViewById(R.id.delete_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, options.getChildCount());
        String[] texts = {"红烧肉", "清蒸鱼"};
        for (int i = 0; i < 2; i++) {
            // Each field gets focus first, as a user's tap would give it, and then its text is
            // set.
            EditText edit = options.getChildAt(i).findViewById(R.id.select_edt);
            edit.requestFocus();
            edit.setText(texts[i]);
        }
        push.findViewById(R.id.titlebar_btn_right_second).performClick();
        waitForToast("发帖成功");
        assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());
        assertTrue(push.isFinishing());

        // Hands the publish result back to the circle screen, which then shows the new vote first,
        // with two options and no voters yet.
        shadowOf(circle).receiveResult(started, Activity.RESULT_OK, null);
        ListView posts = circle.findViewById(R.id.circle_mylv);
        waitForRows(posts, 1);
        assertEquals("共2个投票选项(0人参加)", row(posts, 0, R.id.vote_num_tv));
        // Takes the first entry of the group's vote list to be the newest vote. pic_list is itself
        // a JSON array string, with one entry for the one picture.
        JSONObject vote = TestSupport.api("vote-list", "groupId", "4").getJSONArray("msg").getJSONObject(0);
        assertEquals("周末做什么菜", vote.getString("content"));
        assertEquals("清蒸鱼", vote.getJSONArray("options").getJSONObject(1).getString("option"));
        assertEquals(1, new JSONArray(vote.getString("pic_list")).length());
    }

    /**
     * The checks come in this order: empty subject, then an unfilled option, then deleting below
     * two options. Each is refused with its own toast, nothing is started, and the screen stays
     * open.
     */
    @Test
    public void voteFormRefusesEmptySubjectEmptyOptionAndFewerThanTwoOptions() throws Exception {
        TestSupport.logIn("13600117120");
        Activity push = Robolectric.buildActivity(PushPostVoteActivity.class,
                new Intent().putExtra("circleId", "4")).setup().get();
        View submit = push.findViewById(R.id.titlebar_btn_right_second);
        submit.performClick();
        assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) push.findViewById(R.id.main_title_edt)).setText("选哪个");
        submit.performClick();
        assertEquals("您还有选项未填", ShadowToast.getTextOfLatestToast());

        ListView options = push.findViewById(R.id.mylv);
        // Deleting one of the two starting rows is refused, so the count stays 2.
        options.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        assertEquals("至少要两个投票选项哦", ShadowToast.getTextOfLatestToast());
        assertEquals(2, options.getChildCount());
        assertEquals(null, shadowOf(push).getNextStartedActivity());
        assertFalse(push.isFinishing());
    }

    @Test
    public void browseLatestVotesOnDiscoverAndNewestAndHottestInTheVoteArea() throws Exception {
        // Creates ids[0] to ids[3] oldest first. ids[1] then gets two votes and ids[2] one; ids[0]
        // and ids[3] get none.
        String owner = TestSupport.register("13600117130", "secret").getString("id");
        String[] ids = new String[4];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = addVote(owner, "浏览投票" + i, "[\"是\",\"否\"]");
        }
        String voter1 = TestSupport.register("13600117140", "secret").getString("id");
        String voter2 = TestSupport.register("13600117150", "secret").getString("id");
        vote(voter1, ids[1], 0);
        vote(voter2, ids[1], 1);
        vote(voter2, ids[2], 0);

        // The tag ids are stored before MainActivity is built.
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_find_tv).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Keeps the view of the last FindFragment among the attached fragments.
        View find = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            find = f instanceof FindFragment ? f.getView() : find;
        }
        final ListView latest = find.findViewById(R.id.mylv);
        // Shows the three newest, newest first. Row 2 is ids[1], whose two voters give "2人参加".
        waitForRows(latest, 3);
        assertEquals(Arrays.asList("浏览投票3", "浏览投票2", "浏览投票1"), titles(latest));
        assertEquals("共2个投票选项(2人参加)", row(latest, 2, R.id.vote_num_tv));
        // The change button loads another batch. The wait ends once ids[0]'s title is first.
        find.findViewById(R.id.find_change_tv).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return titles(latest).get(0).equals("浏览投票0");
            }
        });
        // A tap on row 0 (now ids[0]) opens the detail screen with that id as "postId".
        latest.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids[0], detail.getStringExtra("postId"));

        ((GridView) find.findViewById(R.id.mygv)).performItemClick(null, 0, 0);
        // The first grid cell opens the vote area, which is built from the intent it started.
        VoteAreaActivity area = Robolectric.buildActivity(VoteAreaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The tab strip's first child holds one view per tab. Clicking the second tab moves the
        // pager to page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) area.findViewById(R.id.psts)).getChildAt(0);
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) area.findViewById(R.id.viewPager)).getCurrentItem());
        List<String> newest = titles(page(area, 0));
        List<String> hottest = titles(page(area, 1));
        assertEquals(Arrays.asList("浏览投票3", "浏览投票2", "浏览投票1", "浏览投票0"), newest.subList(0, 4));
        // The index is taken before retainAll so that the click hits the row in the full list.
        // After filtering to this test's four votes, the order is ids[1] (2 votes), ids[2] (1
        // vote), then ids[3] and ids[0], both with 0 votes and the newer one first.
        int top = hottest.indexOf("浏览投票1");
        hottest.retainAll(newest.subList(0, 4));
        assertEquals(Arrays.asList("浏览投票1", "浏览投票2", "浏览投票3", "浏览投票0"), hottest);
        page(area, 1).performItemClick(null, top, 0);
        assertEquals(ids[1], shadowOf(area).getNextStartedActivity().getStringExtra("postId"));
    }

    /** The vote list of the vote area's tab, once loaded. */
    private static ListView page(VoteAreaActivity area, int tab) throws InterruptedException {
        // Finds a pager page by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its fragments, then waits for four rows.
        Fragment f = area.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        ListView list = f.getView().findViewById(R.id.lv);
        waitForRows(list, 4);
        return list;
    }

    private static VoteDetailActivity open(String voteId) {
        // Uses an explicit intent carrying only "postId".
        return Robolectric.buildActivity(VoteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("postId", voteId))
                .setup().get();
    }

    /**
     * The options list shows results once its adapter has been replaced by a
     * VotePercentageAdapter.
     */
    private static void waitForResults(final ListView options) throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return options.getAdapter() instanceof VotePercentageAdapter;
            }
        });
    }

    @Test
    public void castVoteShowsResultsAndTheDetailPageLikesCommentsAndReports() throws Exception {
        // The vote has three options, and one other user votes for option 1 before this user opens
        // it.
        String voteId = addVote(TestSupport.register("13600117160", "secret").getString("id"), "养什么宠物",
                "[\"猫\",\"狗\",\"兔\"]");
        vote(TestSupport.register("13600117170", "secret").getString("id"), voteId, 1);
        String me = TestSupport.logIn("13600117180");

        VoteDetailActivity detail = open(voteId);
        final ListView options = detail.findViewById(R.id.vote_lv);
        waitForRows(options, 3);
        assertEquals("兔", row(options, 2, R.id.vote_content));
        // Before voting, the rows show no counts.
        assertEquals("", row(options, 2, R.id.vote_num_tv));
        // Voting for option 2 gives counts of 0, 1 and 1 out of 2 votes, so option 2 reads 50%.
        // Only the chosen row's count uses R.color.vote, and the list is then disabled.
        options.performItemClick(options.getChildAt(2), 2, 2);
        waitForResults(options);
        assertEquals("0票", row(options, 0, R.id.vote_num_tv));
        assertEquals("1票", row(options, 1, R.id.vote_num_tv));
        assertEquals("50%", row(options, 2, R.id.vote_percentage_tv));
        int chosen = detail.getResources().getColor(R.color.vote);
        View mine = options.getAdapter().getView(2, null, options);
        assertEquals(chosen, ((TextView) mine.findViewById(R.id.vote_num_tv)).getCurrentTextColor());
        assertTrue(chosen != ((TextView) options.getAdapter().getView(1, null, options)
                .findViewById(R.id.vote_num_tv)).getCurrentTextColor());
        assertFalse(options.isEnabled());
        // The server agrees: isVoted is "1", and userVoteId is option 2's id.
        JSONObject info = TestSupport.api("vote-info", "postId", voteId, "userId", me).getJSONObject("msg");
        assertEquals("1", info.getString("isVoted"));
        assertEquals(info.getJSONArray("options").getJSONObject(2).getString("id"), info.getString("userVoteId"));

        // Like, comment and report each confirm with a toast. The like count shows "1", and the
        // comment appears as the first row.
        detail.findViewById(R.id.praise_num_tv).performClick();
        waitForToast("点赞成功");
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.praise_num_tv));
        ((EditText) detail.findViewById(R.id.vote_comment_edt)).setText("我家是兔子");
        detail.findViewById(R.id.send_tv).performClick();
        waitForToast("评论成功");
        ListView comments = detail.findViewById(R.id.mylv);
        waitForRows(comments, 1);
        assertEquals("我家是兔子", row(comments, 0, R.id.discuss_title));
        detail.findViewById(R.id.right_btn).performClick();
        ((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.report_tv)).performClick();
        waitForToast("举报成功");
    }

    @Test
    public void votingNeedsLoginAndIsOfferedOnlyOnce() throws Exception {
        String voteId = addVote(TestSupport.register("13600117190", "secret").getString("id"), "早餐吃什么",
                "[\"粥\",\"面\"]");
        VoteDetailActivity detail = open(voteId);
        ListView options = detail.findViewById(R.id.vote_lv);
        waitForRows(options, 2);
        // With no one logged in, a tap on an option opens the login screen, and the server still
        // counts 0 votes.
        options.performItemClick(options.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", TestSupport.api("vote-info", "postId", voteId).getJSONObject("msg").getString("vote_count"));

        String me = TestSupport.logIn("13600117100");
        vote(me, voteId, 1);
        // A second vote by the same user is refused with a message in "msg".
        assertEquals("您已经投过票了", vote(me, voteId, 0).getString("msg"));
        // A fresh screen for an already-voted user shows results at once: 1 of 1 vote is 100% for
        // option 1 and 0% for option 0.
        options = open(voteId).findViewById(R.id.vote_lv);
        waitForResults(options);
        assertFalse(options.isEnabled());
        assertEquals("100%", row(options, 1, R.id.vote_percentage_tv));
        assertEquals("0%", row(options, 0, R.id.vote_percentage_tv));
    }

    /**
     * Assumes a dialog has already been shown, and waits until the latest one is hidden.
     */
    private static void waitForDialogToClose() throws InterruptedException {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void hottestTabStaysHottestWhenRecreatedAndAFailedPullDownEnds() throws Exception {
        String owner = TestSupport.register("13600117200", "secret").getString("id");
        // hot gets three votes from three new users, and the other vote is newer, so each tab has
        // a different first row.
        String hot = addVote(owner, "重建后最热", "[\"是\",\"否\"]");
        addVote(owner, "重建后最新", "[\"是\",\"否\"]");
        for (int i = 1; i <= 3; i++) {
            vote(TestSupport.register("1360011721" + i, "secret").getString("id"), hot, 0);
        }
        // recreate() destroys and rebuilds the activity. The tabs are looked up by pager tag after
        // the rebuild, so the checks cover the restored pages.
        VoteAreaActivity area = Robolectric.buildActivity(VoteAreaActivity.class).setup().recreate().get();
        View[] tabs = new View[2];
        for (int tab = 0; tab < 2; tab++) {
            tabs[tab] = area.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
            waitForRows((ListView) tabs[tab].findViewById(R.id.lv), 2);
        }
        assertEquals("重建后最新", titles((ListView) tabs[0].findViewById(R.id.lv)).get(0));
        assertEquals("重建后最热", titles((ListView) tabs[1].findViewById(R.id.lv)).get(0));

        MySwipeRefreshLayout refresh = tabs[1].findViewById(R.id.refreshLv);
        // A pull-down on the hottest tab while offline must still end its loading state.
        TestSupport.offline();
        TestSupport.pullDown(refresh);
        TestSupport.waitForLoadingToEnd(refresh);
    }

    @Test
    public void resultsOfAVoteWithNoVotesShowZeroPercent() {
        // With a total of zero votes, the single option's row must read 0%.
        RecommendModel model = JSONUtil.jsonToBean("{\"vote_count\":\"0\",\"userVoteId\":\"\","
                + "\"options\":[{\"id\":\"1\",\"option\":\"猫\",\"vote_num\":\"0\"}]}", RecommendModel.class);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new VotePercentageAdapter(RuntimeEnvironment.getApplication(), model));
        assertEquals("0%", row(list, 0, R.id.vote_percentage_tv));
    }

    @Test
    public void refusedLikesOfTheVoteAndOfACommentCloseTheProgressDialog() throws Exception {
        String owner = TestSupport.register("13600117220", "secret").getString("id");
        String voteId = addVote(owner, "喝咖啡还是茶", "[\"咖啡\",\"茶\"]");
        // The owner comments first, so the detail screen has one comment row that can be liked.
        TestSupport.api("add-comment", "userId", owner, "postId", voteId, "comment", "茶");
        TestSupport.logIn("13600117230");
        VoteDetailActivity detail = open(voteId);
        ListView comments = detail.findViewById(R.id.mylv);
        waitForRows(comments, 1);
        // Waits for the loading dialog to close, so the later checks see the dialog opened by each
        // like.
        waitForDialogToClose();
        // the server no longer knows this account and asks for a new login
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(), "999999");

        detail.findViewById(R.id.praise_num_tv).performClick();
        waitForToast("请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is cleared so that the second wait needs a new toast from the comment's like.
        ShadowToast.reset();
        comments.getChildAt(0).findViewById(R.id.lock_num_tv).performClick();
        waitForToast("请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVoteScreenKeepsItsVoteWhenAnEarlierVoteScreenCloses() throws Exception {
        String owner = TestSupport.register("13600117240", "secret").getString("id");
        String first = addVote(owner, "先开的投票", "[\"甲\",\"乙\"]");
        String second = addVote(owner, "后开的投票", "[\"甲\",\"乙\"]");
        TestSupport.logIn("13600117250");
        // The earlier screen is opened first and then destroyed while the later one stays. The
        // later screen must still report its own vote.
        ActivityController<VoteDetailActivity> earlier = Robolectric.buildActivity(VoteDetailActivity.class,
                new Intent().putExtra("postId", first)).setup();
        VoteDetailActivity later = open(second);
        waitForRows((ListView) later.findViewById(R.id.vote_lv), 2);
        earlier.pause().stop().destroy();

        later.findViewById(R.id.right_btn).performClick();
        ((View) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.report_tv)).performClick();
        waitForToast("举报成功");
    }

    @Test
    public void voteDetailWithoutNetworkEndsItsPullDownAndIgnoresTapsBeforeItLoads() throws Exception {
        String voteId = addVote(TestSupport.register("13600117260", "secret").getString("id"), "没网时",
                "[\"等\",\"走\"]");
        TestSupport.logIn("13600117270");
        VoteDetailActivity detail = open(voteId);
        waitForRows((ListView) detail.findViewById(R.id.vote_lv), 2);
        waitForDialogToClose();
        // Once offline, a pull-down on the loaded screen must end its loading state.
        TestSupport.offline();
        MySwipeRefreshLayout refresh = detail.findViewById(R.id.swf);
        TestSupport.pullDown(refresh);
        TestSupport.waitForLoadingToEnd(refresh);

        // This screen is opened offline and never loads. Taps on like, avatar, source and send
        // must start nothing.
        VoteDetailActivity unloaded = open(voteId);
        waitForDialogToClose();
        ((EditText) unloaded.findViewById(R.id.vote_comment_edt)).setText("先说一句");
        for (int id : new int[] {R.id.praise_num_tv, R.id.user_avater_img, R.id.from_ll, R.id.send_tv}) {
            unloaded.findViewById(id).performClick();
        }
        assertEquals(null, shadowOf(unloaded).getNextStartedActivity());
    }

    @Test
    public void submittingAVoteAgainAfterARefusalUploadsItsPictureOnce() throws Exception {
        // The picture uploads on the first submit, while the vote itself is refused.
        TestSupport.logIn("13600117280");
        // the server no longer knows this account: the picture uploads, the vote is refused
        UserSp.getInstance().setUserId(RuntimeEnvironment.getApplication(), "999999");
        Activity push = Robolectric.buildActivity(PushPostVoteActivity.class,
                new Intent().putExtra("circleId", "6")).setup().get();
        ((EditText) push.findViewById(R.id.main_title_edt)).setText("再交一次");
        ((GridView) push.findViewById(R.id.mygv)).performItemClick(null, 0, 0);
        File picture = new File(Environment.getExternalStorageDirectory(), "again.jpg");
        Files.write(picture.toPath(), new byte[] {4, 5, 6});
        shadowOf(push).receiveResult(shadowOf(push).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        ListView options = push.findViewById(R.id.mylv);
        for (int i = 0; i < 2; i++) {
            EditText edit = options.getChildAt(i).findViewById(R.id.select_edt);
            edit.requestFocus();
            edit.setText("选项" + i);
        }
        View submit = push.findViewById(R.id.titlebar_btn_right_second);
        submit.performClick();
        waitForToast("请重新登录");
        // After the refusal, the dialog is closed and the same form stays open for a second try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After logging in again, a second submit succeeds. The vote in circle 6 keeps exactly one
        // picture entry.
        TestSupport.logIn("13600117290");
        submit.performClick();
        waitForToast("发帖成功");
        JSONObject vote = TestSupport.api("vote-list", "groupId", "6").getJSONArray("msg").getJSONObject(0);
        assertEquals("再交一次", vote.getString("content"));
        assertEquals(1, new JSONArray(vote.getString("pic_list")).length());
    }
}
