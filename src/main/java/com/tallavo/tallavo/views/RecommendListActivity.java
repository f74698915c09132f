/*
 * Shows a grid of recommended items one page at a time, fetched from the focus_recommend endpoint
 * with the user's token and a page number. Each tap on the change-others button requests the next
 * page and replaces the whole grid rather than appending to it. Leaving through the top-bar image
 * or the system back button both go through closePage, so the caller gets RESULT_OK either way.
 */
package com.tallavo.tallavo.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.javabean.RecommendListBean;
import com.tallavo.tallavo.views.adapter.RecommendListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.UserManager;
import okhttp3.Request;

public class RecommendListActivity extends BaseActivity implements View.OnClickListener {

    private List<RecommendListBean> dataList;
    /**
     * The page to request next. It rises only after a response arrives, so an error leaves it
     * unchanged and the next tap asks for the same page again. After the first load it is 2, so
     * the first tap shows page 2.
     */
    private int pageNumber = 1;
    private RecommendListAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<RecommendListBean>();
        setContentView(R.layout.activity_recommend_list);
        initViews();
        loadRequest();
    }

    private void initViews () {
        GridView gridView = (GridView) findViewById(R.id.recommend_list_view);
        gridAdapter = new RecommendListAdapter(this);
        gridAdapter.setDataList(dataList);
        gridView.setAdapter(gridAdapter);
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right);
        backImageV.setOnClickListener(this);
        TextView changeButton = (TextView) findViewById(R.id.recommend_change_others);
        changeButton.setOnClickListener(this);
    }

    private void loadRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getInstance().getToken(RecommendListActivity.this));
        params.put("pageNo", "" + pageNumber);
        HttpUtil.getInstance().post(WURLS.focus_recommend.getUrl(), params, new ResultCallBack<CommonResultBean<List<RecommendListBean>>>() {
            @Override
            public void onResponse(CommonResultBean<List<RecommendListBean>> response) {
                // Takes getBisObj as the new list whatever the status, replacing the previous page
                // entirely.
                dataList = response.getBisObj();
                gridAdapter.setDataList(dataList);
                gridAdapter.notifyDataSetChanged();
                pageNumber++;
            }
            @Override
            public void onError(Request call, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recommend_change_others) {
            loadRequest();
        } else if (id == R.id.top_bar_right) {
            closePage();
        }
    }

    private void closePage () {
        // RESULT_OK is set on both exit paths, the top-bar image and the system back button.
        RecommendListActivity.this.setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, because closePage both sets the result and finishes.
        closePage();
    }
}
