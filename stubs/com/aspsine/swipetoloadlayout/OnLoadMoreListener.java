// Stand-in for the pull-to-refresh library's OnLoadMoreListener: called when a load-more starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
