// Stand-in for the share library's UMShareListener: what the share panel reports.
package com.umeng.socialize;

public interface UMShareListener {
    void onStart(SharePlatform platform);

    void onResult(SharePlatform platform);

    void onError(SharePlatform platform, Throwable throwable);

    void onCancel(SharePlatform platform);
}
