/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate.net.sf.cglib.proxy;

import java.lang.reflect.Method;

public class Enhancer {
	/** A cglib-made proxy class declares the generated method CGLIB$SET_THREAD_CALLBACKS. */
	public static boolean isEnhanced(Class<?> type) {
		// This stub matches any declared method with this name, whatever its parameters; cglib
		// itself looks it up only with a single Callback[] parameter.
		for (Method m : type.getDeclaredMethods()) {
			if ("CGLIB$SET_THREAD_CALLBACKS".equals(m.getName())) {
				return true;
			}
		}
		return false;
	}
}
