/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.util;

import java.lang.reflect.Field;

public class ObjectHelper {
	/** The field of that name on the class or a superclass, else null. */
	public static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					return f;
				}
			}
		}
		return null;
	}
}
