/*
 * Robolectric tests that drive the Focus tab, the recommend grid, the Mine header and the follow,
 * like and message lists. Each scenario is set up through direct server calls, then checked both
 * in the views and in the server's own answers. The static helpers find the list and swipe views
 * that every screen shares by id, locate rows, and wrap the follow, like and follow-check
 * endpoints. mineTab and launchListed open a screen and wait until its list holds an exact row
 * count, which every test does before it reads any row. Each test makes its own users with newUser
 * before opening MainActivity.
 */
package com.tallavo.tallavo;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonElement;
import com.tallavo.tallavo.javabean.AccountDetailBean;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.javabean.LoveCommentBean;
import com.tallavo.tallavo.javabean.RecommendListBean;
import com.tallavo.tallavo.views.AccountActivity;
import com.tallavo.tallavo.views.EditPersonInfoActivity;
import com.tallavo.tallavo.views.FocusAnywayActivity;
import com.tallavo.tallavo.views.LoveCommentActivity;
import com.tallavo.tallavo.views.LovesActivity;
import com.tallavo.tallavo.views.RecommendListActivity;
import com.tallavo.tallavo.views.TalkDetailActivity;
import com.tallavo.tallavo.views.fragment.FocusFragment;
import com.tallavo.tallavo.views.fragment.MineFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Focus tab and recommendations, own and others' pages, follow lists, likes and comments received. */
public class FocusAndMineTest extends AppTestBase {

    /**
     * The decor view is the root for id lookups anywhere in the activity's window, including rows
     * inside fragments.
     */
    static View view(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void clickRow(ListView list, int position) {
        // The position also serves as the row id. The idle call lets the work the item listener
        // posts run before the caller checks its effects.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    static ListView list(View root) {
        // Every list screen here uses the id swipe_target for its ListView, so one helper serves
        // the Mine tab, the follow lists, the likes list and the message tabs alike.
        return root.findViewById(R.id.swipe_target);
    }

    static SwipeToLoadLayout swipe(View root) {
        return root.findViewById(R.id.swipeToLoadLayout);
    }

    /** The row of a follow list whose nickname is nick. */
    static View userRow(ListView list, String nick) {
        // Scans every adapter position and returns the first row whose nickname matches. It throws
        // instead of returning null, so a missing user fails the test at the lookup.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (nick.equals(text(row(list, i), R.id.focus_anyway_nick_name))) return row(list, i);
        }
        throw new AssertionError("no row of " + nick);
    }

    static void follow(String token, String whom) {
        // Sets up a follow on the server directly, without the UI. whom is turned into a user id
        // through userId.
        api("user/follow.do", "token", token, "userId", userId(whom), "type", "1");
    }

    static void like(String token, String talkId) {
        // Likes talkId as token's user through the server, without going through the UI.
        api("talk/love.do", "token", token, "talkId", talkId, "type", "1");
    }

    static boolean follows(String token, String whom) {
        // Searches only page 1 of token's follow list, as raw JSON text, for a quoted userId field
        // equal to whom's id. A followed user beyond the first page would read as not followed.
        return api("my/me/follow.do", "token", token, "pageNo", "1", "userId", "").toString()
                .contains("\"userId\":\"" + userId(whom) + "\"");
    }

    /** Logs in as token, opens the Mine tab and waits for its header and rows. */
    MainActivity mineTab(String token, int rows) {
        setToken(token);
        MainActivity main = launch(MainActivity.class, new Intent());
        click(view(main), R.id.tab_bar_mine);
        ListView list = mineList(main);
        // rows counts the header as well as the talk rows. An account with no talks settles at 2,
        // the header plus one placeholder row, and one with 12 talks settles at 11, the header
        // plus a first page of 10.
        waitFor("own page", () -> list.getAdapter().getCount() == rows);
        drain(main);
        return main;
    }

    static ListView mineList(MainActivity main) {
        // The Mine list lives in the MineFragment that shown returns, not directly in the
        // activity.
        return list(shown(main, MineFragment.class).getView());
    }

    <T extends Activity> T launchListed(Activity from, int rows) {
        // T is inferred from the caller's assignment, so a wrong screen type fails with a
        // ClassCastException.
        T next = launchNext(from);
        ListView list = list(view(next));
        // The count must match exactly. A list that settles on any other count never satisfies the
        // condition.
        waitFor("list of " + next, () -> list.getAdapter().getCount() == rows);
        return next;
    }

    @Test
    public void focusTabEmptyOpensRecommendedUsersWhoseFollowFillsTheTab() {
        String me = newUser("focus15");
        // The nanoTime suffix makes the nickname distinct enough to find the star's row among
        // users left by earlier runs.
        String nick = "star" + System.nanoTime() % 100000;
        String star = newUser(nick);
        String talk = publish(star, "talk of the star");
        newUser("another15");
        setToken(me);
        MainActivity main = launch(MainActivity.class, new Intent());
        click(view(main), R.id.tab_bar_focus);
        View focus = shown(main, FocusFragment.class).getView();
        // With no follows, the focus page shows the no_focus_page view and hides the swipe layout,
        // as the next assertion checks.
        waitFor("empty focus page", () -> focus.findViewById(R.id.no_focus_page).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, focus.findViewById(R.id.swipeToLoadLayout).getVisibility());

        click(focus, R.id.focus_need_login);
        // The focus_need_login button on the empty page opens RecommendListActivity.
        RecommendListActivity recommend = launchNext(main);
        AdapterView<?> grid = recommend.findViewById(R.id.recommend_list_view);
        View starRow = null;
        // Pages through the recommendations until the star's row appears. The page > 100 check
        // stops the loop if the star never shows up.
        for (int page = 1; starRow == null; page++) {
            // The screen opens on page 1. Each later page is reached through the change-others
            // button, which must ask the server for the next page number.
            if (page > 1) click(view(recommend), R.id.recommend_change_others);
            // each page replaces the grid with exactly the server's page
            List<String> ids = new ArrayList<>();
            // Asks the server for the same page as me, to get the ids the grid must show.
            for (JsonElement u : api("user/follow/recommend.do", "token", me, "pageNo", "" + page).getAsJsonArray()) {
                ids.add(u.getAsJsonObject().get("id").getAsString());
            }
            // List.equals also compares order, so the grid must hold the server's page in the same
            // order, with nothing left over from the page before.
            waitFor("a recommend page", () -> ids.equals(gridIds(grid)));
            // The logged-in user must never be recommended to himself.
            assertFalse(ids.contains(userId(me)));
            for (int i = 0; i < grid.getCount(); i++) {
                // The loop does not stop at a match, so the last matching row is kept.
                if (nick.equals(text(row(grid, i), R.id.recommend_nick_name))) starRow = row(grid, i);
            }
            if (page > 100) fail("star not recommended");
        }
        Button button = starRow.findViewById(R.id.recommend_focus_button);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        // After a successful follow, the button's label changes to the second label and the button
        // is disabled.
        waitFor("followed", () -> "已关注".equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertTrue(follows(me, star));
        // that row's view, recycled for another user on the next page, can follow again
        click(view(recommend), R.id.recommend_change_others);
        String starId = userId(star);
        // Waits until the page no longer holds the star, so position 0 belongs to someone else.
        waitFor("the next page", () -> !gridIds(grid).contains(starId));
        // Rebinding starRow's view for position 0 imitates the adapter reusing it. The same Button
        // object must come back enabled, with the first label.
        grid.getAdapter().getView(0, starRow, grid);
        assertEquals("关注", button.getText().toString());
        assertTrue(button.isEnabled());

        click(view(recommend), R.id.top_bar_right);
        // The top-right button finishes the recommend screen with RESULT_OK.
        assertTrue(recommend.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recommend).getResultCode());
        // The result is handed to main through its shadow, the way the framework delivers it when
        // the screen closes. This makes the focus tab load the followed user's talks.
        shadowOf(main).receiveResult(recommend.getIntent(), Activity.RESULT_OK, null);
        ListView list = list(focus);
        waitFor("focus talks", () -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, focus.findViewById(R.id.swipeToLoadLayout).getVisibility());
        // The star's talk is the first item of the focus list, compared by id.
        assertEquals(talk, "" + ((HotListItemBean) list.getAdapter().getItem(0)).getId());
        assertEquals("talk of the star", text(row(list, 0), R.id.content));
    }

    static List<String> gridIds(AdapterView<?> grid) {
        List<String> ids = new ArrayList<>();
        // Ids are turned into strings with "" + so they compare equal to the string ids read from
        // the server's JSON.
        for (int i = 0; i < grid.getCount(); i++) ids.add("" + ((RecommendListBean) grid.getItemAtPosition(i)).getId());
        return ids;
    }

    @Test
    public void minePageShowsHeaderWithDotsAndPagesOwnTalks() {
        String me = newUser("mine16");
        String fan = newUser("fan16");
        String first = publish(me, "m16 talk 0");
        // 12 talks in all, numbered 0 to 11, with talk 0 published first.
        for (int i = 1; i < 12; i++) publish(me, "m16 talk " + i);
        follow(fan, me);
        like(fan, first);
        api("talk/comment.do", "token", fan, "talkId", first, "commentContent", "hi");
        // 11 rows: the header plus a first page of 10 talks, newest first.
        MainActivity main = mineTab(me, 11);
        ListView list = mineList(main);
        View header = row(list, 0);
        assertEquals("mine16", text(header, R.id.mine_top_nick_name));
        // me follows nobody, while fan has followed, liked and commented once each. That gives the
        // counts 0, 1, 1 and 1.
        assertEquals("0", text(header, R.id.mine_top_my_focus_count));
        assertEquals("1", text(header, R.id.mine_top_focus_mine_count));
        assertEquals("1", text(header, R.id.mine_top_love_count));
        assertEquals("1", text(header, R.id.mine_top_comment_message_count));
        // Each of the three counters with unseen news shows its red dot.
        for (int dot : new int[]{R.id.mine_top_focus_mine_red, R.id.mine_top_love_red, R.id.mine_top_comment_red}) {
            assertEquals(View.VISIBLE, header.findViewById(dot).getVisibility());
        }
        // Row 1 is the newest talk, so its number is 11, not 0.
        assertEquals("m16 talk 11", text(row(list, 1), R.id.content));

        swipe(shown(main, MineFragment.class).getView()).setLoadingMore(true);
        // 13 rows: the header plus all 12 talks, after the second page adds the remaining 2.
        waitFor("second page", () -> list.getAdapter().getCount() == 13);
        assertEquals("m16 talk 0", text(row(list, 12), R.id.content));

        // On the own page: the heart likes one's own talk, on the server and in the row.
        click(row(list, 12), R.id.item_love);
        // The count goes from 1 (fan's like) to 2 once the owner likes the talk too.
        waitFor("the like", () -> text(row(list, 12), R.id.love_count).equals("2"));
        assertTrue(row(list, 12).findViewById(R.id.item_love).isSelected());
        // The server's detail for the talk must report it as liked by me.
        assertEquals(1, api("talk/detail.do", "token", me, "talkId", first).getAsJsonObject().get("isLoved").getAsInt());

        click(header, R.id.mine_top_mine_focus_content);
        assertEquals("还是个0哎", lastToast());
        // With zero follows, tapping the counter only shows a toast and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(header, R.id.mine_top_head_iamge);
        EditPersonInfoActivity edit = launchNext(main);
        // The edit screen opens filled in with the current nickname.
        assertEquals("mine16", text(view(edit), R.id.et_nick_name));
    }

    @Test
    public void emptyOwnPageToastsZeroCountersAndItsPlaceholderOpensPublish() {
        // A new user has no talks, so the list holds the header and one placeholder row.
        MainActivity main = mineTab(newUser("empty16"), 2);
        ListView list = mineList(main);
        View header = row(list, 0);
        for (int counter : new int[]{R.id.mine_top_mine_focus_content, R.id.mine_top_focus_mine_content,
                R.id.mine_top_love_mine_content, R.id.mine_top_comment_mine_content}) {
            // The toast shadow is reset so lastToast reflects only this click, not the one before.
            org.robolectric.shadows.ShadowToast.reset();
            click(header, counter);
            assertEquals("还是个0哎", lastToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        clickRow(list, 1);
        // Tapping the placeholder row switches main to the publish tab.
        assertTrue(main.findViewById(R.id.tab_bar_publish).isSelected());
    }

    @Test
    public void ownPageThatFailsToLoadShowsAPlaceholderHeader() {
        // A token the server does not know makes the account load fail.
        setToken("no-such-token");
        MainActivity main = launch(MainActivity.class, new Intent());
        click(view(main), R.id.tab_bar_mine);
        ListView list = mineList(main);
        // Even after the failure, the list shows two rows: a placeholder header and the
        // placeholder row.
        waitFor("placeholder header", () -> list.getAdapter().getCount() == 2);
        View header = row(list, 0);
        // The placeholder header shows two dashes for the name and zeros for every count, and its
        // counters toast like those of an empty account.
        assertEquals("--", text(header, R.id.mine_top_nick_name));
        assertEquals("0", text(header, R.id.mine_top_my_focus_count));
        assertEquals("0", text(header, R.id.mine_top_focus_mine_count));
        click(header, R.id.mine_top_mine_focus_content);
        assertEquals("还是个0哎", lastToast());
    }

    @Test
    public void followListsFromOwnPageFollowAndUnfollowFromARow() {
        String me = newUser("me17");
        String followed = newUser("followed17");
        String friend = newUser("friend17");
        String fan = newUser("fan17");
        // me follows followed and friend, and friend follows me back, which makes the follow
        // mutual. fan follows me one way.
        follow(me, followed);
        follow(me, friend);
        follow(friend, me);
        follow(fan, me);
        // me has no talks, so the Mine list settles at header plus placeholder.
        MainActivity main = mineTab(me, 2);
        View header = row(mineList(main), 0);
        assertEquals("2", text(header, R.id.mine_top_my_focus_count));

        click(header, R.id.mine_top_mine_focus_content);
        FocusAnywayActivity mine = launchListed(main, 2);
        assertEquals("我关注的", text(view(mine), R.id.top_bar_title));
        ListView list = list(view(mine));
        assertEquals("取消关注", text(userRow(list, "followed17"), R.id.focus_anyway_focus_button));
        // followed17's only follower is me, so his row reads one follower.
        assertEquals("1人关注", text(userRow(list, "followed17"), R.id.focus_anyway_focus_count));
        // friend17 follows me back, so his row shows the mutual label instead of the unfollow
        // label.
        assertEquals("互相关注", text(userRow(list, "friend17"), R.id.focus_anyway_focus_button));

        click(header, R.id.mine_top_focus_mine_content);
        // My fans are friend17 and fan17, so the list holds 2 rows.
        FocusAnywayActivity fans = launchListed(main, 2);
        assertEquals("关注我的", text(view(fans), R.id.top_bar_title));
        ListView fanList = list(view(fans));
        assertEquals("关注", text(userRow(fanList, "fan17"), R.id.focus_anyway_focus_button));
        // fan17 is not followed back, so the button offers a follow. Pressing it follows him and
        // turns the label into unfollow.
        click(userRow(fanList, "fan17"), R.id.focus_anyway_focus_button);
        waitFor("followed back", () -> "取消关注".equals(text(userRow(fanList, "fan17"), R.id.focus_anyway_focus_button)));
        assertTrue(follows(me, fan));
        // A second press undoes the follow. The server's follow list is checked after each step.
        click(userRow(fanList, "fan17"), R.id.focus_anyway_focus_button);
        waitFor("unfollowed", () -> "关注".equals(text(userRow(fanList, "fan17"), R.id.focus_anyway_focus_button)));
        assertFalse(follows(me, fan));
        // From the fans list, pressing friend17's mutual button unfollows him and leaves the plain
        // follow label.
        click(userRow(fanList, "friend17"), R.id.focus_anyway_focus_button);
        waitFor("mutual undone", () -> "关注".equals(text(userRow(fanList, "friend17"), R.id.focus_anyway_focus_button)));
        assertFalse(follows(me, friend));
    }

    @Test
    public void likesReceivedArePagedAndOpenTheTalkOrTheLiker() {
        String me = newUser("me18");
        String fan = newUser("fan18");
        List<String> talks = new ArrayList<>();
        // Each of the 12 talks gets exactly one like from fan.
        for (int i = 0; i < 12; i++) {
            talks.add(publish(me, "m18 talk " + i));
            like(fan, talks.get(i));
        }
        MainActivity main = mineTab(me, 11);
        click(row(mineList(main), 0), R.id.mine_top_love_mine_content);
        // The likes list shows 10 rows on its first page.
        LovesActivity loves = launchListed(main, 10);
        ListView list = list(view(loves));
        View first = row(list, 0);
        assertEquals("fan18", text(first, R.id.love_comment_nick_name));
        assertEquals("赞了你的帖子", text(first, R.id.love_comment_content));
        // The newest like comes first, on talk 11, the last one published.
        assertEquals("m18 talk 11", text(first, R.id.love_comment_talk));

        swipe(view(loves)).setLoadingMore(true);
        // Waits for at least 12 rows, then checks exactly 12 rows with 12 distinct talk ids. A
        // page that repeated rows or overlapped would fail one of the two checks.
        waitFor("second page", () -> list.getAdapter().getCount() >= 12);
        Set<Integer> liked = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            liked.add(((LoveCommentBean) list.getAdapter().getItem(i)).getTalkId());
        }
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(12, liked.size());

        // Row 11 is the oldest like, on talks.get(0). Its row opens TalkDetailActivity with the
        // talk id as the int extra "id".
        clickRow(list, 11);
        Intent talk = shadowOf(loves).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(talks.get(0), "" + talk.getIntExtra("id", 0));
        click(row(list, 0), R.id.love_comment_head_image);
        // fan18 has no talks, so his page holds his header and one more row.
        AccountActivity liker = launchListed(loves, 2);
        assertEquals("fan18", text(row(list(view(liker)), 0), R.id.mine_top_nick_name));
    }

    @Test
    public void messagesReceivedShowCommentsAndRepliesInTwoTabs() {
        String me = newUser("me19");
        String fan = newUser("fan19");
        String talk = publish(me, "m19 talk");
        // fan writes 11 comments, and me then writes one on his own talk.
        for (int i = 0; i < 11; i++) api("talk/comment.do", "token", fan, "talkId", talk, "commentContent", "c19 " + i);
        api("talk/comment.do", "token", me, "talkId", talk, "commentContent", "mine19");
        String mine = null;
        // Only page 1 of the comment list is searched for my comment's id. mine stays null if it
        // is not there.
        for (JsonElement c : api("talk/comment/list.do", "token", me, "talkId", talk, "pageNo", "1").getAsJsonArray()) {
            if ("mine19".equals(c.getAsJsonObject().get("commentContent").getAsString())) mine = c.getAsJsonObject().get("id").getAsString();
        }
        // fan replies to my comment.
        api("talk/reply.do", "token", fan, "dataId", mine, "replyContent", "r19", "replyType", "1");
        MainActivity main = mineTab(me, 2);
        View header = row(mineList(main), 0);
        // 11 comments from fan plus 1 reply make 12. My own comment on my talk is not counted.
        assertEquals("12", text(header, R.id.mine_top_comment_message_count));

        click(header, R.id.mine_top_comment_mine_content);
        LoveCommentActivity messages = launchNext(main);
        TabLayout tabs = messages.findViewById(R.id.love_comment_tl);
        assertEquals("收到评论", tabs.getTabAt(0).getText().toString());
        assertEquals("收到回复", tabs.getTabAt(1).getText().toString());
        List<Fragment> pages = messages.getSupportFragmentManager().getFragments();
        // One fragment per tab: received comments first, received replies second.
        assertEquals(2, pages.size());
        ListView comments = list(pages.get(0).getView());
        ListView replies = list(pages.get(1).getView());
        // The comments tab's first page holds 10 of the 11 comments. The replies tab holds the
        // single reply.
        waitFor("messages", () -> comments.getAdapter().getCount() == 10 && replies.getAdapter().getCount() == 1);
        // The newest comment, c19 10, comes first.
        assertEquals("c19 10", text(row(comments, 0), R.id.love_comment_content));
        swipe(pages.get(0).getView()).setLoadingMore(true);
        waitFor("second page", () -> comments.getAdapter().getCount() >= 11);
        assertEquals(11, comments.getAdapter().getCount());
        // The second page brings the 11th, oldest comment, c19 0.
        assertEquals("c19 0", text(row(comments, 10), R.id.love_comment_content));
        assertEquals("r19", text(row(replies, 0), R.id.love_comment_content));
        // A reply row shows the reply and, below it, my comment it answers.
        assertEquals("mine19", text(row(replies, 0), R.id.love_comment_reply));

        clickRow(comments, 0);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), opened.getComponent().getClassName());
        // A comment row opens the talk the comment was left on.
        assertEquals(talk, "" + opened.getIntExtra("id", 0));
        clickRow(replies, 0);
        // A reply row opens a two-row thread: my comment, then the reply to it.
        ListView thread = list(view(launchListed(messages, 2)));
        assertEquals("mine19", text(row(thread, 0), R.id.comment_content));
        assertEquals("r19", text(row(thread, 1), R.id.repay_comment_content));
    }

    @Test
    public void anotherUsersPageFromAFeedHeadShowsHisHeaderTalksAndFollowLists() {
        String he = newUser("he20");
        String hisIdol = newUser("idol20");
        String hisFan = newUser("fan20");
        follow(he, hisIdol);
        follow(hisFan, he);
        String talk = publish(he, "his talk 20");
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView feed = main.findViewById(R.id.swipe_target);
        waitFor("feed", () -> feed.getAdapter().getCount() > 0);
        int at = 0;
        while (!talk.equals("" + ((HotListItemBean) feed.getAdapter().getItem(at)).getId())) at++;
        click(row(feed, at), R.id.ly_head_image);
        // he has one talk, so his page holds his header and that talk.
        AccountActivity account = launchListed(main, 2);
        View page = view(account);
        assertEquals("他的", text(page, R.id.top_bar_title));
        View header = row(list(page), 0);
        assertEquals("he20", text(header, R.id.mine_top_nick_name));
        // Another user's page uses third-person titles for the counters and hides the comment
        // counter.
        assertEquals("他关注的", text(header, R.id.mine_top_mine_focus_content_title));
        assertEquals("关注他的", text(header, R.id.mine_top_focus_mine_content_title));
        assertEquals(View.GONE, header.findViewById(R.id.mine_top_comment_mine_content).getVisibility());
        assertEquals("his talk 20", text(row(list(page), 1), R.id.content));

        click(header, R.id.mine_top_mine_focus_content);
        // He follows one user and has one fan, so each of his follow lists holds one row.
        FocusAnywayActivity idols = launchListed(account, 1);
        assertEquals("TA关注的", text(view(idols), R.id.top_bar_title));
        userRow(list(view(idols)), "idol20");
        click(header, R.id.mine_top_focus_mine_content);
        FocusAnywayActivity fans = launchListed(account, 1);
        assertEquals("关注TA的", text(view(fans), R.id.top_bar_title));
        userRow(list(view(fans)), "fan20");

        // recreated by the system, the page still shows him, once
        AccountActivity again = recreate(account);
        View restored = view(again);
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        assertEquals("他的", text(restored, R.id.top_bar_title));
        waitFor("his header again", () -> list(restored).getAdapter().getCount() == 2
                && "he20".equals(text(row(list(restored), 0), R.id.mine_top_nick_name)));
        // The top-right button finishes the restored page.
        click(restored, R.id.top_bar_right);
        assertTrue(again.isFinishing());
    }

    // A load-more of a follow list that fails for want of network ends, and the next one
    // still brings page 2.
    @Test
    public void followListLoadMoreThatFailsOfflineAsksForTheSamePageAgain() {
        String me = newUser("me17b");
        // 11 users, all named idol17b, each followed by me, so the follow list spans two pages of
        // 10 and 1.
        for (int i = 0; i < 11; i++) follow(me, newUser("idol17b"));
        MainActivity main = mineTab(me, 2);
        click(row(mineList(main), 0), R.id.mine_top_mine_focus_content);
        // The first page of the follow list shows 10 rows.
        FocusAnywayActivity idols = launchListed(main, 10);
        pullOffline(view(idols), false);
        swipe(view(idols)).setLoadingMore(true);
        // 11 rows, the first page's 10 plus page 2's one, after the offline attempt.
        waitFor("the second page", () -> list(view(idols)).getAdapter().getCount() == 11);
    }

    @Test
    public void newsDotsClearWhenTheirListsAreOpenedAndStayClearedOnReload() {
        String me = newUser("me-dots");
        String fan = newUser("fan-dots");
        String talk = publish(me, "dots talk");
        follow(fan, me);
        like(fan, talk);
        api("talk/comment.do", "token", fan, "talkId", talk, "commentContent", "dots");
        MainActivity main = mineTab(me, 2);
        ListView list = mineList(main);
        // Each pair holds a counter to tap and the red dot that belongs to it.
        int[][] counters = {{R.id.mine_top_focus_mine_content, R.id.mine_top_focus_mine_red},
                {R.id.mine_top_love_mine_content, R.id.mine_top_love_red},
                {R.id.mine_top_comment_mine_content, R.id.mine_top_comment_red}};
        for (int[] c : counters) {
            assertEquals(View.VISIBLE, row(list, 0).findViewById(c[1]).getVisibility());
            // The dot must be hidden as soon as the counter is tapped, before the list screen
            // loads.
            click(row(list, 0), c[0]);
            assertEquals(View.GONE, row(list, 0).findViewById(c[1]).getVisibility());
            Activity opened = launchNext(main);
            View lists = view(opened);
            // LoveCommentActivity keeps its lists in fragments. The first one, received comments,
            // holds the single comment.
            if (opened instanceof LoveCommentActivity) lists = ((FragmentActivity) opened).getSupportFragmentManager().getFragments().get(0).getView();
            ListView shown = list(lists);
            // One follower, one like and one comment mean each list shows one row.
            waitFor("list of " + opened, () -> shown.getAdapter().getCount() == 1);
        }
        Object before = list.getAdapter().getItem(0);
        swipe(shown(main, MineFragment.class).getView()).setRefreshing(true);
        // Waiting for a different header object keeps the old header bean from satisfying the
        // check before the refresh lands.
        waitFor("reload", () -> list.getAdapter().getItem(0) != before && list.getAdapter().getCount() == 2);
        AccountDetailBean reloaded = (AccountDetailBean) list.getAdapter().getItem(0);
        // The server now reports no unseen follows, likes or messages: the three flags add up to
        // zero.
        assertEquals(0, reloaded.getHasFollow() + reloaded.getHasLove() + reloaded.getHasMessage());
        for (int[] c : counters) assertEquals(View.GONE, row(list, 0).findViewById(c[1]).getVisibility());
    }
}
