/*
 * Robolectric tests of MainActivity's tab bar and feed. One test checks that the app opens on the
 * feed tab showing a talk published through the server. The other recreates the activity and
 * checks the restored fragments, including an action sheet that was open.
 */
package com.tallavo.tallavo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tallavo.tallavo.views.fragment.HotFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheFeedTabWithTheTalksTheServerHolds() {
        String token = newUser("feeder");
        publish(token, "hello from the server");

        MainActivity main = launch(MainActivity.class, new Intent());
        // The hot tab is selected at launch, and the other tab buttons are visible.
        assertTrue(main.findViewById(R.id.tab_bar_hot).isSelected());
        for (int id : new int[]{R.id.tab_bar_publish, R.id.tab_bar_focus, R.id.tab_bar_mine}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // The first fragment attached is the feed's HotFragment.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HotFragment);

        final ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("the feed", () -> feed.getAdapter().getCount() > 0);
        View first = row(feed, 0);
        assertEquals("feeder", text(first, R.id.title));
        assertEquals("hello from the server", text(first, R.id.content));
    }

    // Recreated by the system (rotation, a process restore): the restored tab fragments are taken
    // up again, not added twice, and an open action sheet comes back with only its cancel button.
    @Test
    public void recreatedMainKeepsOneFragmentPerTabAndAnOpenSheet() {
        publish(newUser("turner"), "turn the phone");
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("the feed", () -> feed.getAdapter().getCount() > 0);
        // Visiting the publish tab creates its fragment. Returning to hot and tapping a row's
        // focus button opens the sheet that is tagged "focus".
        click(main.getWindow().getDecorView(), R.id.tab_bar_publish);
        click(main.getWindow().getDecorView(), R.id.tab_bar_hot);
        click(row(feed, 0), R.id.item_focus);

        MainActivity again = recreate(main);
        List<String> fragments = new ArrayList<>();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) fragments.add(f.getClass().getSimpleName());
        // Exactly these three fragments, in this order, with no duplicate tab fragments after
        // recreation.
        assertEquals("[HotFragment, PublishFragment, IOSDialogSheetFragment]", fragments.toString());
        shown(again, HotFragment.class);
        View sheet = again.getSupportFragmentManager().findFragmentByTag("focus").getView();
        // The restored sheet keeps its first action hidden and its cancel button shown.
        assertEquals(View.GONE, sheet.findViewById(R.id.action_sheet_one).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.action_sheet_cancel).getVisibility());
    }
}
