/*
 * Lists the users who liked one talk, page by page, with pull-to-refresh and load-more. The talk
 * id arrives as the "talkId" string extra, and initDatas must run before initViews so the adapter
 * is handed a non-null list. loadRequest sets pageNumber and posts the request. handleDatas then
 * replaces the list on a pull or appends on load-more, steps the page back after an empty later
 * page, and stops both spinners.
 */
package com.tallavo.tallavo.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.TalkLoveBean;
import com.tallavo.tallavo.views.adapter.TalkLoveAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import okhttp3.Request;

public class TalkLoveActivity extends BaseActivity implements View.OnClickListener {


    private List<TalkLoveBean> dataList;

    private String talkId;
    private TalkLoveAdapter talkLoveAdapter;
    private int pageNumber = 1;


    private SwipeToLoadLayout swipeToLoadLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_love);
        initDatas();
        initViews();
        loadRequest(true);
    }

    private void initDatas() {
        talkId = String.valueOf(getIntent().getStringExtra("talkId"));
        dataList = new ArrayList<>();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.top_bar_right)).setOnClickListener(this);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        talkLoveAdapter = new TalkLoveAdapter(this);
        talkLoveAdapter.setDataList(dataList);
        ((ListView) findViewById(R.id.swipe_target)).setAdapter(talkLoveAdapter);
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

    private void loadRequest(boolean isPull) {
        if(isPull) {
            // A pull always restarts at page 1; load-more advances first, so the request asks for
            // the next page.
            pageNumber = 1;
        }else {
            pageNumber ++;
        }

        Map<String, String> map = new HashMap<>();
        map.put("talkId", talkId);
        map.put("pageNo", String.valueOf(pageNumber));
        HttpUtil.getInstance().post(WURLS.talk_love_list.getUrl(), map, new ResultCallBack<CommonResultBean<List<TalkLoveBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more steps the page back, so the next one asks for it again.
                if (!isPull) pageNumber--;
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(CommonResultBean<List<TalkLoveBean>> response) {
                handleDatas(response.getBisObj(), isPull);
            }
        });
    }

    private void handleDatas(List<TalkLoveBean> list, boolean isPull) {
        // An empty page past the first steps back: page 4 empty leaves 3, so the next load-more
        // asks for 4 again. An empty first page just shows an empty list.
        if(list.size() == 0 && pageNumber != 1) {
            pageNumber --;
        }
        if(isPull) {
            // A pull adopts the response list as the model, so later load-more pages append to
            // that list.
            dataList = list;
        }else {
            for(TalkLoveBean bean : list) {
                dataList.add(bean);
            }
        }
        talkLoveAdapter.setDataList(dataList);
        talkLoveAdapter.notifyDataSetChanged();
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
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
