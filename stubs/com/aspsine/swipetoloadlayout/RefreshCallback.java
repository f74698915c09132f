// Stand-in for the pull-to-refresh library's RefreshCallback: the header is told a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface RefreshCallback {
    void onRefresh();
}
