// Stand-in for the Umeng analytics SDK (not served by any registry; an analytics service is not
// rebuilt): only the member that the app sets.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
