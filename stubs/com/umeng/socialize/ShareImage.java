// Stand-in for the share library's image media (UMImage): holds the bitmap to share.
package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareImage {

    final Bitmap bitmap;

    public ShareImage(Activity activity, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
