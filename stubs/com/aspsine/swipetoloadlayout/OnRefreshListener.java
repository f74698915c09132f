// Stand-in for the pull-to-refresh library's OnRefreshListener: called when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
