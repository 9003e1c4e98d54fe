/*
 * Shows short toasts through the application context, so callers need no Activity. The int
 * overload takes a string resource id.
 */
package com.garrolia.mgcommunity.util;

import android.widget.Toast;

import com.garrolia.mgcommunity.application.MyApplication;

/**
 * 提示工具，用应用 Context 显示 Toast
 */
public class ViewUtil {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
