/*
 * Text helpers that parse a JSON array of image paths into a list, wrap #...# spans in an HTML
 * font tag, and copy text to the system clipboard.
 */
package com.garrolia.mgcommunity.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.longzhiye.lib.net.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 图片列表的 JSON 数组文本转为图片地址列表；相对路径补上上传目录，空值得到空列表
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> StringToList(String content) {
        ArrayList<Object> list = new ArrayList<>();
        if (content == null || content.trim().length() == 0) {
            return (ArrayList<T>) list;
        }
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                list.add(NetUtil.imageUrl(array.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cast is unchecked: elements are whatever NetUtil.imageUrl returns, and a mismatch
        // with T shows only when an element is read.
        return (ArrayList<T>) list;
    }

    public static ArrayList<String> StringToImgList(String content) {
        return StringToList(content);
    }

    /**
     * 把成对的 #话题# 标成主题色，返回 HTML
     */
    public static String StringToColor(String content) {
        if (content == null) {
            return "";
        }
        // Each match is a #, any non-# characters and a closing #, replaced whole ($0) with spaces
        // around it, so "a #x# b #y" becomes "a <font ...> #x# </font> b #y" and the unpaired #
        // stays.
        return content.replaceAll("#[^#]*#", "<font color=\"#ff3467\"> $0 </font>");
    }

    public static void clipboardCopy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
