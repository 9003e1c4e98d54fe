package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Stand-in for the yancy ImageSelector library: the picker draws each image through the caller's
 * loader. Serializable because it travels to ImageSelectorActivity inside the ImageConfig.
 */
public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
