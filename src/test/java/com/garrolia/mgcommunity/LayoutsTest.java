/*
 * Inflates every layout resource inside a plain Robolectric activity, reading each resource id
 * from R.layout's static fields by reflection. A runtime failure is rethrown as an AssertionError
 * that carries the layout's field name, so the failing layout is named in the report.
 */
package com.garrolia.mgcommunity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field layout : R.layout.class.getFields()) {
            try {
                // A parent with attachToRoot false lets the root's layout params resolve without
                // adding the view to anything.
                assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + layout.getName(), e);
            }
        }
    }
}
