package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the yancy ImageSelector library: opens the picker for a result under the config's
 * request code.
 */
public class ImageSelector {

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.getRequestCode());
    }
}
