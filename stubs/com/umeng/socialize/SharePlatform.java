// Stand-in for the share library's platform list (SHARE_MEDIA): the platforms this app offers.
package com.umeng.socialize;

public enum SharePlatform {
    SINA("新浪微博"), QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

    final String label;

    SharePlatform(String label) {
        this.label = label;
    }
}
