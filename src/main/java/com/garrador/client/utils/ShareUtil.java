/*
 * Opens the system share chooser with a plain-text message.
 */
package com.garrador.client.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtil {

    /**
     * 调用系统分享：标题、内容和链接 (text/plain 无法带图片，imageUrl 不使用)
     */
    public static void doShare(Activity act, String title, String text, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // With text "Hi" and url "u" the body is "Hi\nu"; null text leaves only the url.
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + url);
        act.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
