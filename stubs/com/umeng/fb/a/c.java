// Stand-in for the Umeng feedback developer reply (not served by any registry): an empty reply type.
package com.umeng.fb.a;

public class c {
}
