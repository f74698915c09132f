/*
 * Drives the feed, tab bar, login screen and dialog, protocol page, back-to-exit and HttpUtil's
 * callback order against the in-process server through the AppTestBase harness. Data is set up
 * directly over the API (newUser, publish, api, form); then screens are launched, and waitFor runs
 * the main looper until answers from other threads land. The token in the "tallavo" shared
 * preferences ties both sides together: setToken and the app's login write it, savedToken reads
 * it, and the harness clears it after each test. The helpers at the end log in with a wrong code
 * through HttpUtil and record each callback in order.
 */
package com.tallavo.tallavo;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.AccountInfoBean;
import com.tallavo.tallavo.views.EditPersonInfoActivity;
import com.tallavo.tallavo.views.LoginActivity;
import com.tallavo.tallavo.views.TallavoProtoclActivity;
import com.tallavo.tallavo.views.fragment.FocusFragment;
import com.tallavo.tallavo.views.fragment.LoginFragment;
import com.tallavo.tallavo.views.fragment.MineFragment;
import com.tallavo.tallavo.views.fragment.PublishFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedAndLoginTest extends AppTestBase {

    /**
     * Reads the same preferences file and key that AppTestBase.setToken writes. It returns "" when
     * nothing is stored, which is what a test sees before any login saves a token.
     */
    static String savedToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tallavo", 0).getString("token", "");
    }

    /**
     * Takes the screen most recently started from that activity off the shadow's queue. A missing
     * intent compares null with the expected class name and fails with both shown.
     */
    static void assertStarted(ShadowActivity from, Class<?> screen) {
        Intent next = from.getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    // Load-more appends the next page; a refresh reloads page 1 in place of the list.
    @Test
    public void feedLoadsMorePagesAndRefreshReplacesTheList() {
        String me = newUser("pager");
        // Twelve talks fill page 1 with ten rows and leave two for page 2. The feed is newest
        // first, so row 0 is "page talk 11".
        for (int i = 0; i < 12; i++) publish(me, "page talk " + i);
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = main.findViewById(R.id.swipeToLoadLayout);
        waitFor("page 1", () -> feed.getAdapter().getCount() == 10);
        assertEquals("page talk 11", text(row(feed, 0), R.id.content));

        swipe.setLoadingMore(true);
        waitFor("page 2", () -> feed.getAdapter().getCount() > 10);
        // Rows 0 to 9 keep page 1 (talk 11 down to talk 2), so row 2 is still talk 9. The appended
        // page starts at row 10 with talk 1.
        assertEquals("page talk 9", text(row(feed, 2), R.id.content));
        assertEquals("page talk 1", text(row(feed, 10), R.id.content));

        // The photo talk becomes the newest and pushes "page talk 2" onto page 2. The one love and
        // one comment from a second user give the counts of "1" checked on row 0.
        String talk = publishPhoto(me, "with a photo");
        String fan = newUser("fan");
        api("talk/love.do", "token", fan, "talkId", talk, "type", "1");
        api("talk/comment.do", "token", fan, "talkId", talk, "commentContent", "nice");
        swipe.setRefreshing(true);
        // A count of exactly 10 again shows that the refresh replaced the 12 rows instead of
        // appending to them.
        waitFor("page 1 again", () -> feed.getAdapter().getCount() == 10);
        View first = row(feed, 0);
        assertEquals("pager", text(first, R.id.title));
        assertEquals("with a photo", text(first, R.id.content));
        assertFalse(text(first, R.id.create_time).isEmpty());
        assertEquals(View.VISIBLE, first.findViewById(R.id.content_image).getVisibility());
        assertEquals("1", text(first, R.id.love_count));
        assertEquals("1", text(first, R.id.commit_count));
        // Row 1 is the text-only "page talk 11", so its image view is gone.
        assertEquals(View.GONE, row(feed, 1).findViewById(R.id.content_image).getVisibility());

        // After a refresh, load-more goes on with page 2 again.
        swipe.setLoadingMore(true);
        waitFor("page 2 again", () -> feed.getAdapter().getCount() > 10);
        // With 13 talks, page 2 starts at talk 2, which lands at row 10. That proves the refresh
        // reset the page counter; page 3 would hold no talks.
        assertEquals("page talk 2", text(row(feed, 10), R.id.content));
    }

    // Focus and Mine pass the login gate first; Publish does not.
    @Test
    public void focusAndMineAskForLoginWhileLoggedOutPublishDoesNot() {
        MainActivity main = launch(MainActivity.class, new Intent());
        View hot = main.findViewById(R.id.tab_bar_hot);
        // Empties the start queue so that the next intent read is the one each tab click makes.
        drain(main);
        for (int id : new int[]{R.id.tab_bar_focus, R.id.tab_bar_mine}) {
            main.findViewById(id).performClick();
            idle();
            // Each gated tab starts LoginActivity for a result with request code 1000, and the
            // selection stays on the hot tab.
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(1000, login.requestCode);
            assertTrue(hot.isSelected());
            assertFalse(main.findViewById(id).isSelected());
        }
        drain(main);
        // Drained again so that the assertNull below sees only what the publish tab might start.
        main.findViewById(R.id.tab_bar_publish).performClick();
        idle();
        assertTrue(main.findViewById(R.id.tab_bar_publish).isSelected());
        assertFalse(hot.isSelected());
        shown(main, PublishFragment.class);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Storing a valid token directly on the same, already running main is enough to pass the
        // gate on the next clicks. The gate therefore reads the stored token at click time.
        setToken(newUser("tabber"));
        main.findViewById(R.id.tab_bar_focus).performClick();
        idle();
        assertTrue(main.findViewById(R.id.tab_bar_focus).isSelected());
        shown(main, FocusFragment.class);
        main.findViewById(R.id.tab_bar_mine).performClick();
        idle();
        assertTrue(main.findViewById(R.id.tab_bar_mine).isSelected());
        shown(main, MineFragment.class);
        assertFalse(main.findViewById(R.id.tab_bar_publish).isSelected());
    }

    // The code button counts down 60 s; a refused number shows the server's message.
    @Test
    public void smsCodeButtonCountsDownAndARefusedNumberShowsTheServerMessage() {
        LoginActivity screen = launch(LoginActivity.class, new Intent());
        TextView button = screen.findViewById(R.id.message_button);
        ((TextView) screen.findViewById(R.id.phone_input)).setText("12345");
        // The button disables on click, before any answer. The wait for it to become enabled again
        // marks the arrival of the refusal.
        button.performClick();
        assertFalse(button.isEnabled());
        waitFor("the refusal", button::isEnabled);
        assertEquals("请输入正确的手机号码", lastToast());

        String mobile = newMobile();
        askCode(screen.getWindow().getDecorView(), mobile);
        waitFor("the answer", () -> "已发送".equals(lastToast()));
        assertFalse(button.isEnabled());
        // idleFor advances the looper's clock, not the wall clock. 10 s of the 60 s countdown
        // leave 50 in the label; another 51 s (61 in all) pass the end and restore the button.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("已发送(50)", button.getText().toString());
        assertFalse(button.isEnabled());
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("重新发送", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    // A wrong code keeps the screen; the right one saves the token and closes it, a new
    // user going on to set a nickname.
    @Test
    public void loginSavesTheTokenAndSendsANewUserOnToSetANickname() {
        String mobile = newMobile();
        LoginActivity screen = launch(LoginActivity.class, new Intent());
        View form = screen.getWindow().getDecorView();
        String code = askCode(form, mobile);
        // Appending a digit makes the code wrong for the same mobile, so the screen stays open and
        // no token is saved.
        login(form, code + "9");
        waitFor("the refusal", () -> "验证码错误或已失效".equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertEquals("", savedToken());

        login(form, code);
        waitFor("the login", screen::isFinishing);
        String token = savedToken();
        assertFalse(token.isEmpty());
        // The first login starts EditPersonInfoActivity because the new user has no nickname yet.
        assertStarted(shadowOf(screen), EditPersonInfoActivity.class);

        // Setting a nickname over the API makes this mobile a returning user. Below, the old code
        // is cleared from the properties so askCode waits for a fresh one, and drain hides the
        // earlier starts.
        form("user/first/set.do", token, "nickName", "named", null);
        LoginActivity again = launch(LoginActivity.class, new Intent());
        form = again.getWindow().getDecorView();
        System.clearProperty("sms." + mobile);
        drain(again);
        login(form, askCode(form, mobile));
        waitFor("the second login", again::isFinishing);
        // The second login yields a different, non-empty token and starts no screen, since the
        // nickname is already set.
        assertNotEquals(token, savedToken());
        assertFalse(savedToken().isEmpty());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // The login's dialog form: LoginFragment shown by a caller logs in and dismisses itself.
    @Test
    public void loginDialogLogsInAndDismissesItself() {
        MainActivity main = launch(MainActivity.class, new Intent());
        LoginFragment dialog = new LoginFragment();
        dialog.show(main.getSupportFragmentManager(), "login");
        idle();
        // The dialog's own view is the login form; askCode and login find the same ids in it as on
        // the screen.
        View form = dialog.getView();
        String mobile = newMobile();
        String code = askCode(form, mobile);
        waitFor("the answer", () -> "已发送".equals(lastToast()));
        assertFalse(form.findViewById(R.id.message_button).isEnabled());
        login(form, code + "9");
        waitFor("the refusal", () -> "验证码错误或已失效".equals(lastToast()));
        assertTrue(dialog.getDialog().isShowing());

        // closed before the answer came: the login still goes on to the nickname
        login(form, code);
        // Clicked right after login, so the answer reaches the callback after the fragment has
        // left. The saved token and the start on main, its host, show that the login still
        // completes.
        form.findViewById(R.id.top_bar_right).performClick();
        waitFor("the login", () -> !savedToken().isEmpty());
        assertFalse(dialog.isAdded());
        assertStarted(shadowOf(main), EditPersonInfoActivity.class);

        form("user/first/set.do", savedToken(), "nickName", "named", null);
        LoginFragment again = new LoginFragment();
        again.show(main.getSupportFragmentManager(), "login");
        idle();
        System.clearProperty("sms." + mobile);
        drain(main);
        // The dialog's view is read twice here; askCode runs first, so its code is what login
        // types.
        login(again.getView(), askCode(again.getView(), mobile));
        waitFor("the second dismissal", () -> !again.isAdded());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The protocol link opens the protocol page; its top-bar button closes it.
    @Test
    public void protocolLinkOpensThePageAndItsTopBarButtonClosesIt() {
        LoginActivity screen = launch(LoginActivity.class, new Intent());
        screen.findViewById(R.id.login_protocl_href).performClick();
        // launchNext turns the intent the link started into a live screen so that its top-bar
        // button can be clicked.
        TallavoProtoclActivity page = launchNext(screen);
        page.findViewById(R.id.top_bar_right).performClick();
        assertTrue(page.isFinishing());
        assertFalse(screen.isFinishing());
    }

    // Back twice within 2 s finishes every open screen; a slower second press warns again.
    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_bar_mine).performClick();
        // The mine tab, while logged out, starts LoginActivity. Launching it leaves two screens
        // open for the exit to finish.
        LoginActivity login = launchNext(main);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次推出程序", lastToast());
        assertFalse(main.isFinishing());
        // The window is measured on the wall clock (System.currentTimeMillis).
        long second = System.currentTimeMillis() + 2100;
        waitFor("more than 2 s", () -> System.currentTimeMillis() > second);
        // Reset so that lastToast can only return a warning shown by the next press.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次推出程序", lastToast());
        assertFalse(main.isFinishing());
        // This third press comes within 2 s of the second, so every open screen finishes, the
        // login under test included.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    // 3002 clears the token and opens login; 1001 shows its message. Both end in
    // onError and onAfter, never onResponse.
    @Test
    public void unknownTokenOpensLoginAndAnErrorStatusShowsItsMessage() {
        setToken("token-the-server-never-gave");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_bar_mine).performClick();
        waitFor("the token to be cleared", () -> savedToken().isEmpty());
        assertStarted(shadowOf(main), LoginActivity.class);

        // An error status reaches onError with a null request, unlike the unreadable answer below,
        // which passes the request.
        assertEquals("[error null, after]", wrongCodeLogin().toString());
        assertEquals("验证码错误或已失效", lastToast());
    }

    // An answer that is no JSON (a hotspot's sign-in page) ends in onError and onAfter;
    // a callback that asks for another type than the envelope is handed the answer as that type.
    @Test
    public void unreadableAnswerEndsInOnErrorAndOtherTypesGetTheAnswer() {
        launch(MainActivity.class, new Intent());
        List<List<String>> calls = new ArrayList<>();
        // The interceptor answers every call with an HTML page instead of reaching the server, but
        // only while the recorded login runs.
        intercepting(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("text/html"),
                        "<html>Sign in to the hotspot</html>")).build(), () -> calls.add(wrongCodeLogin()));
        // Here onError receives the request, whose encoded path is /user/login.do.
        assertEquals("[error /user/login.do, after]", calls.get(0).toString());

        List<Map<String, Object>> answers = new ArrayList<>();
        // With a Map type, the envelope arrives in onResponse with its fields as map entries, so
        // bisStatus reads as the string "1001".
        HttpUtil.post(WURLS.login.getUrl(), wrongCode(), new ResultCallBack<Map<String, Object>>() {
            public void onResponse(Map<String, Object> response) {
                answers.add(response);
            }

            // Left empty: a failure would leave answers empty, and waitFor would fail after its 10
            // s limit.
            public void onError(Request request, Exception e) {
            }
        });
        waitFor("the answer", () -> !answers.isEmpty());
        assertEquals("1001", answers.get(0).get("bisStatus"));
    }

    /**
     * Uses a fresh mobile on each call, with the code "x", which no verify-code request produced,
     * so the server answers with an error status.
     */
    static Map<String, String> wrongCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", newMobile());
        params.put("verifyCode", "x");
        return params;
    }

    /** Logs in with a wrong code through HttpUtil and returns what reached the callback, in order. */
    static List<String> wrongCodeLogin() {
        // Entries are added in the order the callbacks run. Since waitFor stops at "after", the
        // list holds every call up to and including onAfter.
        List<String> calls = new ArrayList<>();
        HttpUtil.post(WURLS.login.getUrl(), wrongCode(), new ResultCallBack<CommonResultBean<AccountInfoBean>>() {
            public void onResponse(CommonResultBean<AccountInfoBean> response) {
                calls.add("response");
            }

            public void onError(Request request, Exception e) {
                calls.add("error " + (request == null ? null : request.url().encodedPath()));
            }

            public void onAfter() {
                calls.add("after");
            }
        });
        waitFor("the answer", () -> calls.contains("after"));
        return calls;
    }
}
