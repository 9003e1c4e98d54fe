/*
 * Robolectric tests for the reward features: daily check-in, make-up cards, tasks, the mall,
 * exchange records, delivery, reading and the discover grid. Each test logs in its own mobile
 * number, and doNewUserTasks adds the balance and grade that several tests need. Screens are built
 * from intents with open(). started() takes the next started intent and checks its target class,
 * so a test can either follow a click or just inspect the extras. dialog() and clipboard() read
 * the latest CustomDialog and the copied text. Balances are checked both on screen and against the
 * server.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.view.dialog.CustomDialog;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.fragment.FindFragment;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static com.garrolia.mgcommunity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() throws InterruptedException {
        // Runs after every test so background requests do not leak into the next one.
        TestSupport.settle();
    }

    /** The new-user tasks (avatar, interest tags): 40 她币 and 20 积分, enough for the second grade. */
    private static void doNewUserTasks(String id) throws Exception {
        // Two profile updates complete the avatar and interest tasks; later tests rely on the
        // balance and grade these earn.
        TestSupport.api("user-update", "userId", id, "attribute", "img", "content", "avatar/1.jpg");
        TestSupport.api("user-update", "userId", id, "attribute", "interest", "content", "1,2");
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitText(final Activity activity, final int id, final String part) throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Matches by substring, since labels may hold counts around the awaited text.
                return text(activity, id).contains(part);
            }
        });
    }

    private static ListView waitRows(Activity activity, int id, final int count) throws Exception {
        final ListView lv = activity.findViewById(id);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits for an exact row count, not just for any rows.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
            }
        });
        return lv;
    }

    private static View row(ListView lv, int position) {
        // Builds a new view from the adapter rather than the one on screen; clicks on it still
        // reach the adapter's listeners.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static View dialog() {
        // The latest dialog must be a CustomDialog, otherwise the cast throws.
        return ((CustomDialog) ShadowDialog.getLatestDialog()).getDialogView();
    }

    private static String clipboard() {
        // Text of the first item of the current clip.
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Consumes the intent, so a second call sees the next started screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MainActivity home() {
        // Stored before MainActivity is built.
        UserSp.getInstance().setTagId(app(), "1,2,3");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void checkInFromTheHomePopupOnceThenOnTheSignInPage() throws Exception {
        TestSupport.logIn("13300140001");
        MainActivity main = home();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Moves the main looper's clock forward 100 ms on each poll so delayed posts that
                // show the popup get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("签到领 5 她币", text(popup.getContentView(), R.id.get_money));
        popup.getContentView().findViewById(R.id.cancle_img).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup clears the stored flag, so it is not shown again.
        assertFalse(UserSp.getInstance().getIsNeedPop(main));

        main.findViewById(R.id.main_my_tv).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.user_sign_in).performClick();
        // The Me tab's sign-in entry starts SignInActivity, which is built from that intent.
        SignInActivity page = open(started(main, SignInActivity.class), SignInActivity.class);
        waitText(page, R.id.get_money, "签到领");
        page.findViewById(R.id.get_money).performClick();
        waitText(page, R.id.get_money, "已签到");
        TestSupport.settle();
        assertEquals("1", text(page, R.id.my_sign_in_today));
        // After one check-in the balance is 10.
        assertEquals("10", text(page, R.id.my_money_tv));

        JSONObject again = TestSupport.api("user-checkin", "uid", UserSp.getInstance().getUserId(page));
        // A second check-in on the same day is refused with status 0.
        assertEquals(0, again.getInt("status"));
        assertEquals("今天已经签到过了", again.getString("msg"));
    }

    @Test
    public void makeUpCardComesWithTheSecondGradeAndAddsADayAfterTodaysCheckIn() throws Exception {
        String id = TestSupport.logIn("13300140002");
        Intent intent = new Intent(app(), SignInActivity.class);
        SignInActivity page = open(intent, SignInActivity.class);
        waitText(page, R.id.get_money, "签到领");
        page.findViewById(R.id.repair_sign).performClick();
        // Before the new-user tasks the user has no make-up card.
        assertEquals("您暂时没有补签卡", text(dialog(), R.id.tv_dialog_title));

        doNewUserTasks(id);
        // A fresh page is opened so it reads the grade earned by the tasks.
        page = open(intent, SignInActivity.class);
        waitText(page, R.id.get_money, "签到领");
        // sign_num shows one card.
        assertEquals("1", text(page, R.id.sign_num));
        page.findViewById(R.id.repair_sign).performClick();
        assertEquals("使用1张补签卡", text(dialog(), R.id.tv_dialog_title));
        dialog().findViewById(R.id.btn_right).performClick();
        // A card cannot be used before today's check-in.
        assertEquals("您今天还没有签到喔~", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.get_money).performClick();
        waitText(page, R.id.get_money, "已签到");
        TestSupport.settle();
        page.findViewById(R.id.repair_sign).performClick();
        dialog().findViewById(R.id.btn_right).performClick();
        // After today's check-in, using the card adds one day: the count goes from 1 to 2.
        waitText(page, R.id.my_sign_in_today, "2");
        TestSupport.settle();
        assertEquals("55", text(page, R.id.my_money_tv));
        // With no cards left the card count is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.sign_num).getVisibility());
    }

    @Test
    public void tasksShowRewardsAndWhetherEachIsDone() throws Exception {
        String id = TestSupport.logIn("13300140003");
        TestSupport.api("user-update", "userId", id, "attribute", "img", "content", "avatar/1.jpg");
        TodayTaskActivity page = open(new Intent(app(), TodayTaskActivity.class), TodayTaskActivity.class);
        // Only the avatar task is done here, so row 0 is claimed and row 1 is not.
        ListView lv = waitRows(page, R.id.mylv, 2);
        assertEquals("上传头像", text(row(lv, 0), R.id.task_name));
        assertEquals("20她币 10积分", text(row(lv, 0), R.id.task_money));
        assertEquals("已领取", text(row(lv, 0), R.id.task_get));
        assertEquals("未领取", text(row(lv, 1), R.id.task_get));

        // The today tab swaps the same list to the daily tasks.
        page.findViewById(R.id.today_task).performClick();
        assertEquals("每日签到", text(row(lv, 0), R.id.task_name));
        assertEquals("未领取", text(row(lv, 0), R.id.task_get));
    }

    @Test
    public void mallExchangesAnAffordableItemForACodeAndShowsTheRules() throws Exception {
        String id = TestSupport.logIn("13300140004");
        doNewUserTasks(id);
        // Balance 50 = 40 from the new-user tasks + 10 for the check-in (the first test shows 10
        // after one check-in).
        TestSupport.api("user-checkin", "uid", id);
        final MallActivity mall = open(new Intent(app(), MallActivity.class), MallActivity.class);
        ListView lv = waitRows(mall, R.id.mylv, 3);
        assertEquals("50", text(mall, R.id.mall_money));

        // An affordable item's button uses the main color; after spending 30 the balance is 50 -
        // 30 = 20, below that price, so the button turns gray.
        assertEquals(app().getResources().getColor(R.color.main_color), ((TextView) row(lv, 0).findViewById(R.id.task_get)).getCurrentTextColor());
        row(lv, 0).findViewById(R.id.task_get).performClick();
        assertEquals("使用30她币兑换\n母婴店10元代金券", text(dialog(), R.id.tv_dialog_content));
        dialog().findViewById(R.id.btn_right).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return text(dialog(), R.id.tv_dialog_title).equals("兑换成功");
            }
        });
        // The code is taken from the first line of the dialog text, dropping its first three
        // characters.
        String code = text(dialog(), R.id.tv_dialog_content).split("\n")[0].substring(3);
        assertTrue(code.startsWith("MG"));
        assertEquals("20", text(mall, R.id.mall_money));
        assertEquals(app().getResources().getColor(R.color.gray), ((TextView) row(lv, 0).findViewById(R.id.task_get)).getCurrentTextColor());
        dialog().findViewById(R.id.btn_right).performClick();
        // Confirming the success dialog copies the code and opens the cooperative page.
        assertEquals(code, clipboard());
        assertTrue(started(mall, WebViewActivity.class).getStringExtra("url").startsWith(MyApi.cooperative + "?"));

        row(lv, 1).findViewById(R.id.task_get).performClick();
        // With 20 left, the second item cannot be bought.
        assertEquals("您的她币不足喔~", ShadowToast.getTextOfLatestToast());

        mall.findViewById(R.id.titlebar_btn_right_second).performClick();
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(mall).peekNextStartedActivity() != null;
            }
        });
        Intent rules = started(mall, WebViewUtilActivity.class);
        assertEquals("兑换规则", rules.getStringExtra("title"));
        assertEquals(MyApi.IP + "app/shop-rule", rules.getStringExtra("url"));
    }

    @Test
    public void makeUpCardBeforeTheInfoAndRightAfterTheCheckIn() throws Exception {
        final String id = TestSupport.logIn("13300140007");
        doNewUserTasks(id);
        Intent intent = new Intent(app(), SignInActivity.class);
        TestSupport.offline();
        // A card tap while offline, before the page's info has loaded, must not crash.
        open(intent, SignInActivity.class).findViewById(R.id.repair_sign).performClick();
        TestSupport.online();

        SignInActivity page = open(intent, SignInActivity.class);
        waitText(page, R.id.get_money, "签到领");
        page.findViewById(R.id.get_money).performClick();
        // Polls the server up to 500 times, 10 ms apart (about 5 s), until the check-in is
        // recorded.
        for (int i = 0; i < 500 && TestSupport.api("user-checkin-info", "userId", id).getJSONObject("msg").getInt("isCheckin") == 0; i++) {
            Thread.sleep(10);
        }
        // Offline while the label changes, so the page's follow-up refresh fails; the card must
        // still add a day once back online.
        TestSupport.offline();
        waitText(page, R.id.get_money, "已签到");
        TestSupport.online();
        page.findViewById(R.id.repair_sign).performClick();
        dialog().findViewById(R.id.btn_right).performClick();
        waitText(page, R.id.my_sign_in_today, "2");
    }

    @Test
    public void aRefusedExchangeOnTheItemPageEndsItsProgress() throws Exception {
        String id = TestSupport.logIn("13300140008");
        doNewUserTasks(id);
        MallActivity mall = open(new Intent(app(), MallActivity.class), MallActivity.class);
        ListView lv = waitRows(mall, R.id.mylv, 3);
        lv.performItemClick(row(lv, 0), 0, 0);
        WebViewActivity item = open(started(mall, WebViewActivity.class), WebViewActivity.class);
        // Spending 30 of the 40 through the API leaves 10, so the item page's own exchange is
        // refused.
        TestSupport.api("exchange-goods", "userId", id, "goodsId", "1");
        item.findViewById(R.id.web_record).performClick();
        TestSupport.waitForToast("您的她币不足喔~");
        // The refused exchange must also close its progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mallAndReadingStopLoadingWhenOffline() throws Exception {
        TestSupport.logIn("13300140009");
        MallActivity mall = open(new Intent(app(), MallActivity.class), MallActivity.class);
        waitRows(mall, R.id.mylv, 3);
        ReadActivity read = open(new Intent(app(), ReadActivity.class), ReadActivity.class);
        waitRows(read, R.id.lv, 3);
        TestSupport.offline();
        MySwipeRefreshLayout layout = mall.findViewById(R.id.swf);
        TestSupport.pullDown(layout);
        TestSupport.waitForLoadingToEnd(layout);
        layout = read.findViewById(R.id.refreshLv);
        // Pulling up starts a load-more on the reading list, which must end even though the
        // request fails.
        TestSupport.pullUp(layout);
        assertTrue(TestSupport.loadingMore(layout));
        TestSupport.waitForLoadingToEnd(layout);
    }

    /** A user who has exchanged goods 1, on the exchange records screen. */
    private static ExchangeRecordActivity records(String mobile) throws Exception {
        String id = TestSupport.logIn(mobile);
        doNewUserTasks(id);
        // Exchanging goods 1 through the API gives the records screen exactly one row.
        TestSupport.api("exchange-goods", "userId", id, "goodsId", "1");
        return open(new Intent(app(), ExchangeRecordActivity.class), ExchangeRecordActivity.class);
    }

    @Test
    public void recordsListTheExchangeAndCopyItsCode() throws Exception {
        ExchangeRecordActivity page = records("13300140005");
        View row = row(waitRows(page, R.id.lv, 1), 0);
        // The expected code comes from the server's order list, not from the screen.
        String code = TestSupport.api("orders-list", "userId", UserSp.getInstance().getUserId(page))
                .getJSONArray("msg").getJSONObject(0).getString("bonus_sn");
        assertEquals("母婴店10元代金券", text(row, R.id.record_title));
        assertEquals("兑换码: " + code, text(row, R.id.record_code));
        assertEquals("消耗她币： 30 ", text(row, R.id.record_money));

        row.findViewById(R.id.copy_record_code).performClick();
        assertEquals(code, clipboard());
        Intent web = started(page, WebViewActivity.class);
        // The page opened after copying carries the goods image URL, URL-encoded, in its query.
        assertTrue(web.getStringExtra("url").contains("url=" + URLEncoder.encode(MyApi.IMGBASEPASH + "goods1.png", "utf-8")));
    }

    @Test
    public void deliveryShowsTheOrdersSteps() throws Exception {
        ExchangeRecordActivity page = records("13300140006");
        row(waitRows(page, R.id.lv, 1), 0).findViewById(R.id.record_msg).performClick();
        LogisticsActivity logistics = open(started(page, LogisticsActivity.class), LogisticsActivity.class);
        ListView lv = waitRows(logistics, R.id.logistics_lv, 1);
        // A new order has a single delivery step.
        assertEquals("订单已提交，等待发货", text(row(lv, 0), R.id.logistics_context_tv));
    }

    @Test
    public void readingOpensTheArticleAndRecordsTheClick() throws Exception {
        TestSupport.server();
        ReadActivity page = open(new Intent(app(), ReadActivity.class), ReadActivity.class);
        ListView lv = waitRows(page, R.id.lv, 3);
        assertEquals("孕早期的十个小知识", text(row(lv, 0), R.id.topic_title));
        // The add-clicks call itself counts a click: it returns c, the tap records c+1, and the
        // second call returns c+2.
        int clicks = TestSupport.api("add-clicks", "type", "3").getInt("msg");

        lv.performItemClick(row(lv, 0), 0, 0);
        Intent web = started(page, WebViewUtilActivity.class);
        assertEquals("孕早期的十个小知识", web.getStringExtra("title"));
        assertEquals(MyApi.IMGBASEPASH + "article1.png", web.getStringExtra("url"));
        TestSupport.settle();
        assertEquals(clicks + 2, TestSupport.api("add-clicks", "type", "3").getInt("msg"));
    }

    @Test
    public void discoverOpensTheFunTests() throws Exception {
        TestSupport.server();
        MainActivity main = home();
        main.findViewById(R.id.main_find_tv).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        View find = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the FindFragment, whose grid cell at position 2 opens the fun
            // tests.
            find = f instanceof FindFragment ? f.getView() : find;
        }
        ((GridView) find.findViewById(R.id.mygv)).performItemClick(null, 2, 2);
        InterestTestActivity tests = open(started(main, InterestTestActivity.class), InterestTestActivity.class);
        ListView lv = waitRows(tests, R.id.lv, 2);
        assertEquals("测测你是哪种妈妈", text(row(lv, 0), R.id.test_title));
    }
}
