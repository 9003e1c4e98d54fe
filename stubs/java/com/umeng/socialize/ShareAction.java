// Stand-in for the Umeng share SDK (WeChat sharing): it records each share in SHARED and reports
// success to the listener on the main thread, so the app's own code after a share runs.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    public static final List<ShareAction> SHARED = new ArrayList<>();

    public interface Listener {
        void onResult(SHARE_MEDIA platform);
    }

    public SHARE_MEDIA platform;
    public String url;
    public String title;
    public String text;
    public String imageUrl;
    private Listener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withWeb(String url, String title, String text, String imageUrl) {
        this.url = url;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareAction setCallback(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        SHARED.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }
}
