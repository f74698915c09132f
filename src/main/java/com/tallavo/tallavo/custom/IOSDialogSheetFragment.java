/*
 * Bottom action sheet shown as a dialog. The caller sets a listener and up to two item labels
 * before showing it; onCreateView inflates the layout, and setupViews configures the window,
 * slides the sheet up and fills the option rows. Every way out (an up event on the decor view,
 * cancel, or an option) goes through dismiss, which slides the sheet down and calls the real
 * DialogFragment dismiss only when that animation ends. The dismissing flag stops repeated calls
 * from starting a second slide. Clicks report the tapped view id to the listener, to be compared
 * with the public id constants.
 */
package com.tallavo.tallavo.custom;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.tallavo.tallavo.R;

import java.util.List;

public class IOSDialogSheetFragment extends DialogFragment implements View.OnClickListener {
    private ActionSheetClickListener listener;

    public interface ActionSheetClickListener {
        void actionSheetClick(int viewId);
    }

    /**
     * These expose the layout ids so a listener can compare the viewId it receives without
     * reaching into R itself.
     */
    public static final int cancelId = R.id.action_sheet_cancel;
    public static final int firstOptionId = R.id.action_sheet_one;
    public static final int secondOptionId = R.id.action_sheet_two;

    public void setListener(ActionSheetClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the view is created, because setupViews reads the list only once. Only
     * sizes 1 and 2 fill rows; any other size leaves the option rows as the layout defines them.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    private View rootView;

    private List<String> items;
    private TextView firstOption;
    private TextView secondOption;
    private boolean dismissing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iosdialog, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View view) {
        // This runs from onCreateView, before DialogFragment sets the view as the dialog content,
        // which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = getDialog().getWindow().getDecorView();
        decorView.setBackground(new ColorDrawable(0x00000000));
        // Any up event that reaches the decor view dismisses the sheet, and returning true
        // consumes all touches there.
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) dismiss();
                return true;
            }
        });
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity with full width pins the sheet to the lower edge across the screen.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        slideIn(view);
        Button cancel = (Button) view.findViewById(R.id.action_sheet_cancel);
        cancel.setOnClickListener(this);

        firstOption = (TextView) view.findViewById(R.id.action_sheet_one);
        secondOption = (TextView) view.findViewById(R.id.action_sheet_two);
        View actionLine2 = view.findViewById(R.id.action_line_2);
        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        // A sheet the system recreated has no items (nor listener): it shows only cancel.
        switch (items == null ? 0 : items.size()) {
            case 1: {
                firstOption.setVisibility(View.VISIBLE);
                firstOption.setText(items.get(0));
            }
            break;
            // Two items also reveal the divider line between the two rows.
            case 2: {
                firstOption.setVisibility(View.VISIBLE);
                secondOption.setVisibility(View.VISIBLE);
                firstOption.setText(items.get(0));
                secondOption.setText(items.get(1));
                actionLine2.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void slideIn(View view) {
        // The Y offset runs from 1.0 to 0.0 of the view's own height, so the sheet starts one full
        // height below its place and rises over 400 ms. fillAfter keeps the end position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void slideOut(View view) {
        // This is the reverse move: the sheet ends one height down, and fillAfter holds it off
        // screen until super.dismiss removes the dialog.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag before the real dismiss lets the same instance slide out again
                // if it is shown later.
                dismissing = false;
                IOSDialogSheetFragment.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void dismiss() {
        // A second call while the slide-out runs is ignored, so super.dismiss is reached once per
        // slide.
        if (dismissing) return;
        dismissing = true; slideOut(rootView);
    }

    @Override
    public void onClick(View view) {
        // The listener is called right away, while the sheet is still sliding out. Cancel is
        // reported too, as cancelId. With no listener, the click only dismisses.
        dismiss();
        if (listener == null) return;
        listener.actionSheetClick(view.getId());
    }
}
