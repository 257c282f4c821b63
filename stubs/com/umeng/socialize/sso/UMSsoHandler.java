// Stand-in for the Umeng single-sign-on handler base (not served by any registry): adding a platform does nothing.
package com.umeng.socialize.sso;

public class UMSsoHandler {
	public void i() {
	}
}
