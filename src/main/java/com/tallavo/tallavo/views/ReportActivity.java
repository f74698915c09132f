/*
 * Lets the user report one talk, whose id comes from the talk_id extra, by picking one of eight
 * fixed reasons in a grid and pressing the report button. The adapter keeps the selected index.
 * The chosen reason's text, not its index, is posted with the talk id and the user's token. The
 * screen closes only on status 1000.
 */
package com.tallavo.tallavo.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;
import com.tallavo.tallavo.httpUtil.CommonResultBean;
import com.tallavo.tallavo.httpUtil.HttpUtil;
import com.tallavo.tallavo.httpUtil.ResultCallBack;
import com.tallavo.tallavo.httpUtil.WURLS;
import com.tallavo.tallavo.views.adapter.ReportAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ToastUtils;
import unnamed.UserManager;
import okhttp3.Request;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private List<String> dataList;
    /**
     * 0 when the talk_id extra is absent, and in that case 0 is what gets posted.
     */
    private int talkId;
    private ReportAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initViews();
    }

    private void initViews () {
        Intent intent = getIntent();
        talkId = intent.getIntExtra("talk_id", 0);
        ImageView backImageV = (ImageView) findViewById(R.id.top_bar_right); // 返回
        backImageV.setOnClickListener(this);
        Button reportButton = (Button) findViewById(R.id.report_bt_report);
        reportButton.setOnClickListener(this);
        // The adapter's selected index points into this list, so the order of these adds defines
        // indexes 0 to 7.
        dataList = new ArrayList<String>();
        dataList.add("垃圾营销");
        dataList.add("不实信息");
        dataList.add("有害信息");
        dataList.add("违法信息");
        dataList.add("淫秽内容");
        dataList.add("包含暴力");
        dataList.add("无版权内容");
        dataList.add("令我不舒服的内容");
        GridView gridView = (GridView) findViewById(R.id.report_gv_main);
        mAdapter = new ReportAdapter(this);
        mAdapter.setDataList(dataList);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_right) { // 返回
            finish();
        } else if (id == R.id.report_bt_report) {
            // A selected index of 1000 is handled as no choice. A toast asks for one and nothing
            // is sent.
            if (mAdapter.getSelectIndex() == 1000) {
                ToastUtils.showToast(v.getContext(), "不要闹，必须选择，还要不算你诽谤");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("talkId", String.valueOf(talkId));
                params.put("token", UserManager.getInstance().getToken(ReportActivity.this));
                // Any other index is used directly on dataList, so it has to lie in 0 to 7. The
                // reason text, not the index, goes to the server.
                params.put("reportContent", dataList.get(mAdapter.getSelectIndex()));
                HttpUtil.getInstance().post(WURLS.report_talk.getUrl(), params, new ResultCallBack<CommonResultBean<Object>>() {
                    @Override
                    public void onResponse(CommonResultBean<Object> response) {
                        // Other statuses and errors keep the screen open with no message, so the
                        // user can press report again.
                        if (response.getBisStatus().equals("1000")) {
                            ToastUtils.showToast(ReportActivity.this, "打小报告成功喽");
                            finish();
                        }
                    }
                    @Override
                    public void onError(Request call, Exception e) {
                    }
                });
            }
        }
    }
}
