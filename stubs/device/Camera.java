// Stands in for the device's camera app: answers an ACTION_IMAGE_CAPTURE request by taking a
// photo (a drawn picture of the given size) and writing it as JPEG where the request's
// MediaStore.EXTRA_OUTPUT says.
package device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class Camera {

    /** Takes the photo for the request and returns the result data the camera sends back. */
    public static Intent capture(Context context, Intent request, int width, int height) throws IOException {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            photo(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent();
    }

    /** A picture in three upright bands: red, green, blue. */
    static Bitmap photo(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(width * i / 3F, 0, width * (i + 1) / 3F, height, paint);
        }
        return photo;
    }
}
