// Stand-in for the share library's ShareAction: a small working replacement written from this
// app's callers. The share targets are other apps, so open() shows a plain dialog (title "分享到",
// the image as its icon) listing the display platforms; picking one reports onStart and onResult
// for it, cancelling the dialog reports onCancel(null).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;

public class ShareAction {

    private final Activity activity;
    private ShareImage media;
    private SharePlatform[] platforms;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(ShareImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SharePlatform... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) labels[i] = platforms[i].label;
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setIcon(new BitmapDrawable(activity.getResources(), media.bitmap))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onStart(platforms[which]);
                        listener.onResult(platforms[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel(null);
                    }
                }).show();
    }
}
