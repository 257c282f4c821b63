// Stand-in for the Umeng social platform list (not served by any registry).
package com.umeng.socialize.bean;

public enum h {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
