/*
 * Keeps at most one loading dialog in a static field: showLoading builds, fills and shows a new
 * one, and dismissLoading closes it and clears the field.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallavo.tallavo.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 弹出自定义ProgressDialog
     *
     * @param context           上下文
     * @param message           提示
     * @param cancelable        是否按返回键取消
     */
    public static void showLoading(Context context, CharSequence message,
                                       boolean cancelable) {
        // Every call creates a new dialog and replaces the stored one, so one still showing is
        // dismissed first.
        dismissLoading();
        instance = new LoadingDialog(context, R.style.loading_dialog);
        // A touch outside never closes it; the back key closes it only when cancelable is true.
        instance.setCanceledOnTouchOutside(false);
        instance.setTitle("");
        instance.setContentView(R.layout.view_loading);
        // A transparent window background leaves only the layout's own drawing visible.
        instance.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // A null or empty message hides the text view entirely instead of showing it blank.
        if (message == null || TextUtils.isEmpty(message)) {
            instance.findViewById(R.id.loading_tv).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) instance.findViewById(R.id.loading_tv);
            txt.setText(message);
        }
        // 设置是否可以按退出按钮取消
        instance.setCancelable(cancelable);
        // 显示
        instance.show();
    }

    public static void dismissLoading() {
        if (instance != null) {
            instance.dismiss();
            // Clearing the field makes a repeated call do nothing.
            instance = null;
        }
    }
}
