/*
 * Drives MainActivity, GuideActivity and GuideInterestTopicActivity in turn. Each next screen is
 * built from the intent that the previous one recorded as started. The server is started before
 * MainActivity so that the proxy properties are in place for its first requests. Views filled from
 * network replies are awaited by polling the main looper through TestSupport.waitUntil.
 */
package com.garrolia.mgcommunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrolia.mgcommunity.activity.GuideActivity;
import com.garrolia.mgcommunity.activity.GuideInterestTopicActivity;
import com.garrolia.mgcommunity.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (mvn test -Dtest=StartApp): the stand-in server in-process, the launcher
 * under Robolectric with the proxy setting pointed at the server, a new user's first run through
 * the guide, and pictures of the first screen (target/first-screen.png) and of the home screen
 * that the guide leads to (target/home.png). Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Calling server() first starts the server and sets the proxy properties before any
        // activity sends a request.
        System.out.println("stand-in server on port " + TestSupport.server().port());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();

        // Robolectric only records started activities, so each step builds the next screen from
        // the intent the previous one recorded.
        Activity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        save(guide, "target/first-screen.png");
        // A life stage must be chosen before next is tapped; otherwise the guide shows a toast and
        // starts nothing.
        guide.findViewById(R.id.prepared_pregnancy_img).performClick();
        guide.findViewById(R.id.next).performClick();

        final Activity topics = Robolectric.buildActivity(GuideInterestTopicActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        final ViewGroup tags = topics.findViewById(R.id.flowll);
        // The tag views arrive with a network reply, so the test waits until at least three exist
        // before tapping them.
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return tags.getChildCount() >= 3;
            }
        });
        // Three selections are what the save button needs before it starts the home screen.
        for (int i = 0; i < 3; i++) {
            tags.getChildAt(i).findViewById(R.id.item_tag_tv).performClick();
        }
        topics.findViewById(R.id.save).performClick();

        // Hands the existing MainActivity the topics screen's intent through newIntent, then
        // cycles it through pause and resume as on a return to it.
        main.newIntent(shadowOf(topics).getNextStartedActivity()).pause().resume();
        final RecyclerView homeTopics = (RecyclerView) main.get().findViewById(R.id.topic_rcy);
        TestSupport.waitUntil(new TestSupport.Condition() {
            @Override
            public boolean holds() {
                return homeTopics.getAdapter() != null && homeTopics.getAdapter().getItemCount() > 0;
            }
        });
        // The fixed sleep and settle give images and trailing requests time to finish before the
        // picture is taken.
        Thread.sleep(1500);
        TestSupport.settle();
        save(main.get(), "target/home.png");
    }

    private static void save(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file);
    }
}
