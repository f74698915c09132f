package com.tallavo.tallavo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tallavo.tallavo.views.fragment.HotFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheFeedTabWithTheTalksTheServerHolds() {
        String token = newUser("feeder");
        publish(token, "hello from the server");

        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(main.findViewById(R.id.tab_bar_hot).isSelected());
        for (int id : new int[]{R.id.tab_bar_publish, R.id.tab_bar_focus, R.id.tab_bar_mine}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HotFragment);

        final ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("the feed", () -> feed.getAdapter().getCount() > 0);
        View first = row(feed, 0);
        assertEquals("feeder", text(first, R.id.title));
        assertEquals("hello from the server", text(first, R.id.content));
    }
}
