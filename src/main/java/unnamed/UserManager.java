/*
 * Handles the login token and the check that sends the user to the login screen. Each operation
 * gets its Context in its own way: saveToken uses the given one or falls back to the reflective
 * getCurrentActivity, getToken always uses AppHolder's current activity, and checkLogin reads
 * through getToken before it starts LoginActivity from AppHolder's activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tallavo.tallavo.views.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * One shared instance that stores the login token in the "tallavo" preferences.
 */
public class UserManager {

    private static final String TOKEN_KEY = "token";

    private static UserManager instance;

    private UserManager() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static UserManager getInstance() {

        if (instance == null) {
            synchronized (UserManager.class) {
                instance = new UserManager();
            }
        }
        return instance;
    }


    public void saveToken(Context context, String token) {

        // A null context falls back to the current activity (see getCurrentActivity).
        if (context == null) {
            context = getCurrentActivity();
        }
        SharedPreferences sp = context.getSharedPreferences("tallavo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOKEN_KEY, token);
        // commit() writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * The context argument is not read; the preferences come from AppHolder's current activity,
     * and a missing token yields an empty string.
     */
    public String getToken(Context context) {
        Activity activity = AppHolder.getInstance().getCurrentActivity();

        SharedPreferences sp = activity.getSharedPreferences("tallavo", Context.MODE_PRIVATE);

        return sp.getString(TOKEN_KEY, "");
    }

    /**
     * Returns false when a non-empty token exists, and true after starting LoginActivity for
     * result with request code 1000, so true means login was required.
     */
    public Boolean checkLogin(Context context) {
        if (context == null) {
            context = getCurrentActivity();
        }
        if (instance.getToken(context).length() > 0) {
            return false;
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            Activity activity = AppHolder.getInstance().getCurrentActivity();
            activity.startActivityForResult(intent, 1000);

            return true;
        }

    }


    /**
     * 1、获取当前Activity（栈顶）
     * 2、由于ActivityThread是隐藏类，所以必须用反射来获取Activity
     *
     * @return Activity
     */
    public static Activity getCurrentActivity() {
        // Reads ActivityThread's mActivities map through reflection and returns the activity of
        // the first record whose paused flag is false.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField
                    .get(activityThread);
            // Records are visited in the map's iteration order, and the first one that is not
            // paused wins.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            // Any reflection failure is logged and falls through to the AppHolder fallback below.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // No resumed activity found (or none readable): the top of AppHolder's screen stack.
        return AppHolder.getInstance().getCurrentActivity();
    }
}
