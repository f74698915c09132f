package com.tallavo.tallavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavo.tallavo.httpUtil.HttpUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: the server stand-in runs in-process and HttpUtil is pointed at it; screens are
 * launched through Robolectric and destroyed after each test, so AppHolder's stack starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String BASE;
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        // The stand-in "sends" each verify code by printing it: read the codes off the console into
        // System properties "sms.<mobile>", which every Robolectric sandbox in this JVM shares.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                Matcher m = Pattern.compile("SMS to (\\d+): (\\d+)").matcher(String.valueOf(line));
                if (m.find()) System.setProperty("sms." + m.group(1), m.group(2));
            }
        });
        BASE = ApiServer.start(0);
        System.setProperty("tallavo.baseUrl", BASE);
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        setToken("");
    }

    /** Creates, starts and resumes a screen, as the system would on its start intent. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Launches the screen that {@code from} asked for last, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no screen started from " + from);
        try {
            return launch((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Finishes a launched screen the way the system does after finish(). */
    protected void close(Activity activity) {
        if (!activity.isDestroyed()) controller(activity).pause().stop().destroy();
        idle();
    }

    /** The controller of a launched screen, to take it through its lifecycle as the system does. */
    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) return c;
        }
        throw new AssertionError("not launched: " + activity);
    }

    /** Recreates a launched screen as the system does on rotation; returns the new instance. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<?> c = controller(activity).recreate();
        idle();
        return (T) c.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The verify code the stand-in last "sent" to that mobile, or null. */
    protected static String sms(String mobile) {
        return System.getProperty("sms." + mobile);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void setToken(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("tallavo", 0).edit()
                .putString("token", token).commit();
    }

    protected static String newMobile() {
        return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
    }

    /** Runs the step with every call HttpUtil makes passing through the interceptor first. */
    protected static void intercepting(Interceptor interceptor, Runnable step) {
        try {
            Field field = HttpUtil.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(HttpUtil.getInstance());
            field.set(HttpUtil.getInstance(), client.newBuilder().addInterceptor(interceptor).build());
            try {
                step.run();
            } finally {
                field.set(HttpUtil.getInstance(), client);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the step with the network down: every call HttpUtil makes fails to connect. */
    protected static void offline(Runnable step) {
        intercepting(chain -> {
            throw new ConnectException("network is unreachable");
        }, step);
    }

    /**
     * Pulls the screen's list down to refresh, or up for more, with the network down, and waits
     * until its header (footer) says that the pull has ended.
     */
    protected static void pullOffline(View screen, boolean refresh) {
        SwipeToLoadLayout swipe = screen.findViewById(R.id.swipeToLoadLayout);
        TextView state = screen.findViewById(refresh ? R.id.swipe_refresh_header : R.id.swipe_load_more_footer);
        offline(() -> {
            if (refresh) swipe.setRefreshing(true);
            else swipe.setLoadingMore(true);
            waitFor("the pull to end", () -> state.getText().toString().equals(refresh ? "刷新完成" : "完成加载"));
        });
    }

    /** Posts to the stand-in as the app does (JSON of string values) and returns its bisObj. */
    protected static JsonElement api(String path, String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new com.google.gson.Gson().toJson(params));
        return call(new Request.Builder().url(BASE + path).post(body).build(), path);
    }

    private static JsonElement call(Request request, String path) {
        try (okhttp3.Response response = CLIENT.newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!"1000".equals(answer.get("bisStatus").getAsString())) fail(path + ": " + answer);
            return answer.get("bisObj");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up on the stand-in (code, login, nickname) and returns the token. */
    protected static String newUser(String nickName) {
        String mobile = newMobile();
        api("user/getVerifyCode.do", "mobile", mobile);
        String token = api("user/login.do", "mobile", mobile, "verifyCode", sms(mobile))
                .getAsJsonObject().get("token").getAsString();
        form("user/first/set.do", token, "nickName", nickName, null);
        return token;
    }

    protected static String userId(String token) {
        return api("my/account.do", "token", token, "userId", "").getAsJsonObject().get("userId").getAsString();
    }

    /** Posts a multipart form as the app's uploads send it, with a small JPEG part if fileKey is set. */
    protected static void form(String path, String token, String key, String value, String fileKey) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart(key, value);
        if (fileKey != null) body.addFormDataPart(fileKey, fileKey + ".jpg",
                RequestBody.create(MediaType.parse("image/jpg"), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        call(new Request.Builder().url(BASE + path).post(body.build()).build(), path);
    }

    /** Publishes a text talk as that user and returns its id. */
    protected static String publish(String token, String text) {
        form("talk/publish.do", token, "talkContent", text, null);
        return newestTalk(token).get("id").getAsString();
    }

    /** Publishes a talk with a picture as that user and returns its id. */
    protected static String publishPhoto(String token, String text) {
        form("talk/publish.do", token, "talkContent", text, "photo");
        return newestTalk(token).get("id").getAsString();
    }

    /** The user's newest talk, as the stand-in holds it. */
    protected static JsonObject newestTalk(String token) {
        return api("my/publish.do", "token", token, "pageNo", "1", "userId", "").getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Forgets the screens started so far, permission requests included (one list for the whole app). */
    protected static void drain(Activity any) {
        shadowOf(any).clearNextStartedActivities();
    }

    /** The view an adapter makes for that position, as the list would show it. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the TextView with that id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view with that id under the view and runs the main looper. */
    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /** Types into a login form (screen or dialog) and asks for a code; returns the code sent. */
    protected static String askCode(View form, String mobile) {
        ((TextView) form.findViewById(R.id.phone_input)).setText(mobile);
        form.findViewById(R.id.message_button).performClick();
        waitFor("the code for " + mobile, () -> sms(mobile) != null);
        return sms(mobile);
    }

    /** Types the code into a login form and logs in. */
    protected static void login(View form, String code) {
        ((TextView) form.findViewById(R.id.message_input)).setText(code);
        form.findViewById(R.id.login_button).performClick();
    }

    /** The fragment of that type the activity shows; fails if none is shown. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
