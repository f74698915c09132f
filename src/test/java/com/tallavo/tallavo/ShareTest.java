/*
 * Checks that sharing a talk, from a feed row and from the detail screen's top row, opens a dialog
 * listing five platforms. The dialog offers a bitmap of the row with a footer added below it, and
 * it closes once a platform is picked. share drives the dialog and returns the bitmap, and
 * assertRowWithFooter compares the bitmap's size with the row it came from.
 */
package com.tallavo.tallavo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.TalkDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A talk shared as the row's image with a QR footer, through the share panel stand-in. */
public class ShareTest extends AppTestBase {

    /** Taps the laid-out row's share icon, checks the panel, picks a platform; returns the image offered. */
    static Bitmap share(View row) {
        click(row, R.id.share);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panel.isShowing());
        assertEquals(Arrays.asList("新浪微博", "QQ", "QQ空间", "微信", "微信朋友圈"),
                Arrays.asList(shadowOf(panel).getItems()));
        // The bitmap is read from the dialog's icon view before an item is picked, while the panel
        // is still showing.
        Bitmap image = ((BitmapDrawable) ((ImageView) panel.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
        assertNotNull("no share image", image);
        // Index 3 is the fourth entry of the list asserted above. The idle call lets the click's
        // handling run before the panel is checked as dismissed.
        shadowOf(panel).clickOnItem(3);
        idle();
        assertFalse(panel.isShowing());
        return image;
    }

    /** The image is the row's size with the 82 dp QR footer below it. */
    static void assertRowWithFooter(View row, Bitmap image) {
        // Converts 82 dp to pixels, rounding to the nearest pixel. At density 1.5, 82 × 1.5 =
        // 123.0, and adding 0.5 truncates to 123. At density 2.625, 215.25 + 0.5 truncates to 215.
        int footer = (int) (82 * row.getResources().getDisplayMetrics().density + 0.5);
        assertEquals(row.getWidth(), image.getWidth());
        assertEquals(row.getHeight() + footer, image.getHeight());
    }

    @Test
    public void feedRowSharesItsImageWithAQrFooterThroughThePanel() {
        String talk = publish(newUser("sharer"), "share me from the feed");
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("feed", () -> feed.getChildCount() > 0);
        int at = 0;
        while (!talk.equals("" + ((HotListItemBean) feed.getAdapter().getItem(at)).getId())) at++;
        // Subtracting the first visible position turns an adapter position into a child index of
        // the ListView.
        View row = feed.getChildAt(at - feed.getFirstVisiblePosition());
        assertRowWithFooter(row, share(row));
    }

    @Test
    public void detailHeaderSharesTheTalkFromAFreshScreen() {
        String talk = publish(newUser("detail-sharer"), "share me from the detail");
        TalkDetailActivity detail = launch(TalkDetailActivity.class,
                new Intent().putExtra("id", Integer.parseInt(talk)));
        ListView list = detail.findViewById(R.id.swipe_target);
        // Waiting for any child alone is not enough: item 0 must already be the talk bean before
        // its row is shared.
        waitFor("detail", () -> list.getChildCount() > 0 && list.getAdapter().getItem(0) instanceof HotListItemBean);
        View top = list.getChildAt(0);
        assertRowWithFooter(top, share(top));
    }
}
