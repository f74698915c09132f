/*
 * Builds a custom alert dialog with a title, a message and up to two buttons, set up through
 * chained calls. build() must run first, because it inflates the views, hides them through
 * reset(), creates the Dialog and sizes the content; every setter and setCancelable then writes
 * straight into those objects. The setters fill in content and raise a flag, and show() turns the
 * four flags into visibility and backgrounds just before displaying. A click on either button runs
 * its listener and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavo.tallavo.R;

public class AlertDialogHelper {

    private Context context;
    private Dialog dialog;
    /**
     * These view references stay null until build(), and reset() checks contentLayout to tell
     * whether they exist yet.
     */
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView dividerLine;

    private Display display;

    /**
     * Set by the content setters and cleared by reset(); updateButtonVisibility reads them to
     * choose which views and backgrounds appear.
     */
    private boolean titleSet = false;
    private boolean messageSet = false;
    private boolean positiveSet = false;
    private boolean negativeSet = false;

    public AlertDialogHelper(Context context) {

        this.context = context;
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialogHelper build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alert_dialog, null);

        contentLayout = (LinearLayout)view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        dividerLine = (ImageView) view.findViewById(R.id.img_line);

        // Every child starts hidden and every flag false, so only what the caller sets afterwards
        // becomes visible at show().
        reset();

        dialog = new Dialog(context, R.style.AlertDialogStyle);


        dialog.setContentView(view);


        // The content is 85% of the default display width, truncated, so a 1080 px wide display
        // gives 918 px; the height follows the content.
        int width = (int)(display.getWidth() * 0.85);

        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Hides all views when build() has already run and clears the four flags, so a built helper
     * can be refilled; before build() only the flags change.
     */
    public AlertDialogHelper reset(){
        if (contentLayout != null) {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }

        titleSet = false;
        messageSet = false;
        positiveSet = false;
        negativeSet = false;
        return this;
    }

    public AlertDialogHelper setTitle(String title) {
        titleSet = true;
        // An empty or null title falls back to a fixed default text, so a title that was set never
        // shows blank.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("提示");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogHelper setMessage(String message) {
        messageSet = true;
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Needs the dialog from build(); it decides whether the back key can close the dialog.
     */
    public AlertDialogHelper setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }



    public AlertDialogHelper setPositiveButton(String text, final View.OnClickListener listener) {
        return setPositiveButton(text, -1, listener);
    }

    /**
     * color is a color resource ID handed to ContextCompat.getColor, not an ARGB value; -1 selects
     * R.color.theme_blue.
     */
    public AlertDialogHelper setPositiveButton(String text, int color, final View.OnClickListener listener) {
        positiveSet = true;

        if ("".equals(text)) {
            positiveButton.setText("");
        } else {
            positiveButton.setText(text);
        }

        if (color == -1) {
            color = R.color.theme_blue;
        }
        positiveButton.setTextColor(ContextCompat.getColor(context, color));
        // The wrapper calls the given listener when there is one and then dismisses, so a null
        // listener gives a button that only closes the dialog.
        positiveButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        dismiss();
                    }
        });
        return this;
    }

    public AlertDialogHelper setNegativeButton(String text, final View.OnClickListener listener) {
        return setNegativeButton(text, -1, listener);
    }

    /**
     * Same resource-ID color rule and the same click-then-dismiss wrapper as the positive button.
     */
    public AlertDialogHelper setNegativeButton(String text, int color, final View.OnClickListener listener) {

        negativeSet = true;
        if ("".equals(text)) {
            negativeButton.setText("");
        } else {
            negativeButton.setText(text);
        }

        if (color == -1) {
            color = R.color.theme_blue;
        }
        negativeButton.setTextColor(ContextCompat.getColor(context, color));
        negativeButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        dismiss();
                    }
                });
        return this;
    }

    /**
     * Runs from show(); it only ever makes views visible, so views hidden by reset() stay hidden
     * unless a flag or fallback below applies.
     */
    private void updateButtonVisibility(){

        // With neither title nor message set, an empty title view is still shown.
        if (titleSet || messageSet) {

            // 什么也不操作
        } else {

            titleView.setText("");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (messageSet) {
            messageView.setVisibility(View.VISIBLE);
        }

        // With no button set, the positive button is shown with empty text, the single-button
        // background and a listener that only dismisses.
        if (positiveSet || negativeSet) {

            // 什么也不操作
        } else {

            positiveButton.setText("");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alert_dialog_selector);
            positiveButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });

        }

        // Two buttons get the right- and left-side backgrounds, and the divider line is made
        // visible.
        if (positiveSet && negativeSet) {

            positiveButton
                    .setBackgroundResource(
                            R.drawable.alert_dialog_right_selector);
            positiveButton.setVisibility(View.VISIBLE);

            negativeButton
                    .setBackgroundResource(
                            R.drawable.alert_dialog_left_selector);
            negativeButton.setVisibility(View.VISIBLE);

            dividerLine.setVisibility(View.VISIBLE);

        }

        // A lone button of either kind gets the single-button background, and the divider stays
        // hidden.
        if (positiveSet && !negativeSet) {
            positiveButton
                    .setBackgroundResource(
                            R.drawable.alert_dialog_selector);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!positiveSet && negativeSet) {

            negativeButton
                    .setBackgroundResource(
                            R.drawable.alert_dialog_selector);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is worked out at every show(), so setters called after one show take effect on
     * the next.
     */
    public void show() {
        updateButtonVisibility();

        dialog.show();
    }

    /**
     * False when build() has not yet created the dialog.
     */
    public boolean isShowing() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
