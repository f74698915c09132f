// Stand-in for the pull-to-refresh library's LoadMoreCallback: the footer is told a load-more starts.
package com.aspsine.swipetoloadlayout;

public interface LoadMoreCallback {
    void onLoadMore();
}
