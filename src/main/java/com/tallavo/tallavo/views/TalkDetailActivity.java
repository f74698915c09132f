/*
 * Shows one talk with its paged comments and lets the user comment, reply, follow, delete, report,
 * share and open the like list, then hands the talk's latest state back to the caller on exit.
 * dataList is the shared model: index 0 is the talk bean, index 1 a section label string, then
 * comment items, or a placeholder string when there are none. loadDetailRequest must succeed
 * first, since it builds indexes 0 and 1 and then chains loadCommentRequest. Most actions cast
 * dataList.get(0), and a successful comment or reply reloads the whole list through that chain.
 * The SwipeToLoadLayout spinners are stopped by whichever request ends the chain.
 */
package com.tallavo.tallavo.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.custom.IOSDialogSheetFragment;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.CommentListItem;
import com.tallavo.tallavo.javabean.HotListItemBean;
import com.tallavo.tallavo.views.adapter.TalkDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import okhttp3.Request;
import unnamed.ShareHelper;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class TalkDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Mixed-type model shared with the adapter: talk bean, section label, then CommentListItem
     * entries or a no-comment placeholder. Code that casts an index relies on this layout, and the
     * list stays empty until a detail load succeeds.
     */
    List<Object> dataList = new ArrayList<>();

    private SwipeToLoadLayout swipeToLoadLayout;
    private EditText commentEditText;
    private TextView commentSend;

    /**
     * Talk id from the launching intent's "id" extra, 0 when absent; the detail and comment-list
     * requests send it as talkId.
     */
    private int id;
    private TalkDetailAdapter talkDetailAdapter;


    /**
     * 1-based comment page; load-more raises it before requesting, and a detail reload resets it
     * to 1.
     */
    private int pageNumber = 1;

    private CommentListItem selectedComment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        // Keeps the keyboard closed when the screen opens, even though the layout holds the
        // comment EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        id = getIntent().getIntExtra("id", 0);
        initViews();
        loadDetailRequest();
    }

    private void initViews() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        ListView swipeTarget = (ListView) findViewById(R.id.swipe_target);

        talkDetailAdapter = new TalkDetailAdapter(TalkDetailActivity.this);
        commentEditText = (EditText) findViewById(R.id.comment_input);
        commentSend = (TextView) findViewById(R.id.comment_send);

        swipeTarget.setAdapter(talkDetailAdapter);



        //监听

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // dataList stays until the new detail replaces it, so a failed refresh keeps it.
                pageNumber = 1;
                loadDetailRequest();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page advances before the request; loadCommentRequest steps it back if that
                // page comes back empty or fails.
                pageNumber++;
                loadCommentRequest();
            }
        });

        ((ImageView) findViewById(R.id.top_bar_right)).setOnClickListener(this);
        ((TextView) findViewById(R.id.comment_send)).setOnClickListener(this);


        talkDetailAdapter.setTalkDetailCallBack(new TalkDetailAdapter.TalkDetailCallBack() {
            @Override
            public void transToLoveList() {
                Intent intent = new Intent(TalkDetailActivity.this, TalkLoveActivity.class);
                // TalkLoveActivity reads this with getStringExtra, so the int id is sent as a
                // String.
                intent.putExtra("talkId", String.valueOf(id));
                startActivity(intent);
            }

            @Override
            public void loveAction(int position) {
                // A like change is shown by reloading the whole detail and comment list, not by
                // patching the row at position.
                loadDetailRequest();
            }

            @Override
            public void focusButtonAction() {


                final HotListItemBean data = (HotListItemBean) dataList.get(0);
                IOSDialogSheetFragment dialogSheet = new IOSDialogSheetFragment();
                List<String> strings = new ArrayList<>();
                // With isDelete 1 the sheet offers only delete; otherwise item one is follow or
                // unfollow, chosen by isFollowed, and item two is report.
                if(data.getIsDelete() == 1) {
                    strings.add("删除");
                }else {
                    strings.add(data.getIsFollowed() == 1 ? "取消关注" : "关注");
                    strings.add("举报此内容");
                }
                dialogSheet.setItems(strings);
                dialogSheet.setListener(new IOSDialogSheetFragment.ActionSheetClickListener() {
                    @Override
                    public void actionSheetClick(int id) {
                        // The id parameter here is the tapped sheet item's view id and shadows the
                        // talk id field; item one means delete or follow depending on isDelete,
                        // and item two exists only in the non-delete list.
                        if(data.getIsDelete() == 1 && id == R.id.action_sheet_one) {
                            deleteRequest(data.getId());
                        }
                        if(data.getIsDelete() == 0 && id == R.id.action_sheet_one) {
                            focusUserRequest(data.getUserId());
                        }
                        if(id == R.id.action_sheet_two) {
                            Intent intent = new Intent(getBaseContext(), ReportActivity.class);
                            intent.putExtra("talk_id", data.getId());
                            startActivity(intent);
                        }
                    }
                });

                dialogSheet.show(getSupportFragmentManager(), "focus");
            }

            @Override
            public void replyCommentAction(int position) {
                // position is used directly as a dataList index, so it must point at a comment
                // entry (index 2 or later), not the bean, label or placeholder.
                CommentListItem com = (CommentListItem) dataList.get(position);
                replyComment(com);
            }

            @Override
            public void shareButtonAction(Bitmap bitmap) {
                ShareHelper.getInstance().shareImage(TalkDetailActivity.this, "share", bitmap);
            }
        });
    }

    /**
     * Rebuilds dataList from the talk detail, then chains loadCommentRequest from page 1 so
     * comments always follow the header.
     */
    private void loadDetailRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(TalkDetailActivity.this));
        params.put("talkId", String.valueOf(id));
        HttpUtil.getInstance().post(WURLS.token_detail.getUrl(), params, new ResultCallBack<CommonResultBean<HotListItemBean>>() {
            @Override
            public void onError(Request request, Exception e) {

                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

            }

            @Override
            public void onResponse(CommonResultBean<HotListItemBean> response) {

                // "1000" is the success status checked by every request here; other statuses leave
                // the list unchanged and only end the refresh.
                if(response.getBisStatus().equals("1000")) {
                    // A fresh list replaces the old one, so comments from earlier pages are
                    // dropped and page 1 is fetched again; the adapter sees the new list only once
                    // the comment request calls setDataList.
                    dataList = new ArrayList<>();
                    dataList.add(response.getBisObj());
                    dataList.add("讨论区");
                    pageNumber = 1;
                    // The spinners stay on here; the chained comment request stops them.
                    loadCommentRequest();
                } else {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        });
    }

    /**
     * 加载评论list
     */
    private void loadCommentRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(this));
        params.put("talkId", String.valueOf(id));
        params.put("pageNo", String.valueOf(pageNumber));
        HttpUtil.getInstance().post(WURLS.commit_list.getUrl(), params, new ResultCallBack<CommonResultBean<List<CommentListItem>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more steps the page back, so the next one asks for it again.
                if(pageNumber != 1) {
                    pageNumber --;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(CommonResultBean<List<CommentListItem>> response) {

                // An empty page past the first means the end was reached, so the page steps back:
                // page 3 empty leaves pageNumber 2, and the next load-more asks for 3 again.
                if(response.getBisObj().size() == 0 && pageNumber != 1) {
                    pageNumber --;
                }
                // Comments append to whatever dataList holds: after a detail load that is the bean
                // and label, after load-more the earlier pages.
                for(CommentListItem item : response.getBisObj()) {
                    TalkDetailActivity.this.dataList.add(item);
                }
                // Size 2 here means the detail loaded and page 1 brought no comments, so a
                // placeholder string fills the comment area; with 3 comments the size is 5 and
                // nothing is added.
                if(dataList.size() == 2) {
                    dataList.add("默认图标");
                }
                // The adapter is handed the current dataList reference each time, which matters
                // because loadDetailRequest swaps in a new list.
                talkDetailAdapter.setDataList(dataList);
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }



    private void replyComment(CommentListItem comm) {
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentEditText, 0);
        commentEditText.setText("@" + comm.getNickName() + " ");
        // Puts the cursor after the trailing space: for nickname Ann the prefix "@Ann " is 5
        // characters, so the selection is 5.
        commentEditText.setSelection(("@" + comm.getNickName()).length() + 1);
        selectedComment = comm;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_bar_right:
                // The top-bar button acts like back and returns the talk's state to the caller.
                backAction(false);
                break;
            case R.id.comment_send:
                // Nothing is sent when checkLogin returns true.
                if(UserManager.getInstance().checkLogin(this)) {
                    return;
                }
                if(selectedComment == null) {
                    commentTalkRequest(commentEditText.getText().toString());
                }else {
                    // A reply needs the exact "@nickname " prefix; if the user edited it away, the
                    // text goes out as a plain comment. For nickname Ann, "@Ann nice" sends the
                    // reply text "nice".
                    if(!commentEditText.getText().toString().startsWith("@" + selectedComment.getNickName() + " ")) {
                        commentTalkRequest(commentEditText.getText().toString());
                    }else {
                        replyCommentRequest(commentEditText.getText().toString().substring(("@" + selectedComment.getNickName() + " ").length()));
                    }
                }
                break;
        }
    }

    private void commentTalkRequest(String commentText) {
        hideKeyBoard();
        // The send button stays disabled until the post returns, by response or error, so taps
        // while it is pending do nothing.
        commentSend.setEnabled(false);
        final HotListItemBean data = (HotListItemBean) dataList.get(0);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(TalkDetailActivity.this));
        // The talk id comes from the loaded bean, not from the intent field.
        params.put("talkId", String.valueOf(data.getId()));
        params.put("commentContent", commentText);
        HttpUtil.getInstance().post(WURLS.comment_talk.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                commentSend.setEnabled(true);
            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                commentSend.setEnabled(true);
                if(response.getBisStatus().equals("1000")) {
                    commentEditText.setText("");
                    ToastUtils.showToast(getBaseContext(), "评论成功");
                    // Reloading the detail refreshes the talk's counts and rebuilds comments from
                    // page 1, so the list matches the server after posting.
                    loadDetailRequest();
                }
            }
        });
    }

    private void replyCommentRequest(String replyText) {
        hideKeyBoard();
        commentSend.setEnabled(false);
        final HotListItemBean data = (HotListItemBean) dataList.get(0);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(TalkDetailActivity.this));
        // Replies are keyed by the selected comment's id; no talk id is sent.
        params.put("dataId", String.valueOf(selectedComment.getId()));
        params.put("replyContent", replyText);
        params.put("replyType", "1");
        HttpUtil.getInstance().post(WURLS.repay_comment.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                commentSend.setEnabled(true);
            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                commentSend.setEnabled(true);
                if(response.getBisStatus().equals("1000")) {
                    commentEditText.setText("");
                    ToastUtils.showToast(getBaseContext(), "评论成功");
                    // Same success path as a new comment: clear the input, show a toast, reload
                    // everything.
                    loadDetailRequest();
                }
            }
        });

    }

    private void hideKeyBoard() {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * 关注/更改用户关注信息
     */
    private void focusUserRequest(int userID) {

        // The bean is captured so the response flips the same object held at dataList index 0.
        final HotListItemBean finalUserData = (HotListItemBean) dataList.get(0);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(getBaseContext()));
        params.put("userId", String.valueOf(userID));
        // type is the opposite of isFollowed: |1-1| = 0 when already following, |0-1| = 1 when
        // not.
        params.put("type", String.valueOf(Math.abs(finalUserData.getIsFollowed() - 1)));
        HttpUtil.getInstance().post(WURLS.user_focus.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                if(response.getBisStatus().equals("1000")) {
                    // The toast text is chosen before isFollowed flips, so it names the action
                    // just done.
                    String tx = finalUserData.getIsFollowed() == 1 ? "取关成功" : "关注成功";
                    ToastUtils.showToast(getBaseContext(), tx);
                    // Flips the flag locally and redraws instead of reloading the detail.
                    finalUserData.setIsFollowed(Math.abs(finalUserData.getIsFollowed() - 1));
                    talkDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 删除自己的话题
     * @param talkID
     */
    private void deleteRequest(int talkID) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(getBaseContext()));
        params.put("talkId", String.valueOf(talkID));
        HttpUtil.getInstance().post(WURLS.delete_talk.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(CommonResultBean<Object> response) {
                if(response.getBisStatus().equals("1000")) {
                    // Passing true sets is_delete in the returned result before the screen
                    // finishes.
                    backAction(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key also goes through backAction, so the caller receives the result intent.
        backAction(false);
    }

    private void backAction(boolean isDelete) {
        // detail not loaded yet: nothing to report back
        if(dataList.isEmpty()) {
            finish();
            return;
        }
        // The result carries the talk's like state, like and comment counts and the delete flag,
        // read from the bean at index 0 so changes made on this screen reach the caller.
        Intent intent = new Intent();
        HotListItemBean data = (HotListItemBean) dataList.get(0);
        intent.putExtra("is_love", data.getIsLoved());
        intent.putExtra("id", data.getId());
        intent.putExtra("is_love", data.getIsLoved());
        intent.putExtra("love_count", data.getLoveCount());
        intent.putExtra("comment_count", data.getCommentCount());
        intent.putExtra("is_delete", isDelete);
        setResult(RESULT_OK, intent);
        finish();
    }
}
