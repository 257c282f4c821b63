// Stand-in for the Umeng feedback user reply (not served by any registry): an empty reply type.
package com.umeng.fb.a;

public class d {
}
