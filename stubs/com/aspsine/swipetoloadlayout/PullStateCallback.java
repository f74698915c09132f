// Stand-in for the pull-to-refresh library's PullStateCallback: the pull states the layout reports
// to its header and footer views (y is the pull offset, positive down, negative up).
package com.aspsine.swipetoloadlayout;

public interface PullStateCallback {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
