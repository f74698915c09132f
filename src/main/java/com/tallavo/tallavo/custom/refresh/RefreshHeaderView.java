/*
 * Text-only header for SwipeToLoadLayout's pull-to-refresh. The library calls these callbacks
 * during the drag and the refresh, and the label follows them; onPrepare, onRelease and onReset
 * change nothing.
 */
package com.tallavo.tallavo.custom.refresh;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tallavo.tallavo.R;

import com.aspsine.swipetoloadlayout.PullStateCallback;
import com.aspsine.swipetoloadlayout.RefreshCallback;

public class RefreshHeaderView extends AppCompatTextView implements RefreshCallback, PullStateCallback {
    public RefreshHeaderView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.detail_text));
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.detail_text));
    }

    @Override
    public void onRefresh() {
        setText("刷新中……");
    }

    @Override
    public void onMove(int mag, boolean canMore, boolean update) {
        if (!canMore) {
            if (mag >= getHeight()) setText("松手就刷新");
            else setText("还差点");
        } else setText("我完事了");
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
        setText("刷新完成");
    }

    @Override
    public void onReset() {

    }
}
