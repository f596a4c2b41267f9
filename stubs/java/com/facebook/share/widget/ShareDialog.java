/*
 * Plain stand-in for Facebook's ShareDialog (an outside sharing service that can't be had here).
 * It has only the members the app calls. show() hands the link on to the system share sheet
 * (an Intent.ACTION_SEND chooser, text/plain with the link), so the share is visible.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        String link = String.valueOf(content.getContentUrl());
        Log.i("Facebook-standin", "share " + link + " (" + mode + ")");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        if (content.getContentDescription() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getContentDescription());
        }
        activity.startActivity(Intent.createChooser(send, "Share"));
    }
}
