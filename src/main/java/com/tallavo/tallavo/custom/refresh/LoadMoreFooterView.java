/*
 * Text-only footer for SwipeToLoadLayout's load-more gesture. The library calls these callbacks as
 * the list is pulled up and loads, and each callback swaps the label; onPrepare and onReset leave
 * the text unchanged.
 */
package com.tallavo.tallavo.custom.refresh;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tallavo.tallavo.R;

import com.aspsine.swipetoloadlayout.LoadMoreCallback;
import com.aspsine.swipetoloadlayout.PullStateCallback;

public class LoadMoreFooterView extends AppCompatTextView implements LoadMoreCallback, PullStateCallback {
    public LoadMoreFooterView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.detail_text));
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.detail_text));
    }

    @Override
    public void onLoadMore() {
        setText("加载更多");
    }

    @Override
    public void onMove(int mag, boolean canMore, boolean update) {
        if (!canMore) {
            if (mag <= -getHeight()) setText("松手就刷新");
            else setText("还差那么一点");
        } else setText("我完事了");
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRelease() {
        setText("加载更多");
    }

    @Override
    public void onComplete() {
        setText("完成加载");
    }

    @Override
    public void onReset() {

    }
}
