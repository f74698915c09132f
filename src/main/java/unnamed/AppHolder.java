package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens, newest last. Every screen adds itself when created and removes itself
 * when destroyed, so the last entry is the screen that shows.
 */
public class AppHolder {

    private static AppHolder instance;
    private final List<Activity> activities = new ArrayList<>();
    private Context context;

    public static AppHolder getInstance() {
        if (instance == null) {
            synchronized (AppHolder.class) {
                instance = new AppHolder();
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
        context = activity.getApplicationContext();
    }

    /**
     * Removes the given screen wherever it sits, since a screen under the top can close first.
     */
    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getCurrentActivity() {
        return activities.get(activities.size() - 1);
    }

    /**
     * The application context, kept from the last screen added.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Finishes every open screen; each leaves the stack in its own onDestroy.
     */
    public void exitApp(Context caller) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
