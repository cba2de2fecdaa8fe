/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
