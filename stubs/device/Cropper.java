// Stands in for the user's crop on uCrop's screen (UCropActivity), whose image math Robolectric's
// legacy graphics cannot do: answers a UCrop request by cropping the picture centrally to the asked
// aspect ratio, writing it as JPEG where the request's output says, and returning that output as
// the screen does.
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Cropper {

    /** Crops the request's picture and returns the result data the crop screen sends back. */
    public static Intent crop(Context context, Intent request) throws IOException {
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        // The largest centred part of the source with the ratio x : y.
        float x = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1F);
        float y = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1F);
        int w = source.getWidth(), h = source.getHeight();
        int cw = Math.min(w, Math.round(h * x / y)), ch = Math.min(h, Math.round(w * y / x));
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output);
    }
}
