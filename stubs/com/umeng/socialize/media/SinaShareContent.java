// Stand-in for the Umeng Sina Weibo share content (not served by any registry).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
