/*
 * Exercises the talk detail screen and the feed against the server reached through api(): likes,
 * comments, replies, deletions, the follow/report/delete action sheet, and paging of comments and
 * likers. Each test first builds its data through the api-backed helpers (publish, comment, like).
 * It then drives the UI with openFeed, tap or openDetail, which fill the main and feed fields that
 * indexOf, tap and backToFeed depend on. posts and the reply-deletion test wrap UI steps in
 * intercepting, so they can see or hold the HTTP requests the app makes.
 */
package com.tallavo.tallavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.ReplyCommentsActivity;
import com.tallavo.tallavo.views.ReportActivity;
import com.tallavo.tallavo.views.TalkDetailActivity;
import com.tallavo.tallavo.views.TalkLoveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TalkDetailTest extends AppTestBase {
    /**
     * Set by openFeed; indexOf, tap and backToFeed read it, so openFeed must run first.
     */
    MainActivity main;
    /**
     * The feed's ListView, set together with main by openFeed.
     */
    ListView feed;

    static ListView list(Activity a) {
        return a.findViewById(R.id.swipe_target);
    }

    /**
     * The text is set first, and the button is then found through the decor view, so the send id
     * is looked up across the whole window.
     */
    static void send(Activity a, int input, int send, String text) {
        ((EditText) a.findViewById(input)).setText(text);
        click(a.getWindow().getDecorView(), send);
    }

    /**
     * Puts the swipe layout into its loading-more state. The screens answer this by fetching the
     * next page, which the callers' waits on a larger adapter count confirm.
     */
    static void loadMore(Activity a) {
        ((SwipeToLoadLayout) a.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
    }

    /** Taps the dialog's confirm button after checking it asks first. */
    static void confirm() {
        // The most recent dialog must be the delete confirmation. Its message is asserted before
        // the positive button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除么", text(dialog.getWindow().getDecorView(), R.id.txt_msg));
        click(dialog.getWindow().getDecorView(), R.id.btn_pos);
    }

    /** The "..." action sheet the screen shows last. */
    static View sheet(FragmentActivity a) {
        // Idling first lets the fragment transaction started by the tap commit before the fragment
        // is looked up by the "focus" tag.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("focus")).getView();
    }

    static JsonObject talkOnServer(String token, String talk) {
        // Reads the talk as the given user sees it. The tests use it for the per-user flags
        // isLoved and isFollowed and for reportCount.
        return api("talk/detail.do", "token", token, "talkId", talk).getAsJsonObject();
    }

    static JsonArray comments(String talk) {
        // Fetches only page 1. The tests show it returns comments newest first: after the comments
        // c0 to c10, the detail list's first comment is c10.
        return api("talk/comment/list.do", "token", "", "talkId", talk, "pageNo", "1").getAsJsonArray();
    }

    static JsonArray replies(int comment) {
        return api("talk/reply/list.do", "token", "", "commentId", String.valueOf(comment)).getAsJsonArray();
    }

    static int comment(String token, String talk, String text) {
        api("talk/comment.do", "token", token, "talkId", talk, "commentContent", text);
        // The new comment's id is taken from the first entry of page 1, which is the newest
        // comment. This holds only if no other comment is posted on the talk in between.
        return comments(talk).get(0).getAsJsonObject().get("id").getAsInt();
    }

    static void like(String talk, int likers) {
        for (int i = 0; i < likers; i++) {
            // Each like comes from a fresh user named fan0, fan1 and so on. With 11 likes, the
            // likers screen lists fan10 first, so it is newest first.
            api("talk/love.do", "token", newUser("fan" + i), "talkId", talk, "type", "1");
        }
    }

    /** The talk's row in the feed, or -1. */
    int indexOf(String talk) {
        // A linear scan over the whole adapter, comparing ids as strings. It returns the first
        // position that matches.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            if (talk.equals(String.valueOf(((HotListItemBean) feed.getAdapter().getItem(i)).getId()))) return i;
        }
        return -1;
    }

    /** Runs the step with HttpUtil's client recording the bodies the app posts to the path. */
    static List<String> posts(String path, Runnable step) {
        // A copy-on-write list, because the interceptor adds to it on the HTTP client's thread
        // while the test thread later reads it.
        List<String> bodies = new CopyOnWriteArrayList<>();
        intercepting(chain -> {
            Buffer body = new Buffer();
            // Every request body is copied into a buffer, but only those whose path ends with the
            // given path are kept. The request then proceeds unchanged, so the app still receives
            // the server's real answer.
            chain.request().body().writeTo(body);
            if (chain.request().url().encodedPath().endsWith(path)) bodies.add(body.readUtf8());
            return chain.proceed(chain.request());
        }, step);
        return bodies;
    }

    /** Opens the app on the feed and waits for the talk's row. */
    int openFeed(String talk) {
        main = launch(MainActivity.class, new Intent());
        feed = list(main);
        // The index is recomputed after the wait, because the feed's adapter contents may change
        // while it loads.
        waitFor("talk " + talk + " in the feed", () -> indexOf(talk) >= 0);
        return indexOf(talk);
    }

    /** Taps a feed row, which opens the talk's detail. */
    TalkDetailActivity tap(int pos) {
        // The position is also passed as the row id. launchNext then picks up the detail screen
        // that the click started.
        feed.performItemClick(row(feed, pos), pos, pos);
        TalkDetailActivity detail = launchNext(main);
        // More than 2 rows means the talk row and the discussion header have loaded, plus either a
        // comment or the empty placeholder. An empty talk shows exactly 3 rows.
        waitFor("the detail", () -> list(detail).getAdapter().getCount() > 2);
        return detail;
    }

    TalkDetailActivity openDetail(String talk) {
        return tap(openFeed(talk));
    }

    /** Closes the detail screen and hands its result to the feed, as the system does. */
    void backToFeed(Activity detail) {
        // The detail finishes itself, after back or after deleting its talk. Only after that is
        // its result code final.
        waitFor("the detail to finish", detail::isFinishing);
        close(detail);
        // Passing the detail's own intent lets the shadow match it to the feed's
        // startActivityForResult request. idle then runs the feed's result handling.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
    }

    @Test
    public void feedRowOpensTheTalkWithLikersAndCommentsPagedByLoadMore() {
        // The setup is 9 likers and 11 comments. The list shows 2 header rows plus a page of 10
        // comments (12 rows), newest first, so c10 is at row 2. Loading more adds the remaining c0
        // as row 12.
        String author = newUser("author8");
        String talk = publishPhoto(author, "a talk with a picture");
        like(talk, 9);
        for (int i = 0; i < 11; i++) comment(author, talk, "c" + i);

        TalkDetailActivity detail = openDetail(talk);
        ListView list = list(detail);
        View top = row(list, 0);
        assertEquals("author8", text(top, R.id.title));
        assertEquals("a talk with a picture", text(top, R.id.content));
        assertEquals(View.VISIBLE, top.findViewById(R.id.content_image).getVisibility());
        assertEquals("9", text(top, R.id.love_count));
        assertEquals("11", text(top, R.id.commit_count));
        // With 9 likers the view love_number_8 is shown, and the summary line gives the count of
        // 9.
        assertEquals(View.VISIBLE, top.findViewById(R.id.love_number_8).getVisibility());
        assertEquals("9人赞过>", text(top, R.id.love_count_des));
        assertEquals("讨论区", ((TextView) row(list, 1)).getText().toString());
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("c10", text(row(list, 2), R.id.comment_content));
        // a load-more that fails for want of network ends, and the next one still asks for page 2
        pullOffline(detail.getWindow().getDecorView(), false);
        loadMore(detail);
        waitFor("the second page", () -> list.getAdapter().getCount() == 13);
        assertEquals("c0", text(row(list, 12), R.id.comment_content));

        // A talk with no comments shows the two header rows plus a placeholder row, and the
        // placeholder's view id is checked.
        TalkDetailActivity empty = openDetail(publish(author, "nobody says a word"));
        assertEquals(3, list(empty).getAdapter().getCount());
        assertEquals(R.id.null_defaut_image, row(list(empty), 2).getId());
    }

    @Test
    public void likeAfterLoadMoreListsPageOneAgainAndLoadMoreAppendsPageTwo() {
        // Page 2 is loaded first, so the list has 13 rows. The like then reloads page 1 (back to
        // 12 rows), and the next load-more must ask for page 2 again and not page 3.
        String author = newUser("author8b");
        String talk = publish(author, "many comments");
        for (int i = 0; i < 11; i++) comment(author, talk, "c" + i);
        setToken(newUser("liker8b"));
        TalkDetailActivity detail = openDetail(talk);
        ListView list = list(detail);
        loadMore(detail);
        waitFor("the second page", () -> list.getAdapter().getCount() == 13);
        click(row(list, 0), R.id.detail_love);
        waitFor("the detail reloaded", () -> text(row(list, 0), R.id.love_count).equals("1"));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("c10", text(row(list, 2), R.id.comment_content));
        loadMore(detail);
        waitFor("the second page again", () -> list.getAdapter().getCount() == 13);
        assertEquals("c0", text(row(list, 12), R.id.comment_content));
    }

    @Test
    public void heartLikesInTheFeedAndOnTheDetailAndTheFeedShowsItAfterBack() {
        // A like in the feed shows at once in the row and on the server. The detail screen's heart
        // then undoes it. The feed row only reflects that after backToFeed delivers the detail's
        // result.
        String talk = publish(newUser("author9"), "like me");
        String me = newUser("liker9");
        setToken(me);
        int pos = openFeed(talk);
        click(row(feed, pos), R.id.item_love);
        waitFor("the feed row liked", () -> text(row(feed, pos), R.id.love_count).equals("1"));
        assertTrue(row(feed, pos).findViewById(R.id.item_love).isSelected());
        assertEquals(1, talkOnServer(me, talk).get("isLoved").getAsInt());

        TalkDetailActivity detail = tap(pos);
        click(row(list(detail), 0), R.id.detail_love);
        waitFor("the detail reloaded", () -> text(row(list(detail), 0), R.id.love_count).equals("0"));
        assertFalse(row(list(detail), 0).findViewById(R.id.detail_love).isSelected());
        assertEquals(0, talkOnServer(me, talk).get("isLoved").getAsInt());

        detail.onBackPressed();
        backToFeed(detail);
        assertEquals("0", text(row(feed, pos), R.id.love_count));
        assertFalse(row(feed, pos).findViewById(R.id.item_love).isSelected());
    }

    @Test
    public void commentsAndRepliesWithTheNickPrefix() {
        // Amy's new comment lands at row 2 (newest first), with Bob's at row 3. Tapping Bob's
        // reply link fills the input with "@bob10 ". The appended text is then sent as a type 1
        // reply on his comment, with the prefix stripped from replyContent.
        String author = newUser("author10");
        String talk = publish(author, "say something");
        int bobs = comment(newUser("bob10"), talk, "first");
        setToken(newUser("amy10"));
        TalkDetailActivity detail = openDetail(talk);
        // a refresh that fails for want of network keeps the talk to comment on
        pullOffline(detail.getWindow().getDecorView(), true);

        send(detail, R.id.comment_input, R.id.comment_send, "nice talk");
        waitFor("the new comment", () -> list(detail).getAdapter().getCount() == 4
                && text(row(list(detail), 2), R.id.comment_content).equals("nice talk"));
        assertEquals("评论成功", lastToast());

        EditText input = detail.findViewById(R.id.comment_input);
        View bobRow = row(list(detail), 3);
        assertEquals("回复", text(bobRow, R.id.comment_repaly));
        click(bobRow, R.id.comment_repaly);
        assertEquals("@bob10 ", input.getText().toString());
        input.append("thanks");
        click(detail.getWindow().getDecorView(), R.id.comment_send);
        waitFor("the reply", () -> replies(bobs).size() == 1);
        JsonObject reply = replies(bobs).get(0).getAsJsonObject();
        assertEquals(1, reply.get("replyType").getAsInt());
        assertEquals("thanks", reply.get("replyContent").getAsString());

        // with the prefix gone the text is a plain comment on the talk
        waitFor("the detail reloaded", () -> list(detail).getAdapter().getCount() == 4
                && text(row(list(detail), 3), R.id.comment_repaly_repay).equals("——查看回复(1)"));
        click(row(list(detail), 3), R.id.comment_repaly);
        // send replaces the whole input text, so the "@bob10 " prefix is dropped. The result is a
        // third top-level comment and no second reply.
        send(detail, R.id.comment_input, R.id.comment_send, "no prefix");
        waitFor("the plain comment", () -> comments(talk).size() == 3);
        assertEquals("no prefix", comments(talk).get(0).getAsJsonObject().get("commentContent").getAsString());
        assertEquals(1, replies(bobs).size());
    }

    @Test
    public void repliesScreenRepliesToTheCommentOrAReplyAndDeletes() {
        // The replies screen shows the comment at row 0 and its replies below it, oldest first.
        // The server list replies(mine) has the same order: hello, to the comment, to you, edited.
        String talk = publish(newUser("author11"), "discuss");
        String me = newUser("me11");
        int mine = comment(me, talk, "my comment");
        api("talk/reply.do", "token", newUser("other11"), "dataId", String.valueOf(mine), "replyContent", "hello", "replyType", "1");
        setToken(me);
        TalkDetailActivity detail = openDetail(talk);
        View row = row(list(detail), 2);
        assertEquals("——查看回复(1)", text(row, R.id.comment_repaly_repay));
        click(row, R.id.comment_repaly_repay);
        ReplyCommentsActivity screen = launchNext(detail);
        ListView list = list(screen);
        waitFor("the replies", () -> list.getAdapter().getCount() == 2);
        assertEquals("my comment", text(row(list, 0), R.id.comment_content));
        assertEquals("hello", text(row(list, 1), R.id.repay_comment_content));

        send(screen, R.id.reply_comment_input, R.id.reply_comment_send, "to the comment");
        waitFor("the type 1 reply", () -> list.getAdapter().getCount() == 3);
        // Replying to a reply prefixes the input with its author. That send becomes a type 2 reply
        // carrying toName, and its shown content keeps the prefix.
        click(row(list, 1), R.id.repay_comment_repaly);
        EditText input = screen.findViewById(R.id.reply_comment_input);
        assertEquals("@other11 ", input.getText().toString());
        input.append("to you");
        click(screen.getWindow().getDecorView(), R.id.reply_comment_send);
        waitFor("the type 2 reply", () -> list.getAdapter().getCount() == 4);
        assertEquals("@other11 to you", text(row(list, 3), R.id.repay_comment_content));
        // the reply still aimed at "hello", but with its prefix edited it goes to the comment
        send(screen, R.id.reply_comment_input, R.id.reply_comment_send, "@other1 edited");
        waitFor("the edited reply", () -> list.getAdapter().getCount() == 5);
        JsonArray sent = replies(mine);
        assertEquals(1, sent.get(1).getAsJsonObject().get("replyType").getAsInt());
        assertEquals(2, sent.get(2).getAsJsonObject().get("replyType").getAsInt());
        assertEquals("other11", sent.get(2).getAsJsonObject().get("toName").getAsString());
        assertEquals(1, sent.get(3).getAsJsonObject().get("replyType").getAsInt());
        assertEquals("@other1 edited", sent.get(3).getAsJsonObject().get("replyContent").getAsString());

        // two own replies deleted in quick succession: both answers come after both taps
        assertEquals("删除", text(row(list, 2), R.id.repay_comment_repaly));
        // The two rows are captured before any tap, so the second tap lands on the original view
        // even if the list changes after the first delete.
        View first = row(list, 2), second = row(list, 3);
        // The latch counts both delete requests. Each interceptor call counts down and then waits
        // up to 5 s for the other, so neither delete gets a response until both have been sent.
        CountDownLatch bothSent = new CountDownLatch(2);
        intercepting(chain -> {
            if (chain.request().url().encodedPath().endsWith("talk/reply/delete.do")) {
                bothSent.countDown();
                try {
                    bothSent.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return chain.proceed(chain.request());
        }, () -> {
            click(first, R.id.repay_comment_repaly);
            confirm();
            click(second, R.id.repay_comment_repaly);
            confirm();
            // 5 rows minus the 2 deleted replies leaves the comment, hello, and the edited reply.
            waitFor("the replies deleted", () -> list.getAdapter().getCount() == 3);
        });
        assertEquals("@other1 edited", text(row(list, 2), R.id.repay_comment_content));
        assertEquals(2, replies(mine).size());

        // On the replies screen, the comment row's link deletes the comment. Once the comment is
        // gone, the screen closes itself.
        click(row(list, 0), R.id.comment_repaly);
        confirm();
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(0, comments(talk).size());
    }

    @Test
    public void deleteOwnCommentFromTheDetailList() {
        String talk = publish(newUser("author12"), "comment and regret");
        String me = newUser("me12");
        comment(newUser("other12"), talk, "stays");
        comment(me, talk, "regret");
        setToken(me);
        ListView list = list(openDetail(talk));
        // Newest first: my comment "regret" is row 2 and shows the delete label, while the other
        // user's comment at row 3 shows reply.
        assertEquals("回复", text(row(list, 3), R.id.comment_repaly));
        assertEquals("删除", text(row(list, 2), R.id.comment_repaly));
        click(row(list, 2), R.id.comment_repaly);
        confirm();
        waitFor("the row removed", () -> list.getAdapter().getCount() == 3);
        assertEquals("stays", text(row(list, 2), R.id.comment_content));
        assertEquals(1, comments(talk).size());
    }

    @Test
    public void likersStripOpensTheLikersPaged() {
        String talk = publish(newUser("author13"), "much loved");
        // Likers are paged 10 at a time, newest first. The load-more after the failed offline pull
        // must still fetch page 2, which holds only fan0.
        like(talk, 11);
        TalkDetailActivity detail = openDetail(talk);
        click(row(list(detail), 0), R.id.detail_love_list);
        TalkLoveActivity likers = launchNext(detail);
        ListView list = list(likers);
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("fan10", text(row(list, 0), R.id.talk_love_nickname));
        pullOffline(likers.getWindow().getDecorView(), false);
        loadMore(likers);
        waitFor("the second page", () -> list.getAdapter().getCount() == 11);
        assertEquals("fan0", text(row(list, 10), R.id.talk_love_nickname));
    }

    @Test
    public void sheetOnSomeoneElsesTalkFollowsAndReportsWithAReason() {
        String author = newUser("author14");
        String talk = publish(author, "report me");
        String other = publish(author, "his other talk");
        String me = newUser("me14");
        setToken(me);
        int pos = openFeed(talk);
        click(row(feed, pos), R.id.item_focus);
        View sheet = sheet(main);
        assertEquals("关注", text(sheet, R.id.action_sheet_one));
        assertEquals("举报此内容", text(sheet, R.id.action_sheet_two));
        click(sheet, R.id.action_sheet_one);
        waitFor("the follow", () -> "关注成功".equals(lastToast()));
        // Following is per author. The author's other talk then offers unfollow, and unfollowing
        // through it clears isFollowed on the first talk too.
        assertEquals(1, talkOnServer(me, talk).get("isFollowed").getAsInt());
        // his other row follows too
        click(row(feed, indexOf(other)), R.id.item_focus);
        assertEquals("取消关注", text(sheet(main), R.id.action_sheet_one));
        click(sheet(main), R.id.action_sheet_one);
        waitFor("the unfollow", () -> "取关成功".equals(lastToast()));
        assertEquals(0, talkOnServer(me, talk).get("isFollowed").getAsInt());

        click(row(feed, pos), R.id.item_focus);
        click(sheet(main), R.id.action_sheet_two);
        ReportActivity report = launchNext(main);
        View screen = report.getWindow().getDecorView();
        // Only posts to talk/report.do are recorded. The first tap, with no reason chosen, shows a
        // toast and posts nothing, so exactly one body arrives. Choosing grid item 2 puts that
        // item's reason into the posted JSON.
        List<String> sent = posts("talk/report.do", () -> {
            click(screen, R.id.report_bt_report);
            assertEquals("不要闹，必须选择，还要不算你诽谤", lastToast());
            GridView grid = report.findViewById(R.id.report_gv_main);
            row(grid, 2).performClick();
            click(screen, R.id.report_bt_report);
            waitFor("the report sent", report::isFinishing);
        });
        assertEquals("打小报告成功喽", lastToast());
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("\"reportContent\":\"有害信息\""));
        assertEquals(1, talkOnServer(me, talk).get("reportCount").getAsInt());
    }

    @Test
    public void sheetOnOwnTalkDeletesItFromTheFeedAndFromTheDetail() {
        // On the user's own talk, the sheet offers only delete. Deleting from the feed removes the
        // row directly, while deleting from the detail removes it only after the detail's result
        // reaches the feed.
        String me = newUser("me14b");
        String first = publish(me, "delete me in the feed");
        String second = publish(me, "delete me on the detail");
        setToken(me);
        int pos = openFeed(first);
        click(row(feed, pos), R.id.item_focus);
        View sheet = sheet(main);
        assertEquals("删除", text(sheet, R.id.action_sheet_one));
        assertEquals(View.GONE, sheet.findViewById(R.id.action_sheet_two).getVisibility());
        click(sheet, R.id.action_sheet_one);
        waitFor("the row gone", () -> indexOf(first) < 0);
        assertEquals("删除成功", lastToast());

        TalkDetailActivity detail = tap(indexOf(second));
        click(row(list(detail), 0), R.id.focus);
        assertEquals("删除", text(sheet(detail), R.id.action_sheet_one));
        click(sheet(detail), R.id.action_sheet_one);
        backToFeed(detail);
        assertEquals(-1, indexOf(second));
        // The user's publish list on the server is empty, so both talks were really deleted.
        assertEquals(0, api("my/publish.do", "token", me, "pageNo", "1", "userId", "").getAsJsonArray().size());
    }

    @Test
    public void detailSheetOnSomeoneElsesTalkFollowsAndOpensTheReport() {
        String talk = publish(newUser("author15"), "follow me from the detail");
        String me = newUser("me15");
        setToken(me);
        TalkDetailActivity detail = openDetail(talk);
        click(row(list(detail), 0), R.id.focus);
        assertEquals("举报此内容", text(sheet(detail), R.id.action_sheet_two));
        click(sheet(detail), R.id.action_sheet_one);
        waitFor("the follow", () -> "关注成功".equals(lastToast()));
        assertEquals(1, talkOnServer(me, talk).get("isFollowed").getAsInt());
        click(row(list(detail), 0), R.id.focus);
        assertEquals("取消关注", text(sheet(detail), R.id.action_sheet_one));
        click(sheet(detail), R.id.action_sheet_two);
        // The report entry starts a screen whose int extra talk_id matches the talk's numeric id.
        assertEquals(talk, String.valueOf(shadowOf(detail).getNextStartedActivity().getIntExtra("talk_id", 0)));
    }

    @Test
    public void feedHeartFlipsStateAndMovesTheCountByOneBothWays() {
        // Before the feed opens, the talk has 2 likes, one from a fan and one from me. Unliking
        // gives 1, and liking again gives 2, with the heart's selected state following each
        // change.
        String talk = publish(newUser("author16"), "loved twice");
        like(talk, 1);
        String me = newUser("me16");
        api("talk/love.do", "token", me, "talkId", talk, "type", "1");
        setToken(me);
        int pos = openFeed(talk);
        assertTrue(row(feed, pos).findViewById(R.id.item_love).isSelected());
        click(row(feed, pos), R.id.item_love);
        waitFor("the unlike", () -> text(row(feed, pos), R.id.love_count).equals("1"));
        assertFalse(row(feed, pos).findViewById(R.id.item_love).isSelected());
        assertEquals(0, talkOnServer(me, talk).get("isLoved").getAsInt());
        click(row(feed, pos), R.id.item_love);
        waitFor("the like again", () -> text(row(feed, pos), R.id.love_count).equals("2"));
        assertTrue(row(feed, pos).findViewById(R.id.item_love).isSelected());
    }

    @Test
    public void emptyCommentPageStepsThePageBackSoTheNextLoadMoreAsksAgain() {
        String author = newUser("author17");
        String talk = publish(author, "ten comments");
        // Exactly 10 comments fill page 1, so the first load-more returns an empty page. The
        // footer then shows its done text, and the count stays at 12.
        for (int i = 0; i < 10; i++) comment(author, talk, "c" + i);
        TalkDetailActivity detail = openDetail(talk);
        ListView list = list(detail);
        assertEquals(12, list.getAdapter().getCount());
        loadMore(detail);
        waitFor("the empty page", () -> text(detail.getWindow().getDecorView(), R.id.swipe_load_more_footer).equals("完成加载"));
        assertEquals(12, list.getAdapter().getCount());
        // With c10 added, page 2 holds the 11th-newest comment, c0. The next load-more asking for
        // page 2 again adds c0 as row 12.
        comment(author, talk, "c10");
        loadMore(detail);
        waitFor("page 2 again", () -> list.getAdapter().getCount() == 13);
        assertEquals("c0", text(row(list, 12), R.id.comment_content));
    }
}
