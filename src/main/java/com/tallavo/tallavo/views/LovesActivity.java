/*
 * Shows a paged list of LoveCommentBean rows in a ListView inside a SwipeToLoadLayout. The rows
 * are fetched by POST from requestUrl with the user's token and a page number. Pull-to-refresh
 * resets the page to 1 and replaces the list, and load-more appends the next page. Tapping a row
 * or its content opens TalkDetailActivity for that row's talk id, and tapping its head image opens
 * AccountActivity for its user id. The adapter and all three click handlers use the dataList
 * field, so a position always indexes the list the adapter shows.
 */
package com.tallavo.tallavo.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.LoveCommentBean;
import com.tallavo.tallavo.views.adapter.LoveCommentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import unnamed.UserManager;
import okhttp3.Request;

public class LovesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to the love_me endpoint. Each loadRequest reads this field when it runs, so a value
     * set through setRequestUrl applies from the next refresh or load-more.
     */
    private String requestUrl = WURLS.love_me.getUrl(); // 请求的接口名
    /**
     * The next page to ask for. It is 1 for the first load and is reset to 1 on refresh. It is
     * raised only when a 1000 response is handled, so a failed load-more retries the same page.
     */
    private int pageNumber = 1;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LoveCommentAdapter mAdapter;
    /**
     * Holds the rows shown. A refresh replaces it by reference and a load-more appends to it, and
     * it is handed back to the adapter each time.
     */
    private List<LoveCommentBean> dataList;

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loves);
        dataList = new ArrayList<LoveCommentBean>();
        initViews();
        loadRequest(true);
    }

    private void initViews() {
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right);
        backImageV.setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mAdapter = new LoveCommentAdapter(this, LoveCommentAdapter.LOVE);
        mAdapter.setDataList(dataList);
        mAdapter.setCallBack(new LoveCommentAdapter.LoveCallBack() {
            @Override
            public void headImageViewAction(int target) {
                // target is used directly as an index into dataList, the same list the adapter was
                // given.
                LoveCommentBean bean = dataList.get(target);
                Intent intent = new Intent(LovesActivity.this, AccountActivity.class);
                intent.putExtra("user_id", bean.getUserId());
                // Started for a result with request code 1000, the same code the two talk-detail
                // handlers use.
                startActivityForResult(intent, 1000);
            }
        });
        mAdapter.setCommentReplyCallBack(new LoveCommentAdapter.CommentReplyCallBack() {
            @Override
            public void contentAction(int target) {
                LoveCommentBean bean = dataList.get(target);
                // 进入干货详情页面
                Intent intent = new Intent(LovesActivity.this, TalkDetailActivity.class);
                intent.putExtra("id", bean.getTalkId());
                startActivityForResult(intent, 1000);
            }
        });
        ListView listView = (ListView) findViewById(R.id.swipe_target);
        listView.setAdapter(mAdapter);
        // Row clicks and the adapter's content callback do the same thing: open the talk detail
        // for the row's talk id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoveCommentBean bean = dataList.get(position);
                // 进入干货详情页面
                Intent intent = new Intent(LovesActivity.this, TalkDetailActivity.class);
                intent.putExtra("id", bean.getTalkId());
                startActivityForResult(intent, 1000);
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so the refresh asks for page 1, whatever page load-more
                // had reached.
                pageNumber = 1;
                loadRequest(true);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Keeps the current pageNumber, which handleData has already moved past the last
                // page it received.
                loadRequest(false);
            }
        });
    }

    /**
     * When isPull is true the response replaces the list. When it is false the response is
     * appended; either way the page advances. Only status "1000" is applied, and other statuses
     * leave the list unchanged and only end the refresh or load-more.
     */
    private void loadRequest(final boolean isPull) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(LovesActivity.this));
        params.put("pageNo", "" + pageNumber);
        HttpUtil.getInstance().post(requestUrl, params, new ResultCallBack<CommonResultBean<List<LoveCommentBean>>>() {
            @Override
            public void onResponse(CommonResultBean<List<LoveCommentBean>> response) {
                if (response.getBisStatus().equals("1000")) {
                    handleData(isPull, response.getBisObj());
                } else {
                    // Both indicators are cleared because the same callback serves refresh and
                    // load-more and does not track which one started.
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
            @Override
            public void onError(Request call, Exception e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    private void handleData(final boolean isPull, List<LoveCommentBean> data) {
        if (isPull) {
            // Replaces the reference instead of clearing the list. The response list itself
            // becomes the backing list, and later load-more pages are added to it.
            dataList = data;
        } else {
            for (LoveCommentBean bean : data) {
                dataList.add(bean);
            }
        }
        // pageNumber advances after every page, so the first load-more after a refresh asks for 2.
        pageNumber++;
        // The list is given to the adapter again because a refresh swapped the reference. After an
        // append it is the same list.
        mAdapter.setDataList(dataList);
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_right) {
            // The top-bar image acts as the back control and simply closes the screen.
            finish();
        }
    }
}
