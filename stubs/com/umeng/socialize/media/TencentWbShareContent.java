// Stand-in for the Umeng Tencent Weibo share content (not served by any registry).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
