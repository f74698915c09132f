// Stand-in for the image crop library (uCrop): a small working replacement written from this
// app's callers. start() opens CropActivity, which crops the source image centrally to the
// aspect ratio, writes it as JPEG to the destination and returns it as the result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ImageCropper {

    /** The result intent's extra holding the output Uri. */
    public static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_TOOLBAR_COLOR = "com.yalantis.ucrop.ToolbarColor";
    static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
    static final String EXTRA_WIDGET_COLOR = "com.yalantis.ucrop.WidgetColor";

    private final Intent intent = new Intent();

    public static ImageCropper of(Uri src, Uri dst) {
        ImageCropper cropper = new ImageCropper();
        cropper.intent.putExtra(EXTRA_INPUT, src).putExtra(EXTRA_OUTPUT, dst);
        return cropper;
    }

    public void setOptions(Options options) {
        intent.putExtras(options.extras);
    }

    public void withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
    }

    /** Opens the crop screen; its result comes back with request code 69. */
    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, CropActivity.class), 69);
    }

    /** The cropped image's Uri, or null when the screen returned none (cancelled). */
    public static Uri getOutput(Intent intent) {
        return intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** Colours of the crop screen's button bar, status bar and button text. */
    public static class Options {

        private final Bundle extras = new Bundle();

        /** The stand-in always writes JPEG at quality 90, so these values are not used. */
        public void setCompressionOptions(int a, int b, int c) {
        }

        public void setToolbarColor(int color) {
            extras.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            extras.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            extras.putInt(EXTRA_WIDGET_COLOR, color);
        }
    }
}
