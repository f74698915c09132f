package com.tallavo.tallavo;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: MainActivity under Robolectric, against the server named by
 * -Dtallavo.baseUrl, and prints the feed rows the first screen shows. Run from the README only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws InterruptedException {
        System.out.println("server: " + System.getProperty("tallavo.baseUrl"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(R.id.swipe_target);
        for (int i = 0; i < 250 && feed.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("feed rows: " + feed.getAdapter().getCount());
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            System.out.println(text(row, R.id.title) + " (" + text(row, R.id.create_time) + "): " + text(row, R.id.content));
        }
    }

    // Not AppTestBase's: touching that class would start a second, in-process server.
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
