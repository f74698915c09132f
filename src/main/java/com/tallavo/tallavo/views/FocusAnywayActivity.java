/*
 * Shows a paged, pull-to-refresh list of follow relations for one user. The focus_type extra picks
 * one of four endpoints and the matching title, and the user_id extra says whose list to load. A
 * pull refresh resets pageNumber to 1 and replaces the list. A load-more raises pageNumber and
 * appends the returned page. pageNumber is shared by loadRequest, its error callback and
 * handleData, and each of them may step it back.
 */
package com.tallavo.tallavo.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.FocusAnywayBean;
import com.tallavo.tallavo.views.adapter.FocusAnywayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import unnamed.UserManager;

public class FocusAnywayActivity extends BaseActivity implements View.OnClickListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private List<FocusAnywayBean> dataList;
    private FocusAnywayAdapter focusAnywayAdapter;
    /**
     * Filled once by initDatas and used by every request.
     */
    private String urlString = "";
    /**
     * The 1-based number of the page last requested.
     */
    private int pageNumber = 1;
    private String userId = "";
    private TextView tv_top_title;
    /**
     * Accepted values of the focus_type extra. Any other value leaves urlString empty and the
     * title unchanged.
     */
    public static final int ME_FOCUS = 0, FOCUS_HE = 1, HE_FOCUS = 2, FOCUS_ME = 3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_anyway);
        // The order matters: initDatas writes tv_top_title, which initViews binds, and loadRequest
        // posts to urlString, which initDatas sets.
        initViews();
        initDatas();
        loadRequest(true);
    }

    public void initViews() {
        ImageView backImageView = (ImageView) findViewById(R.id.top_bar_right);
        backImageView.setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.top_bar_title);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        ListView listView = (ListView) findViewById(R.id.swipe_target);
        focusAnywayAdapter = new FocusAnywayAdapter(this);
        // The adapter starts with an empty list until the first response arrives.
        focusAnywayAdapter.setDataList(new ArrayList<FocusAnywayBean>());
        listView.setAdapter(focusAnywayAdapter);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadRequest(true);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadRequest(false);
            }
        });
    }

    public void initDatas() {
        dataList = new ArrayList<>();
        Intent intent = getIntent();
        // A missing extra shows the list of users who follow the current user.
        int type = intent.getIntExtra("focus_type", FOCUS_ME);
        switch (type) {
            case ME_FOCUS:
                urlString = WURLS.me_focus.getUrl();
                tv_top_title.setText("我关注的");
                break;
            case FOCUS_HE:
                urlString = WURLS.focus_he.getUrl();
                tv_top_title.setText("关注TA的");
                break;
            case HE_FOCUS:
                urlString = WURLS.he_focus.getUrl();
                tv_top_title.setText("TA关注的");
                break;

            case FOCUS_ME:
                urlString = WURLS.focus_me.getUrl();
                tv_top_title.setText("关注我的");
                break;
        }
        // A missing user_id leaves this null, which String.valueOf turns into "null" in the
        // request.
        userId = intent.getStringExtra("user_id");
    }

    private void loadRequest(final boolean isPull) {
        // For example, the first load asks for page 1, two load-mores ask for pages 2 and 3, and a
        // pull refresh asks for page 1 again.
        if (isPull) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(this));
        params.put("pageNo", String.valueOf(pageNumber));
        params.put("userId", String.valueOf(userId));

        HttpUtil.getInstance().post(urlString, params, new ResultCallBack<CommonResultBean<List<FocusAnywayBean>>>() {

            @Override
            public void onResponse(CommonResultBean<List<FocusAnywayBean>> response) {
                handleData(isPull, response);
            }

            @Override
            public void onError(Request error, Exception fault) {
                // A failed load-more steps the page back, so the next one asks for it again.
                if (!isPull) pageNumber--;
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    public void handleData(boolean isPull, CommonResultBean<List<FocusAnywayBean>> response) {
        // An empty page past the first steps the counter back, so the next load-more asks for that
        // same page. For example, an empty page 3 sets pageNumber to 2, and the next load-more
        // asks for 3 again.
        if (response.getBisObj().size() == 0 && pageNumber != 1) {
            pageNumber--;
        }
        if (isPull) {
            // A refresh adopts the response list itself as dataList, and later load-mores append
            // into that list.
            dataList = response.getBisObj();
        } else {
            for (FocusAnywayBean bean : response.getBisObj()) {
                dataList.add(bean);
            }
        }
        // Both indicators stop whichever one was running, and the adapter then receives the merged
        // list.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        focusAnywayAdapter.setDataList(dataList);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_right:
                finish();
                break;
        }
    }
}
