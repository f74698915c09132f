/*
 * Tests the dialog helpers that other screens call, with a screen launched through the base
 * harness. AlertDialogHelper is checked for which of its title, message, buttons and divider show
 * for a given setup, and that each button closes it. LoadingUtils is checked for showing its
 * dialog over the current screen and for one dismissal closing dialogs shown twice. The shown
 * helper packs all five visibilities into one string, so one assertion covers the whole layout.
 */
package com.tallavo.tallavo;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.views.TallavoProtoclActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AlertDialogHelper;
import unnamed.AppHolder;
import unnamed.LoadingDialog;
import unnamed.LoadingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The dialog parts other screens call.
public class DialogsTest extends AppTestBase {

    /** Visibility of title, message, negative, divider, positive as "T M N | P" (- = gone). */
    static String shown(Dialog d) {
        // Builds one character per view, in the fixed order of ids: the mark if the view is
        // VISIBLE, '-' if it is GONE or INVISIBLE. For example, message, both buttons and divider
        // with no title give "-MN|P".
        StringBuilder s = new StringBuilder();
        String[] marks = {"T", "M", "N", "|", "P"};
        int[] ids = {R.id.txt_title, R.id.txt_msg, R.id.btn_neg, R.id.img_line, R.id.btn_pos};
        for (int i = 0; i < ids.length; i++) {
            s.append(d.findViewById(ids[i]).getVisibility() == View.VISIBLE ? marks[i] : "-");
        }
        return s.toString();
    }

    /**
     * Reads a dialog's text through its window's decor view, because the base helper takes a View
     * rather than a Dialog.
     */
    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    @Test
    public void alertDialogShowsOnlyWhatItsCallerSet() {
        // Launched so that AppHolder has a current activity to build the dialogs on. The harness
        // destroys it after the test.
        launch(TallavoProtoclActivity.class, new Intent());
        boolean[] confirmed = {false};
        // As the delete confirmations use it: message and both buttons, no title.
        AlertDialogHelper confirm = new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity())
                .build().reset().setMessage("确认要删除么").setNegativeButton("取消", null)
                .setPositiveButton("确定", v -> confirmed[0] = true);
        confirm.show();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("-MN|P", shown(d));
        assertEquals("确认要删除么", text(d, R.id.txt_msg));
        assertEquals("取消", text(d, R.id.btn_neg));
        d.findViewById(R.id.btn_neg).performClick();
        assertFalse(confirmed[0]);
        assertFalse(confirm.isShowing());
        // Clicking d again after this second show relies on show() reusing the same Dialog that
        // build() made.
        confirm.show();
        d.findViewById(R.id.btn_pos).performClick();
        assertTrue(confirmed[0]);
        assertFalse(confirm.isShowing());

        // Nothing set: a blank title and one blank button that only closes.
        AlertDialogHelper bare = new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity()).build();
        bare.show();
        d = ShadowDialog.getLatestDialog();
        assertEquals("T---P", shown(d));
        assertEquals("", text(d, R.id.txt_title));
        assertEquals("", text(d, R.id.btn_pos));
        d.findViewById(R.id.btn_pos).performClick();
        assertFalse(bare.isShowing());

        // An empty title falls back to "提示"; one button alone has no divider.
        AlertDialogHelper titled = new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity())
                .build().setTitle("").setNegativeButton("关闭", null);
        titled.show();
        d = ShadowDialog.getLatestDialog();
        assertEquals("T-N--", shown(d));
        assertEquals("提示", text(d, R.id.txt_title));
    }

    @Test
    public void loadingDialogShowsOverTheCurrentScreenUntilTheAnswerArrives() {
        publish(newUser("loader"), "under the loading dialog");
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("the feed", () -> feed.getAdapter().getCount() > 0);

        LoadingUtils.showLoading("加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        // The dialog's context wraps main, the top of AppHolder's stack, so the dialog is built on
        // the showing screen.
        assertSame(main, ((ContextWrapper) loading.getContext()).getBaseContext());
        assertEquals("加载中", text(loading, R.id.loading_tv));
        ((SwipeToLoadLayout) main.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        waitFor("the answer to close it", () -> !loading.isShowing());

        // shown twice before an answer: one dismissal closes both
        LoadingUtils.showLoading("加载中");
        Dialog first = ShadowDialog.getLatestDialog();
        // An empty text hides the label instead of showing it blank. This second show makes a new
        // latest dialog, which is why both it and first are checked after the single dismissal.
        LoadingUtils.showLoading("");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.loading_tv).getVisibility());
        LoadingUtils.dismissLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isShowing());
    }
}
