/*
 * Shows a paged list fetched from requestUrl, with pull-to-refresh and load-more from
 * SwipeToLoadLayout. setRequestUrl must be called before the view is created, because onCreateView
 * builds the adapter with lcrType and starts the first load. loadRequest posts the saved token and
 * the current page number, and handleData either replaces or extends dataList and moves the page
 * counter on. Tapping an avatar opens AccountActivity and tapping a row's content opens the talk.
 * What a tap on the row itself does depends on lcrType.
 */
package com.tallavo.tallavo.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.CommentListItem;
import com.tallavo.tallavo.javabean.LoveCommentBean;
import com.tallavo.tallavo.views.AccountActivity;
import com.tallavo.tallavo.views.ReplyCommentsActivity;
import com.tallavo.tallavo.views.TalkDetailActivity;
import com.tallavo.tallavo.views.adapter.LoveCommentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import unnamed.UserManager;

/**
 * 谁赞了我的
 */
public class LoveCommentFragment extends Fragment {
    private View contentView;
    /**
     * Shared with the adapter and read by position in every tap handler; a refresh swaps in a new
     * list object, so the adapter is re-pointed each time.
     */
    private List<LoveCommentBean> dataList;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LoveCommentAdapter mAdapter;

    /**
     * Defaults to the love_me endpoint until setRequestUrl replaces it.
     */
    private String requestUrl = WURLS.love_me.getUrl();
    /**
     * Next page to request: it starts at 1, returns to 1 on refresh and goes up by one after each
     * successful page.
     */
    private int pageNumber = 1;
    private int lcrType = LoveCommentAdapter.COMMENT;

    /**
     * For lcrType, COMMENT makes a row tap open the talk and REPLY opens the comment reply screen.
     * Other values give rows no tap action.
     */
    public void setRequestUrl(String requestUrl, int lcrType) {
        this.requestUrl = requestUrl;
        this.lcrType = lcrType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_love_comment, container, false);
        // Created before initViews because the adapter is given this list there.
        dataList = new ArrayList<>();
        initViews();
        // The first load counts as a pull, so page 1 replaces the empty list.
        loadRequest(true);
        return contentView;
    }


    private void initViews() {
        swipeToLoadLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipeToLoadLayout);
        // The adapter keeps the lcrType it had at this moment, while the row-tap handler below
        // reads the field when tapped.
        mAdapter = new LoveCommentAdapter(this.getContext(), lcrType);
        mAdapter.setCallBack(new LoveCommentAdapter.LoveCallBack() {
            @Override
            public void headImageViewAction(int position) {
                LoveCommentBean bean = dataList.get(position);

                Intent intent = new Intent(LoveCommentFragment.this.getContext(), AccountActivity.class);
                intent.putExtra("user_id", bean.getUserId());
                LoveCommentFragment.this.startActivityForResult(intent, 1000);
            }
        });
        mAdapter.setCommentReplyCallBack(new LoveCommentAdapter.CommentReplyCallBack() {
            @Override
            public void contentAction(int position) {
                LoveCommentBean bean = dataList.get(position);
                Intent intent = new Intent(LoveCommentFragment.this.getActivity(), TalkDetailActivity.class);
                intent.putExtra("id", bean.getTalkId());
                LoveCommentFragment.this.startActivityForResult(intent, 1000);
            }
        });
        mAdapter.setDataList(dataList);
        // SwipeToLoadLayout finds its scrolling child by the id swipe_target.
        ListView listView = (ListView) contentView.findViewById(R.id.swipe_target);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // lcrType is checked at tap time, so a value set by setRequestUrl after creation
                // changes this behavior.
                if (lcrType == LoveCommentAdapter.COMMENT) {
                    //跳转到谈话界面
                    Intent intent = new Intent(LoveCommentFragment.this.getContext(), TalkDetailActivity.class);
                    intent.putExtra("id", dataList.get(position).getTalkId());
                    LoveCommentFragment.this.startActivityForResult(intent, 1000);
                }

                if (lcrType == LoveCommentAdapter.REPLY) {
                    //跳转到回复评论界面
                    Intent intent = new Intent(LoveCommentFragment.this.getContext(), ReplyCommentsActivity.class);
                    // Copies the comment's nick, time, content, head image and id into a
                    // CommentListItem and passes it as JSON under "comment_data".
                    CommentListItem bean = new CommentListItem();
                    LoveCommentBean loveCommentBean = dataList.get(position);
                    bean.setNickName(loveCommentBean.getCommentNick());
                    bean.setCommentTime(loveCommentBean.getCommentTime());
                    bean.setCommentContent(loveCommentBean.getCommentContent());
                    bean.setHeadUrl(loveCommentBean.getCommentHead());
                    bean.setId(loveCommentBean.getCommentId());
                    intent.putExtra("comment_data", new Gson().toJson(bean, CommentListItem.class));
                    LoveCommentFragment.this.startActivityForResult(intent, 1000);
                }
            }
        });
        listView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before reloading, so the refresh fetches page 1 and handleData then moves
                // the counter to 2.
                pageNumber = 1;
                loadRequest(true);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the current pageNumber, which handleData has already moved
                // past the last page received.
                loadRequest(false);
            }
        });
    }

    /**
     * pull is only passed on to handleData, to choose between replacing and appending; both
     * spinners are stopped on error.
     */
    private void loadRequest(final boolean pull) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(this.getContext()));
        params.put("pageNo", String.valueOf(pageNumber));
        HttpUtil.getInstance().post(requestUrl, params, new ResultCallBack<CommonResultBean<List<LoveCommentBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(CommonResultBean<List<LoveCommentBean>> object) {
                // Only "1000" updates the list; any other status just stops the spinners and keeps
                // the list and page as they were.
                if (object.getBisStatus().equals("1000")) {
                    LoveCommentFragment.this.handleData(pull, object.getBisObj());

                } else {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        });

    }

    /**
     * On pull the list becomes the server's list object itself. On load-more the rows are
     * appended. pageNumber moves on after every page has arrived, e.g. 1 becomes 2.
     */
    private void handleData(boolean pull, List<LoveCommentBean> objects) {
        if (pull) {
            dataList = objects;
        } else {
            for (LoveCommentBean res : objects) {
                this.dataList.add(res);
            }
        }
        // Runs for both pull and load-more, e.g. after page 3 is appended the next load-more asks
        // for page 4.
        this.pageNumber += 1;
        // Needed after a pull, since dataList now names a different list from the one the adapter
        // held.
        mAdapter.setDataList(dataList);
        // Both indicators are stopped whichever gesture started the load.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }
}
