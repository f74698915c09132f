/*
 * Shows one comment, passed in as JSON, as a list header above the replies to it, and lets the
 * user post a reply. Sending posts either a type 1 reply to the comment itself or a type 2 reply
 * to a chosen reply. Tapping a reply's action in the adapter fills the input with an @name prefix
 * and records that reply in selectedBean. After a successful send the input is cleared and the
 * reply list is fetched again. When the comment is the user's own, the header offers a delete
 * that, after confirmation, removes the comment and closes the screen.
 */
package com.tallavo.tallavo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.custom.CircleImageView;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.CommentListItem;
import com.tallavo.tallavo.javabean.ReplyCommentsBean;
import com.tallavo.tallavo.views.adapter.ReplyCommentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.squareup.picasso.Picasso;
import unnamed.AppHolder;
import unnamed.AlertDialogHelper;
import unnamed.ToastUtils;
import unnamed.UserManager;
import okhttp3.Request;

/**
 * Implements ReplyCommentCallback so that a reply tap in the adapter arrives at replyAction with
 * the row's index.
 */
public class ReplyCommentsActivity extends BaseActivity implements View.OnClickListener, ReplyCommentsAdapter.ReplyCommentCallback {

    private SwipeToLoadLayout swipeToLoadLayout;
    private ReplyCommentsAdapter replyCommentsAdapter;
    private List<ReplyCommentsBean> dataList;
    /**
     * Parsed from the comment_data extra by initDatas. The header view and the delete request both
     * read it.
     */
    private CommentListItem commentListItem;
    private TextView sendImageButton;
    private EditText commentEditText;
    /**
     * Copied from commentListItem's id. It is sent as commentId when listing replies and as dataId
     * for type 1 replies.
     */
    private int commentId; // 之前的评论Id
    /**
     * The reply last chosen through replyAction. It is null until then and is not cleared after a
     * send.
     */
    private ReplyCommentsBean selectedBean = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_comments);
        dataList = new ArrayList<ReplyCommentsBean>();
        // Must run before initViews, because building the list header reads commentListItem.
        initDatas();
        initViews();
        loadRequest(true);
    }

    private void initViews () {
        commentEditText = (EditText) findViewById(R.id.reply_comment_input);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        ListView listView = (ListView) findViewById(R.id.swipe_target);
        replyCommentsAdapter = new ReplyCommentsAdapter(this);
        replyCommentsAdapter.setDataList(dataList);
        replyCommentsAdapter.setReplyCommentCallback(this);
        listView.setAdapter(replyCommentsAdapter);
        listView.addHeaderView(getListViewHeadView());
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right); // 返回
        backImageV.setOnClickListener(this);
        sendImageButton = (TextView) findViewById(R.id.reply_comment_send);
        sendImageButton.setOnClickListener(this);
    }

    private void initDatas () {
        String json = getIntent().getStringExtra("comment_data");
        Gson gson = new Gson();
        // Gson maps the extra's JSON string onto CommentListItem, and the id read next comes from
        // that object.
        commentListItem = gson.fromJson(json, CommentListItem.class);
        commentId = commentListItem.getId();
    }

    /**
     * isPull is not used. The whole list is fetched for commentId, with no page number, and
     * replaces what is shown.
     */
    private void loadRequest(final boolean isPull) {
        Map<String, String> params = new HashMap<>();
        params.put("commentId", String.valueOf(commentId));
        params.put("token", UserManager.getInstance().getToken(ReplyCommentsActivity.this));
        HttpUtil.getInstance().post(WURLS.repay_comment_list.getUrl(), params, new ResultCallBack<CommonResultBean<List<ReplyCommentsBean>>>() {
            @Override
            public void onResponse(CommonResultBean<List<ReplyCommentsBean>> response) {
                handleData(true, response.getBisObj());
            }
            @Override
            public void onError(Request call, Exception e) {
            }
        });
    }

    private void handleData(final boolean isPull, List<ReplyCommentsBean> data) {
        // Replaces the field so that replyAction indexes the same list the adapter now holds.
        dataList = data;
        replyCommentsAdapter.setDataList(dataList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reply_comment_send) {
            // 发送评论
            if (selectedBean != null) {
                // Type 2 is sent only while the text still starts with the exact "@name " prefix
                // that replyComment inserted. The prefix is stripped first, so for the name "abc"
                // the text "@abc ok" sends "ok". If the prefix was edited away, the text goes out
                // as a type 1 reply.
                String string = commentEditText.getText().toString();
                String start = "@" + selectedBean.getFromName() + " ";
                if (string.startsWith(start)) { // 回复某人的消息
                    String result = string.substring(start.length());
                    replyCommentRequest(2, result);
                } else {
                    replyCommentRequest(1, commentEditText.getText().toString());
                }
            } else {
                // With no reply chosen, the text goes out unchanged as a type 1 reply to the
                // comment being viewed.
                replyCommentRequest(1, commentEditText.getText().toString());
            }

        } else if (id == R.id.top_bar_right) {
            finish();
        }
    }

    private void replyCommentRequest(int type, String content) {
        hideKeyBoard();
        // Disabled until the response or error arrives, so a second tap cannot post again while a
        // request is pending.
        sendImageButton.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(this));
        // A type 2 reply targets the chosen reply's id, and a type 1 reply targets the comment
        // being viewed. selectedBean is non-null for type 2, because onClick only picks 2 inside
        // its selectedBean check.
        params.put("dataId", String.valueOf(type == 2 ? selectedBean.getId() : commentId));
        params.put("replyContent", content);
        params.put("replyType", String.valueOf(type));
        HttpUtil.getInstance().post(WURLS.repay_comment.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // Re-enabled whatever the status. On a status other than 1000 the typed text stays
                // in the box.
                sendImageButton.setEnabled(true);
                if (response.getBisStatus().equals("1000")) {
                    // Clearing the text means the next send lacks the @name prefix unless another
                    // reply is chosen, so it goes as type 1 even though selectedBean stays set.
                    commentEditText.setText("");
                    ToastUtils.showToast(getBaseContext(), "评论成功");
                    loadRequest(true);
                }
            }
            @Override
            public void onError(Request call, Exception e) {
                sendImageButton.setEnabled(true);
            }
        });
    }

    private void hideKeyBoard () {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    @Override
    public void replyAction(int target) {
        // target indexes dataList directly, the list last given to the adapter.
        ReplyCommentsBean bean = dataList.get(target);
        replyComment(bean);
    }

    private void replyComment (ReplyCommentsBean bean) {
        // Makes the input focusable and focused before asking the input method to show the
        // keyboard for it.
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, 0);
        // 回复模式 显示键盘
        commentEditText.setText("@" + bean.getFromName() + " ");
        // Puts the cursor just after the prefix. For the name abc the text is "@abc " and the
        // selection is 4 + 1 = 5, the end of the text.
        commentEditText.setSelection(("@" + bean.getFromName()).length() + 1);
        selectedBean = bean;
    }

    /**
     * ListView头部
     */
    private View getListViewHeadView () {
        View headView = LayoutInflater.from(this).inflate(R.layout.item_reply_comment_top, null);
        TextView nickView = (TextView) headView.findViewById(R.id.nick_name);
        CircleImageView headImageView = (CircleImageView) headView.findViewById(R.id.head_image);
        TextView timeTextView = (TextView) headView.findViewById(R.id.comment_time);
        TextView replyTextView = (TextView) headView.findViewById(R.id.comment_repaly);
        TextView contentTextView = (TextView) headView.findViewById(R.id.comment_content);

        nickView.setText(commentListItem.getNickName());
        // Picasso loads the avatar asynchronously and shows the default head image until it
        // arrives.
        Picasso.with(this).load(commentListItem.getHeadUrl()).placeholder(R.drawable.default_head_log).into(headImageView);
        timeTextView.setText(commentListItem.getCommentTime());
        contentTextView.setText(commentListItem.getCommentContent());
        // Only the user's own comment (flag 1) shows this label as a delete action. Otherwise the
        // label is hidden, so its listener can only fire for the user's own comment.
        if (commentListItem.getIsSelfComment() == 1) {
            replyTextView.setText("删除");
        } else {
            replyTextView.setVisibility(View.GONE);
        }
        replyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built on AppHolder's current activity, and only its
                // positive button triggers the delete.
                new AlertDialogHelper(AppHolder.getInstance().getCurrentActivity())
                        .build()
                        .reset()
                        .setMessage("确认要删除么")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteMyComment();
                            }
                        }).show();
            }
        });
        return headView;
    }

    private void deleteMyComment () {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(ReplyCommentsActivity.this));
        // The same id as commentId, taken again from the parsed comment.
        params.put("commentId", String.valueOf(commentListItem.getId()));
        HttpUtil.getInstance().post(WURLS.delete_comment.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
            @Override
            public void onResponse(CommonResultBean<Object> response) {
                // Only status 1000 shows a toast and closes the screen. Other statuses and errors
                // leave it open with no message.
                if (response.getBisStatus().equals("1000")) {
                    ToastUtils.showToast(ReplyCommentsActivity.this, "删除成功");
                    ReplyCommentsActivity.this.finish();
                }
            }
            @Override
            public void onError(Request call, Exception e) {
            }
        });
    }
}
