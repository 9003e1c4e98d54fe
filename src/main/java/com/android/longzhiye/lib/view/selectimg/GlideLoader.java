package com.android.longzhiye.lib.view.selectimg;

import android.content.Context;
import android.widget.ImageView;

import com.android.longzhiye.lib.R;
import com.bumptech.glide.Glide;
import com.yancy.imageselector.ImageLoader;

/**
 * 图片选择器的图片加载：用 Glide 加载本地图片，居中裁剪，加载前显示默认图
 */
public class GlideLoader implements ImageLoader {

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		Glide.with(context).load(path).placeholder(R.mipmap.ic_default_picture_square).centerCrop().into(imageView);
	}
}
