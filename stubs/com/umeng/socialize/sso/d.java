// Stand-in for a Umeng single-sign-on handler (not served by any registry).
package com.umeng.socialize.sso;

public class d extends UMSsoHandler {
}
