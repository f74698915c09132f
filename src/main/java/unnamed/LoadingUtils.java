/*
 * Shows the shared loading dialog over AppHolder's current activity, always closable with the back
 * key, and closes it again.
 */
package unnamed;

import android.app.Activity;

public class LoadingUtils {

    public static void showLoading(String message) {

        Activity activity = AppHolder.getInstance().getCurrentActivity();
        LoadingDialog.showLoading(activity, message, true);
    }


    public static void dismissLoading() {

        LoadingDialog.dismissLoading();
    }
}
