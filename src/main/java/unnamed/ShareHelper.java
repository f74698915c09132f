/*
 * Opens the share panel for a bitmap with five fixed platforms and registers the single shared
 * instance as the callback for every share. getInstance() creates that instance lazily on its
 * first call and returns it afterwards.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareImage;
import com.umeng.socialize.SharePlatform;
import com.umeng.socialize.UMShareListener;

public class ShareHelper implements UMShareListener {


    private static ShareHelper instance;

    public static ShareHelper getInstance() {

        if (instance == null) {
            synchronized (ShareHelper.class) {
                instance = new ShareHelper();
            }
        }

        return instance;
    }

    public void shareImage(Activity activity, String title, Bitmap bitmap) {

        // The image is wrapped for the share library with the activity as its context, and the
        // panel opens from the same activity.
        ShareImage shareImage = new ShareImage(activity, bitmap);

        new ShareAction(activity).withMedia(shareImage)
                .setDisplayList(SharePlatform.SINA, SharePlatform.QQ, SharePlatform.QZONE,
                        SharePlatform.WEIXIN, SharePlatform.WEIXIN_CIRCLE).setCallback(this)
                .open();
    }

    @Override
    public void onStart(SharePlatform platform) {

    }

    @Override
    public void onResult(SharePlatform platform) {

    }

    @Override
    public void onError(SharePlatform platform, Throwable throwable) {

    }

    @Override
    public void onCancel(SharePlatform platform) {

    }
}
