/*
 * Encodes a string as a QR code with ZXing and paints the module matrix into an ARGB_8888 bitmap,
 * one color for set modules and another for the rest. Empty input, a negative size or an encoding
 * failure gives null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    @Nullable
    public static Bitmap createQrCode(String url, int width, int height) {
        // Defaults: UTF-8, error correction level H, a zero margin, black on white.
        return createQrCode(url, width, height, "UTF-8","H", "0", Color.BLACK, Color.WHITE);
    }

    @Nullable
    public static Bitmap createQrCode(String url, int width, int height, @Nullable String character_set, @Nullable String error_correction, @Nullable String margin, @ColorInt int black, @ColorInt int white) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (width < 0 || height < 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();

            // Each hint is passed only when it is non-empty, so ZXing's own default applies
            // otherwise.
            if (!TextUtils.isEmpty(character_set)) {
             hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            BitMatrix bitMatrix;

            bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);

            // Pixels are row-major with stride width, matching setPixels below: with width 100,
            // module (3, 2) lands at index 2*100+3 = 203.
            int[] pixels = new int[width * height];

            // 下面这里按照二维码的算法，逐个生成二维码的图片
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    //如果有二维码
                    if(bitMatrix.get(x,y)){
                        pixels[y*width+x] = black;
                        //没有二维码的话设置为背景色
                    }else{
                        pixels[y*width+x] = white;
                    }
                }
            }
            // Each pixel is a full color int, so ARGB_8888 keeps the given colors, alpha included.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //通过像素数组生成bitmap
            bitmap.setPixels(pixels, 0, width, 0, 0, width,height);

            return bitmap;
        }catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
