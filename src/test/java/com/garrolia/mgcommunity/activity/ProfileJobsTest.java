/*
 * Robolectric tests for the Me tab and the screens reached from it. They check what each screen
 * shows and, through server(), what the backend kept. Each test logs in its own mobile number so
 * users never share server state. meTab() sets the shared fields main, tab and userId, and the
 * other helpers read them. From there, opened() takes the intent the last click started and builds
 * that screen from it. back() waits for a screen to finish and delivers its result to the screen
 * that launched it, which is how edits travel back to UserDataActivity.
 */
package com.garrolia.mgcommunity.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.longzhiye.lib.activity.webview.WebViewUtilActivity;
import com.android.longzhiye.lib.pulltorefreshview.MySwipeRefreshLayout;
import com.android.longzhiye.lib.view.MyGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.api.MyApi;
import com.garrolia.mgcommunity.fragment.MyFragment;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.view.FlowTagLayout;
import com.garrolia.mgcommunity.wheel.timepicker.TimePickerDialog;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.garrolia.mgcommunity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Kept so tests can drive MainActivity's lifecycle later, for example pause/resume to force a
     * reload or destroy while requests are pending; only meTab assigns it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the MyFragment shown on the Me tab; stays null until meTab has run.
     */
    private View tab;
    /**
     * Id of the user meTab logged in; server() and the post helpers use it.
     */
    private String userId;

    @After
    public void settle() throws InterruptedException {
        // Runs after every test so background work from one test finishes before the next one
        // starts.
        TestSupport.settle();
    }

    /** Logs a new user in the way LoginActivity stores one, starts the app, waits for the unread counts and opens the Me tab. */
    private MainActivity meTab(String mobile, String... update) throws Exception {
        // logIn returns the new user's id, which every later API call in the test needs.
        userId = TestSupport.logIn(mobile);
        // update holds attribute/content pairs, so i advances by two; for example ("img", avatar,
        // "background_image", "dress1.png") sends two user-update calls. An odd number of
        // arguments would index past the end on update[i + 1].
        for (int i = 0; i < update.length; i += 2) {
            TestSupport.api("user-update", "userId", userId, "attribute", update[i], "content", update[i + 1]);
        }
        // Stored before the activity is built so the value is already in place when MainActivity
        // is created.
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Blocks until the stored system-message count is no longer "0", which shows the unread
        // counts have arrived; the test that checks the message dot relies on this.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return !UserSp.getInstance().getSystemnum(main.get()).equals("0");
            }
        });
        main.get().findViewById(R.id.main_my_tv).performClick();
        // Runs the tab switch now so the fragment's view exists before the loop searches for it.
        main.get().getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            // Any fragment that is not a MyFragment leaves tab unchanged, so the loop ends holding
            // the view of the last MyFragment found.
            tab = fragment instanceof MyFragment ? fragment.getView() : tab;
        }
        // The publish count appears only after the tab's profile data has loaded, so waiting on it
        // keeps tests from reading half-filled views.
        waitForText(tab, R.id.my_publish_tv, "我发表的(0)");
        return main.get();
    }

    private JSONObject server() throws Exception {
        // The profile sits under "msg" in the get-user-info reply; tests compare these fields with
        // the screen.
        return TestSupport.api("get-user-info", "userId", userId).getJSONObject("msg");
    }

    /** The screen the last click started, as the system would create it. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; two tapRow calls in a row receive successive intents.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the screen with the same intent gives it the extras, such as postId, that the
        // launching code put there.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a screen to finish and hands its result to the screen that started it. */
    private static void back(Activity from, final Activity screen) throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // A screen finishing is the only sign that it has set its result.
                return screen.isFinishing();
            }
        });
        // Delivers the finished screen's result code and data to from's onActivityResult, as the
        // system would.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return text(root, id).equals(text);
            }
        });
    }

    /** What a picture view was last asked to show. */
    private static String image(View root, int id) {
        // Tests check that an image URL appears as a substring of this string; a view with no
        // controller yields "null".
        return String.valueOf(((SimpleDraweeView) root.findViewById(id)).getController());
    }

    private static void waitForToast() throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Any toast satisfies this, so callers that expect a new one must call
                // ShadowToast.reset() first.
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    /** A post ("add-post") or vote ("add-vote") by owner in circle 2; returns its id. */
    private static String post(String kind, String owner, String content) throws Exception {
        // The same parameter set serves both kinds of post; the reply's "msg" field is the new
        // post's id.
        return TestSupport.api(kind, "userId", owner, "groupId", "2", "content", content, "picList", "",
                "topicId", "", "optionList", "[\"是\",\"否\"]").getString("msg");
    }

    /** Waits until the list's row at position shows text in view id. */
    private static void waitForRow(final ListView list, final int position, final int id, final String text)
            throws Exception {
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Checks that an adapter exists and has enough rows before asking for the row's
                // view, so getView is never called past the end.
                return list.getAdapter() != null && list.getAdapter().getCount() > position
                        && text(list.getAdapter().getView(position, null, list), id).equals(text);
            }
        });
    }

    /** The post id that a tap on the list's row at position opens in a screen of the given type. */
    private static String tapRow(Activity screen, ListView list, int position, Class<? extends Activity> type) {
        // The view argument is null and the position also serves as the row id.
        list.performItemClick(null, position, position);
        return opened(screen, type).getIntent().getStringExtra("postId");
    }

    private UserDataActivity userData(MainActivity me) {
        // The profile row on MainActivity opens the user-data screen that most profile tests start
        // from.
        me.findViewById(R.id.userData_ll).performClick();
        return opened(me, UserDataActivity.class);
    }

    @Test
    public void meTabShowsNameAvatarBackgroundGradeAndCounts() throws Exception {
        // The avatar is uploaded first so its stored path comes from the server and can be set on
        // the user.
        String avatar = TestSupport.api("upload-img", "type", "avatar", "imgFile", "iVBORw0KGgo=").getString("msg");
        MainActivity me = meTab("13500120001", "img", avatar, "background_image", "dress1.png");
        assertEquals(UserSp.getInstance().getUserName(me), text(tab, R.id.user_name_tv));
        assertEquals("等级:新手上路", text(tab, R.id.user_grade_tv));
        assertEquals("我回复的(0)", text(tab, R.id.my_reply_tv));
        assertEquals("我的圈子(0)", text(tab, R.id.my_circle_tv));
        assertTrue(image(tab, R.id.myimg).contains(MyApi.IMGBASEPASH + avatar));
        assertTrue(image(tab, R.id.my_bg).contains(MyApi.IMGBASEPASH + "dress1.png"));
        // The dot shows because meTab waited until the unread count was not "0".
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_msg_point).getVisibility());
    }

    @Test
    public void newUsernameShowsInProfileAndOnTheMeTab() throws Exception {
        MainActivity me = meTab("13500120002");
        UserDataActivity data = userData(me);
        data.findViewById(R.id.user_name_ll).performClick();
        UpdateUserNameActivity edit = opened(data, UpdateUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.update_username_edt)).setText("小雨点");
        edit.findViewById(R.id.titlebar_btn_right_second).performClick();
        back(data, edit);
        assertEquals("小雨点", text(data, R.id.user_name_tv));
        assertEquals("小雨点", server().getString("username"));

        // Pausing and resuming makes the tab reload the profile; the new name arrives
        // asynchronously, hence the wait.
        main.pause().resume();
        waitForText(tab, R.id.user_name_tv, "小雨点");
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        final UserDataActivity data = userData(meTab("13500120003"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a row into the media store and reading back its DATA column gives the file
        // path that the image picker will list.
        Uri picture = data.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor saved = data.getContentResolver().query(picture, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        saved.moveToFirst();
        File file = new File(saved.getString(0));
        saved.close();
        // The file must exist on disk with some content before the picker can use it.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        data.findViewById(R.id.user_avater_ll).performClick();
        ImageSelectorActivity picker = opened(data, ImageSelectorActivity.class);
        GridView grid = picker.findViewById(R.id.imageselector_grid);
        // Selects the first cell in the picker grid, then submits.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.imageselector_submit).performClick();
        back(data, picker);
        // Waits until the shown image points under "avatar/", which means the upload has finished.
        // The path is then compared with the one the server stored.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return image(data.getWindow().getDecorView(), R.id.myimg).contains(MyApi.IMGBASEPASH + "avatar/");
            }
        });
        assertTrue(image(data.getWindow().getDecorView(), R.id.myimg).contains(MyApi.IMGBASEPASH + server().getString("img")));
    }

    @Test
    public void birthdayFromTheTimePickerShowsAndIsKept() throws Exception {
        UserDataActivity data = userData(meTab("13500120004"));
        data.findViewById(R.id.user_birthday_ll).performClick();
        data.getSupportFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) data.getSupportFragmentManager().findFragmentByTag("all");
        View year = picker.getView().findViewById(R.id.year);
        // Estimated height of one wheel row: 12 sp times the scaled density times 2.2. At
        // scaledDensity 1 that is 26.4 px, so the drag below covers 132 px, or five rows.
        float item = 12 * data.getResources().getDisplayMetrics().scaledDensity * 2.2f;
        // DOWN, MOVE and UP events drag the year wheel by five rows; the expected result is the
        // current year minus five.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5 * item, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5 * item, 0));
        picker.getView().findViewById(R.id.sure_tv).performClick();

        Calendar c = Calendar.getInstance();
        // Calendar months start at zero, hence the +1; month and day are zero-padded to two digits
        // to match the label.
        String date = String.format("%d-%02d-%02d", c.get(Calendar.YEAR) - 5, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        waitForText(data.getWindow().getDecorView(), R.id.user_birthday_tv, date);
        JSONObject user = server();
        // The server keeps year, month and day in separate fields, so they are joined in the same
        // format before comparing.
        assertEquals(date, String.format("%s-%02d-%02d", user.getString("birth_year"),
                user.getInt("birth_month"), user.getInt("birth_day")));
    }

    @Test
    public void chosenCityShowsAndIsKept() throws Exception {
        UserDataActivity data = userData(meTab("13500120005"));
        data.findViewById(R.id.user_area_ll).performClick();
        CityListActivity cities = opened(data, CityListActivity.class);
        ListView list = cities.findViewById(R.id.city_lv);
        // Passes the real row view for position 2, not null, along with the position.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        back(data, cities);
        // The expected city is read from the adapter rather than written into the test.
        String city = (String) list.getAdapter().getItem(2);
        assertEquals(city, text(data, R.id.user_area_tv));
        assertEquals(city, server().getString("city"));
    }

    @Test
    public void lifeStateShowsAndIsKept() throws Exception {
        UserDataActivity data = userData(meTab("13500120006"));
        data.findViewById(R.id.user_marriage_ll).performClick();
        MyMarriageStateActivity state = opened(data, MyMarriageStateActivity.class);
        state.findViewById(R.id.prepared_pregnancy_img).performClick();
        state.findViewById(R.id.next).performClick();
        back(data, state);
        assertEquals("备孕中", text(data, R.id.user_marriage_tv));
        // The server stores the chosen state as the code "101", while the screen shows its label.
        assertEquals("101", server().getString("marital_status"));
    }

    @Test
    public void chosenInterestTopicsAreKeptAndShown() throws Exception {
        // The user starts with interest tag "1" already saved.
        UserDataActivity data = userData(meTab("13500120007", "interest", "1"));
        data.findViewById(R.id.userdata_topic_ll).performClick();
        MyInterestTopicActivity topics = opened(data, MyInterestTopicActivity.class);
        // The expected result implies that position p holds tag p+1 and that a tap toggles it.
        // Tapping 0 clears the preset tag 1, and tapping 1, 3 and 4 adds tags 2, 4 and 5.
        tap(topics, 0, 1, 3, 4);
        topics.findViewById(R.id.save).performClick();
        back(data, topics);
        assertEquals("孕期,美食,护肤", text(data, R.id.user_interest_tv));
        JSONArray interest = server().getJSONArray("interest");
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < interest.length(); i++) {
            kept.append(interest.getJSONObject(i).getString("tagid")).append(' ');
        }
        // Each id is followed by a space, hence the trailing space.
        assertEquals("2 4 5 ", kept.toString());
    }

    /** Waits for the tags to load and taps the ones at the given positions. */
    private static void tap(Activity topics, int... positions) throws Exception {
        final FlowTagLayout tags = topics.findViewById(R.id.flowll);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                // Tags are added as children only once they have loaded, so tapping before that
                // would find no views.
                return tags.getChildCount() > 0;
            }
        });
        for (int position : positions) {
            tags.getChildAt(position).findViewById(R.id.item_tag_tv).performClick();
        }
    }

    @Test
    public void chosenBackgroundBecomesTheUsersBackground() throws Exception {
        UserDataActivity data = userData(meTab("13500120008"));
        data.findViewById(R.id.userdata_bg_ll).performClick();
        MyBackgroundActivity backgrounds = opened(data, MyBackgroundActivity.class);
        final MyGridView grid = backgrounds.findViewById(R.id.mygv);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter() != null;
            }
        });
        // Three backgrounds are offered; the second cell's image opens the zoom screen, and its
        // "set" action stores dress2.png.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.bg_img).performClick();
        ZoomImageActivity zoom = opened(backgrounds, ZoomImageActivity.class);
        zoom.findViewById(R.id.setBg_tv).performClick();
        waitForToast();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Setting the background also closes the zoom screen.
        assertTrue(zoom.isFinishing());
        assertEquals("dress2.png", server().getString("background_image"));
    }

    @Test
    public void notificationSwitchesFlipAndAreKept() throws Exception {
        MainActivity me = meTab("13500120009");
        me.findViewById(R.id.setting_img).performClick();
        MySettingActivity settings = opened(me, MySettingActivity.class);
        settings.findViewById(R.id.post_switch).performClick();
        // Lets the switch's request finish before the server is read.
        TestSupport.settle();
        assertEquals("0", server().getString("post_reply"));
        settings.findViewById(R.id.comment_reply).performClick();
        TestSupport.settle();
        // After the second switch both post_like and post_reply read "0".
        assertEquals("0", server().getString("post_like"));
        assertEquals("0", server().getString("post_reply"));

        settings.findViewById(R.id.new_msg_tip_ll).performClick();
        assertEquals("新消息提醒", text(opened(settings, MessageTipActivity.class), R.id.titlebar_title));
    }

    @Test
    public void aboutRecommendAndGradeOpenTheirPages() throws Exception {
        final MainActivity me = meTab("13500120010");
        // rows, titles and urls are parallel arrays: entry i of each belongs to the same page.
        int[] rows = {R.id.my_about_ll, R.id.my_recommend_ll, R.id.user_grade_tv};
        String[] titles = {"关于她们说", "推荐姐妹下载她们说", "积分规则"};
        String[] urls = {MyApi.IP + "app/about", MyApi.IP + "app/suggest", MyApi.integralrule};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // The page starts asynchronously. peekNextStartedActivity does not consume the intent,
            // so opened() can still take it.
            TestSupport.waitUntil(new TestSupport.Condition() {
                @Override
                public boolean holds() {
                    return shadowOf(me).peekNextStartedActivity() != null;
                }
            });
            WebViewUtilActivity page = opened(me, WebViewUtilActivity.class);
            assertEquals(titles[i], text(page, R.id.titlebar_title));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void usernameMistakesShowTheirMessages() throws Exception {
        // A second user is registered only to obtain a username that is already taken.
        String taken = TestSupport.register("13500120011", "secret").getString("username");
        UserDataActivity data = userData(meTab("13500120012"));
        data.findViewById(R.id.user_name_ll).performClick();
        UpdateUserNameActivity edit = opened(data, UpdateUserNameActivity.class);
        EditText name = edit.findViewById(R.id.update_username_edt);
        // Three cases in turn: an empty name, an eleven-character name over the ten-character
        // limit, and the taken name; each must show its own toast.
        String[] typed = {"", "一二三四五六七八九十十一", taken};
        String[] shown = {"用户名不能为空", "不能超过十个字哦~", "昵称已存在"};
        for (int i = 0; i < typed.length; i++) {
            name.setText(typed[i]);
            // Cleared before each click so waitForToast sees only this attempt's toast.
            ShadowToast.reset();
            edit.findViewById(R.id.titlebar_btn_right_second).performClick();
            waitForToast();
            assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected names reached the profile screen.
        assertEquals(UserSp.getInstance().getUserName(edit), text(data, R.id.user_name_tv));
    }

    @Test
    public void noInterestTopicIsRefusedAndAnUnchosenLifeStateShowsUnset() throws Exception {
        // Preset interest "2" is the tag at position 1, so tapping it leaves nothing selected;
        // saving is refused and the server keeps "2".
        UserDataActivity data = userData(meTab("13500120013", "interest", "2"));
        data.findViewById(R.id.userdata_topic_ll).performClick();
        MyInterestTopicActivity topics = opened(data, MyInterestTopicActivity.class);
        tap(topics, 1);
        topics.findViewById(R.id.save).performClick();
        assertEquals("请至少选择一个感兴趣的话题", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server().getJSONArray("interest").getJSONObject(0).getString("tagid"));

        data.findViewById(R.id.user_marriage_ll).performClick();
        MyMarriageStateActivity state = opened(data, MyMarriageStateActivity.class);
        // Pressing next without choosing a state comes back as unset.
        state.findViewById(R.id.next).performClick();
        back(data, state);
        assertEquals("未设置", text(data, R.id.user_marriage_tv));
    }

    @Test
    public void anAvatarOpensTheUsersHomepageWithTheirPostsAndVotes() throws Exception {
        JSONObject author = TestSupport.register("13500127100", "secret");
        String postId = post("add-post", author.getString("id"), "分享一道辅食");
        String voteId = post("add-vote", author.getString("id"), "哪款推车好");
        // The detail screen is started directly with the post id extra, not through a list.
        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class,
                new Intent().putExtra("postId", postId)).setup().get();
        // The avatar only becomes clickable to useful effect once the author's data has loaded.
        waitForText(detail.getWindow().getDecorView(), R.id.userName_tv, author.getString("username"));
        detail.findViewById(R.id.user_avater_img).performClick();
        MyMainActivity home = opened(detail, MyMainActivity.class);
        ListView list = home.findViewById(R.id.mylv);
        waitForRow(list, 0, R.id.discuss_title, "分享一道辅食");
        assertEquals(author.getString("username"), text(home, R.id.user_name_tv));
        assertEquals("等级:新手上路", text(home, R.id.user_grade_tv));
        // A count of one shows the vote is kept out of the posts list.
        assertEquals(1, list.getAdapter().getCount());
        View more = home.findViewById(R.id.titlebar_btn_right_first);
        // The more button sits flush with the right edge of its parent.
        assertEquals(((View) more.getParent()).getWidth(), more.getRight());
        home.findViewById(R.id.share_img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Switching to the votes tab reloads the same list with the author's vote only.
        home.findViewById(R.id.vote).performClick();
        waitForRow(list, 0, R.id.discuss_title, "哪款推车好");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(voteId, tapRow(home, list, 0, VoteDetailActivity.class));
    }

    @Test
    public void myPublishedPostsAreListedAndNoneShowsNoData() throws Exception {
        MainActivity me = meTab("13500127110");
        me.findViewById(R.id.my_publish_ll).performClick();
        final MyPublishActivity none = opened(me, MyPublishActivity.class);
        // A user with nothing published must see the no-data view.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return none.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE;
            }
        });
        String postId = post("add-post", userId, "今天去产检了");
        post("add-vote", userId, "顺产还是剖腹产");
        // A fresh screen is opened after posting so it loads both new entries.
        me.findViewById(R.id.my_publish_ll).performClick();
        MyPublishActivity mine = opened(me, MyPublishActivity.class);
        ListView list = mine.findViewById(R.id.lv);
        // Newest first: the vote is row 0 and the earlier post is row 1.
        waitForRow(list, 1, R.id.post_title, "今天去产检了");
        assertEquals("顺产还是剖腹产", text(list.getAdapter().getView(0, null, list), R.id.post_title));
        assertEquals(View.GONE, mine.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(postId, tapRow(mine, list, 1, CirclePostDetailActivity.class));
    }

    @Test
    public void myRepliesListMyCommentsWithTheirPostsAndOpenThePost() throws Exception {
        String author = TestSupport.register("13500127120", "secret").getString("id");
        String postId = post("add-post", author, "宝宝几个月会翻身？");
        String voteId = post("add-vote", author, "周末去哪玩");
        MainActivity me = meTab("13500127130");
        // Comments are added through the API after login, as the logged-in user.
        TestSupport.api("add-comment", "userId", userId, "postId", postId, "comment", "四个月左右");
        TestSupport.api("add-comment", "userId", userId, "postId", voteId, "comment", "去公园");
        me.findViewById(R.id.my_reply_ll).performClick();
        MyReplyPostActivity replies = opened(me, MyReplyPostActivity.class);
        ListView list = replies.findViewById(R.id.lv);
        // Each row shows the comment as its title and the post's content under str_name; newest
        // first.
        waitForRow(list, 1, R.id.discuss_title, "四个月左右");
        assertEquals("宝宝几个月会翻身？", text(list.getAdapter().getView(1, null, list), R.id.str_name));
        assertEquals("去公园", text(list.getAdapter().getView(0, null, list), R.id.discuss_title));
        // A comment on a post opens the post detail screen, while a comment on a vote opens the
        // vote screen.
        assertEquals(postId, tapRow(replies, list, 1, CirclePostDetailActivity.class));
        assertEquals(voteId, tapRow(replies, list, 0, VoteDetailActivity.class));
    }

    @Test
    public void savingTopicsBeforeTheyLoadAsksForOne() throws Exception {
        UserDataActivity data = userData(meTab("13500127140"));
        // Going offline before the screen opens means the tags never load, so saving has no
        // selection.
        TestSupport.offline();
        data.findViewById(R.id.userdata_topic_ll).performClick();
        MyInterestTopicActivity topics = opened(data, MyInterestTopicActivity.class);
        topics.findViewById(R.id.save).performClick();
        assertEquals("请至少选择一个感兴趣的话题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheMeTabBeforeItsRepliesArriveDoesNotCrash() throws Exception {
        MainActivity me = meTab("13500127150");
        // Settling first leaves only the two clicks' requests outstanding.
        TestSupport.settle();
        // the stand-in answers only once the app is closed
        synchronized (TestSupport.server()) {
            me.findViewById(R.id.my_about_ll).performClick();
            me.findViewById(R.id.my_recommend_ll).performClick();
            // Both screens are destroyed while their requests are still unanswered.
            main.pause().stop().destroy();
        }
        // Replies arrive after destruction; the test passes if handling them throws nothing.
        TestSupport.settle();
    }

    @Test
    public void homepageShareWaitsForTheUser() throws Exception {
        String author = TestSupport.register("13500127160", "secret").getString("id");
        // Offline, so the homepage's user data never loads; the menu's share item is tapped only
        // if the popup actually shows.
        TestSupport.offline();
        MyMainActivity home = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("userId", author)).setup().get();
        home.findViewById(R.id.titlebar_btn_right_first).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu != null && menu.isShowing()) {
            menu.getContentView().findViewById(R.id.wx_friend_rl).performClick();
        }
    }

    @Test
    public void failedListLoadsEndTheirSpinners() throws Exception {
        MainActivity me = meTab("13500127170");
        me.findViewById(R.id.my_publish_ll).performClick();
        // The publish and reply screens are opened before the post is made.
        MyPublishActivity mine = opened(me, MyPublishActivity.class);
        me.findViewById(R.id.my_reply_ll).performClick();
        MyReplyPostActivity replies = opened(me, MyReplyPostActivity.class);
        post("add-post", userId, "第一次发帖");
        // The homepage is built after posting and waits for that post, so it has a list to
        // refresh.
        MyMainActivity home = Robolectric.buildActivity(MyMainActivity.class, new Intent().putExtra("userId", userId)).setup().get();
        waitForRow((ListView) home.findViewById(R.id.mylv), 0, R.id.discuss_title, "第一次发帖");
        TestSupport.settle();
        // Every refresh after this point fails.
        TestSupport.offline();
        for (Activity screen : new Activity[] {mine, replies, home}) {
            // The homepage's refresh layout has a different id from the other two screens'
            // layouts.
            MySwipeRefreshLayout layout = screen.findViewById(screen == home ? R.id.swf : R.id.refreshLv);
            TestSupport.pullDown(layout);
            // A failed load must still end each spinner.
            TestSupport.waitForLoadingToEnd(layout);
        }
    }
}
