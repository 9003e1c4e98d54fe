/*
 * Shows a pager of zoomable images, loaded with Glide from the URL list in the intent and starting
 * at the given position. All image views are built up front and kept in a list, and the pager
 * adapter reuses them without removing any. curIndex follows the selected page and decides which
 * URL the action buttons use. The type extra adds one action: type 1 puts a delete button in the
 * title bar that returns the shortened list as the result, and type 2 shows a button that sends
 * the shown image as the user's background and closes on success.
 */
package com.garrolia.mgcommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.android.longzhiye.lib.net.NetUtil;
import com.bumptech.glide.Glide;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.net.HttpResponseHandlerImpl;
import com.garrolia.mgcommunity.sharedpreferences.UserSp;
import com.garrolia.mgcommunity.util.ViewUtil;
import com.garrolia.mgcommunity.view.PinchImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.garrolia.mgcommunity.api.MyApi;

public class ZoomImageActivity extends TitleBarBaseActivity {

    ViewPager    viewPager;
    /**
     * Holds one view per URL in the same order as urls, so page i shows urls.get(i).
     */
    List<PinchImageView> list = new ArrayList<>();
    ArrayList<String>      urls;
    private int     type;
    TextView setBg_tv;
    /**
     * Index of the page in view. It starts from the position extra and is updated in
     * onPageSelected.
     */
    private int curIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        setBg_tv = findViewById(R.id.setBg_tv);
        // The urls extra is required, because the loop below reads its size.
        urls = getIntent().getStringArrayListExtra("urls");
        curIndex = getIntent().getIntExtra("position", 0);
        // Defaults to -1 when absent, which matches neither action case, so the pager is
        // view-only.
        type = getIntent().getIntExtra("type", -1);
        for (int i = 0; i < urls.size(); i++) {
            PinchImageView imageView = new PinchImageView(this);
            // These params are replaced by the 10x10 ones set in instantiateItem before the view
            // is added.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            list.add(imageView);
            // Glide loads each image into its view asynchronously, and fitCenter scales it to fit
            // inside the view.
            Glide.with(this).load(urls.get(i)).fitCenter().into(imageView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            // Views are left in the container. Since every view also stays in list, nothing is
            // freed as pages go off-screen.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Wraps the index into 0..size-1. With size 3, 4 gives 1, and -1 gives -1 + 3 = 2.
                // Positions the pager already asks for, 0..size-1, come out unchanged.
                position = position % list.size() < 0 ? position % list.size() + list.size() : position % list.size();
                final PinchImageView view = list.get(position);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(10, 10);
                view.setLayoutParams(layoutParams);
                // This runs each time a page is created, so the button listener is set again each
                // time. A click reads curIndex when it happens, not the value from the page that
                // set the listener.
                switch (type) {
                    case 1:
                        setRightButton(R.mipmap.ic_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // remove(int) drops the shown entry, even where the same URL
                                // comes earlier in the list.
                                urls.remove(curIndex);
                                // The list, now one entry shorter, goes back to the caller as the
                                // urls extra with RESULT_OK.
                                Intent intent = new Intent();
                                intent.putExtra("urls", urls);
                                setResult(RESULT_OK, intent);
                                ZoomImageActivity.this.finish();
                            }
                        });
                        break;
                    case 2:
                        setBg_tv.setVisibility(View.VISIBLE);
                        setBg_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Strips every occurrence of the MyApi.IMGBASEPASH text from the
                                // URL, so the request sends the path without that base.
                                Log.e("urls----------", urls.get(curIndex).replace(MyApi.IMGBASEPASH, ""));
                                userUpdateImg(urls.get(curIndex).replace(MyApi.IMGBASEPASH, ""));
                            }
                        });
                        break;
                }
                // The page views are reused, so detach them from any previous parent first
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    ViewGroup parentViewGroup = (ViewGroup) viewParent;
                    parentViewGroup.removeView(view);
                }
                container.addView(view);
                return view;
            }

        });
        // Opens the page at the position extra, once the adapter is in place.
        viewPager.setCurrentItem(curIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The title shows the 1-based page number, e.g. index 2 of 5 images reads "3/5".
                // It is only set while the pager scrolls.
                setTitleText((i + 1) + "/" + urls.size());
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps curIndex on the selected page, so delete and set-background act on the
                // image shown.
                curIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    public int setContentContainer() {
        return R.layout.activity_viewpager;
    }

    @Override
    public boolean initTitleBar() {
        return true;
    }

    /**
     * Sends the given image path as the user's background_image attribute.
     */
    private void userUpdateImg(String imgUrl) {
        Map<String, String> params = new TreeMap<>();
        params.put("userId", "" + UserSp.getInstance().getUserId(this));
        params.put("attribute", "background_image");
        params.put("content", imgUrl);
        // Time here is the full millisecond count, not divided down to seconds.
        params.put("time", "" + System.currentTimeMillis());

        NetUtil.getInstance().sendGet(this, MyApi.userupdate, params, NetUtil.sort(params), new HttpResponseHandlerImpl() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        try {
                            // Status 1 shows a toast and closes the screen, and a status of "-200"
                            // shows the server's msg. Any other status does nothing.
                            if (response.getInt("status") == 1) {
                                ViewUtil.showToast("修改成功");
                                ZoomImageActivity.this.finish();
                            } else if (response.getString("status").equals("-200")) {
                                ViewUtil.showToast(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaile(String error) {
                        // A failure only reaches the base handler, and the screen stays open.
                        super.onFaile(error);
                    }
                }
        );
    }
}
