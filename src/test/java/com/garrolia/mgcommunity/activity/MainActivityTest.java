/*
 * Checks MainActivity as the app's launcher entry: which screen it redirects to on start, and
 * which fragment each bottom tab shows in the main_content container. Tests seed interest tags in
 * UserSp before building the activity, because without them start-up goes to GuideActivity, as the
 * last test shows. TestSupport.server is called at the start of each test and TestSupport.settle
 * after it. The shown helper picks the visible fragment in the content container, and each tab
 * check compares against it after pending fragment transactions have run.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.TestSupport;
import com.garrolia.mgcommunity.fragment.CircleFragment;
import com.garrolia.mgcommunity.fragment.FindFragment;
import com.garrolia.mgcommunity.fragment.HomeFragment;
import com.garrolia.mgcommunity.fragment.MyFragment;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void launcherOpensMainActivityWhoseTabsShowEachFragment() throws Exception {
        TestSupport.server();
        // Resolves the launcher intent within this package to prove the manifest makes
        // MainActivity the entry point. found.get(0) needs at least one match and throws
        // IndexOutOfBoundsException on an empty list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        // With tags and a logged-in user both present before setup, start-up opens no other
        // screen.
        TestSupport.logIn("13200022001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof HomeFragment);

        // Tabs and expected fragment classes are parallel arrays read by the same index. Home
        // comes last, so the loop also checks switching back to the first fragment.
        int[] tabs = {R.id.main_find_tv, R.id.main_circle_tv, R.id.main_my_tv, R.id.main_home_tv};
        Class<?>[] fragments = {FindFragment.class, CircleFragment.class, MyFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Fragment transactions commit asynchronously, so they are executed here before
            // shown() inspects the manager.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void theMeTabOpensLoginForNobodyAndShowsTheUserOnceLoggedIn() throws Exception {
        TestSupport.server();
        UserSp.getInstance().setTagId(RuntimeEnvironment.getApplication(), "1,2,3");
        // Nobody is logged in here, so the Me tab must start LoginActivity and leave the home
        // fragment on display.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_my_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main.get()) instanceof HomeFragment);

        TestSupport.logIn("13200022002");
        // The login happens after the activity was created, so the activity is cycled through
        // pause and resume before the Me tab is tried again. This time the tab is expected to show
        // the Me fragment instead of starting LoginActivity.
        main.pause().resume();
        main.get().findViewById(R.id.main_my_tv).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        final View me = shown(main.get()).getView();
        // The user name on the Me fragment is filled in later, so the test waits for it to match
        // the name in UserSp instead of asserting at once.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return TestSupport.text(me, R.id.user_name_tv).equals(UserSp.getInstance().getUserName(RuntimeEnvironment.getApplication()));
            }
        });
    }

    /**
     * Returns the first fragment in main_content that is not hidden, or null if there is none. A
     * null result fails instanceof checks and makes getClass() throw.
     */
    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void firstStartWithoutInterestTagsGoesThroughTheGuide() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no tags and no login, start-up goes straight to GuideActivity.
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
