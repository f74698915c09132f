/*
 * Builds share images and saves images to the gallery. createShareBitmap draws a view, renders a
 * footer layout holding a QR code and stacks the two into one bitmap. saveImageToGallery loads an
 * image by Uri, re-encodes it as JPEG near 200 KB and inserts it into MediaStore.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tallavo.tallavo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareImageUtils {

    /**
     * 生成带二维码的分享图片
     *
     * @param context
     * @param view
     * @return
     */
    public static Bitmap createShareBitmap(Context context, View view) {
        // The view must already be laid out with a non-zero size, because its current width and
        // height size the first bitmap.
        if (view == null) {
            return null;
        }
        int width = view.getWidth();

        // 原本长度
        Bitmap originBitmap = Bitmap.createBitmap(width, view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBitmap);
        view.draw(canvas);

        float density = context.getResources().getDisplayMetrics().density;
        // Dp to px with rounding: at density 3.0, 50 dp gives (int) 150.5 = 150 px for the QR
        // bitmap.
        int qrSize = (int) (50 * density + 0.5);

        // The footer is inflated with AppHolder's current activity, not with the context argument.
        View addView = LayoutInflater.from(AppHolder.getInstance().getCurrentActivity()).inflate(R.layout.view_share_add, null);

        ImageView qrcodeView = (ImageView) addView.findViewById(R.id.share_add_right_qr);

        qrcodeView.setImageBitmap(QrCodeUtils.createQrCode("https://itunes.apple.com/cn/app/idYOUR_APP_ID?mt=8", qrSize, qrSize));

        // The variable is reused as the footer height of 82 dp, which is 246 px at density 3.0.
        qrSize = (int) (82 * density + 0.5);

        // A view inflated without a parent has no size, so it is measured and laid out to the
        // view's width by the footer height before drawing.
        measureAndLayoutView(addView, width, qrSize);

        Bitmap newBitmap = Bitmap.createBitmap(width, qrSize,
                Bitmap.Config.ARGB_8888);

        Canvas newCanvas = new Canvas(newBitmap);
        addView.draw(newCanvas);


        // 计算应占用空间大小
        qrSize = newBitmap.getHeight() * width / newBitmap.getWidth();

        newBitmap = scaleBitmap(newBitmap, width, qrSize);

        // The height is the sum of both; the view's image sits at the top and the footer starts
        // right below it.
        Bitmap bitmap = Bitmap.createBitmap(width, originBitmap.getHeight() + qrSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        canvas1.drawBitmap(originBitmap,0,0,null);
        canvas1.drawBitmap(newBitmap,0,originBitmap.getHeight(),null);

        return bitmap;
    }

    /**
     * Scales by separate X and Y ratios with filtering: 200x100 to 400x50 gives ratios 2.0 and
     * 0.5.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        float widthRatio = (float) newWidth / (float) bitmap.getWidth();
        float heightRatio = (float) newHeight / (float) bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 为view，指定一个大小
     *
     * @param view
     * @param width
     * @param height
     */
    private static void measureAndLayoutView(View view, int width, int height) {
        // The first layout gives the view bounds, measure with EXACTLY specs fixes its size, and
        // the second layout places its children at that size.
        view.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    // 保存图片到相册
    public static Uri saveImageToGallery(Activity context, Uri originUri) throws FileNotFoundException,
            IOException {

        Bitmap originBmap = MediaStore.Images.Media.getBitmap(
                context.getContentResolver(), originUri);
        originBmap = compressBitmap(originBmap);

        String path = MediaStore.Images.Media.insertImage(
                context.getContentResolver(), originBmap, null, null);
        // insertImage returns null when nothing was stored, which becomes an IOException here;
        // otherwise the returned string is parsed into a content Uri.
        if (path == null) throw new IOException("the image store took no image");
        return Uri.parse(path);
    }

    // 压缩图片到200k左右
    private static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        /* 第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差 ，第三个参数：保存压缩后的数据的流 */
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩开始100表示不压缩
        int options = 100;

        // Integer division: anything under 205 KB (200 * 1024 + 1023 bytes) stops the loop. Each
        // pass lowers the quality by 10, down to 0 at most.
        while ((baos.toByteArray().length / 1024) > 200 && options >= 0) {// 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // Only JPEG quality changes, never the pixel size, and the decoded result has no alpha
        // because JPEG stores none.
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

        return bitmap;
    }
}
