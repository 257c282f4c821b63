// Stand-in for the Umeng QQ share content (not served by any registry).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
