/*
 * Builds the security view of an object or class from its CjSecurityObject and CjPermission
 * annotations. The accessors return null until parse runs. Parse turns each CjPermission into a
 * Permission and copies the resource id and name. It then reads the value id, name and icon by
 * reflection from the fields the annotation names.
 */
package cj.lns.chip.sos.sws.security;

import cj.lns.chip.sos.sws.security.annotation.CjPermission;
import cj.lns.chip.sos.sws.security.annotation.CjSecurityObject;
import cj.studio.ecm.CJSystem;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.util.ObjectHelper;
import cj.ultimate.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class SecurityObject implements ISecurityObject {
	private Object wrapper;
	private String resourceId;
	private String resourceName;
	private String valueId;
	private String valueName;
	private String valueIcon;
	private List<Permission> permissions;

	@Override
	public String resourceId() {
		return resourceId;
	}

	@Override
	public Object unwrapper() {
		return wrapper;
	}

	@Override
	public String resourceName() {
		return resourceName;
	}

	@Override
	public String valueId() {
		return valueId;
	}

	@Override
	public String valueName() {
		return valueName;
	}

	@Override
	public String valueIcon() {
		return valueIcon;
	}

	@Override
	public List<Permission> permissions() {
		return permissions;
	}

	public void parse(Object obj) {
		Class<?> clazz = null;
		// 传入的可以是类本身，也可以是实例
		if (obj instanceof Class) {
			clazz = (Class<?>) obj;
		} else {
			clazz = obj.getClass();
		}
		// A missing CjSecurityObject throws before any field is set.
		CjSecurityObject so = clazz.getAnnotation(CjSecurityObject.class);
		if (so == null) {
			throw new EcmException(String.format("资源:%s 未定义为安全对象，请用CjSecurityObject 注解", clazz));
		}
		CjPermission[] perms = clazz.getAnnotationsByType(CjPermission.class);
		// Having no permissions only logs a warning and leaves an empty permission list.
		if (perms == null || perms.length == 0) {
			CJSystem.current().environment().logging().warn(String.format(
					"资源:%s 未定义许可，或许您正想如此，请用CjPermissions，CjPermission 注解", clazz));
			perms = new CjPermission[0];
		}
		wrapper = obj;
		permissions = new ArrayList<>();
		for (CjPermission p : perms) {
			Permission e = new Permission();
			e.parse(p);
			permissions.add(e);
		}
		this.resourceId = so.resourceDefineId();
		this.resourceName = so.resourceDefineName();
		// The icon is optional: an empty field name, a missing field, or a null or empty value all
		// fall back to the default path.
		if(!StringUtil.isEmpty(so.valueIconField())) {
			this.valueIcon = getField(obj, clazz, so.valueIconField());
		}
		if(StringUtil.isEmpty(this.valueIcon)) {
			this.valueIcon="./security/img/iconfont-picfill.svg";
		}
		// The id and name fields are read unconditionally: a missing field yields "", and a null
		// value yields null.
		this.valueId = getField(obj, clazz, so.valueIdField());
		this.valueName = getField(obj, clazz, so.valueNameField());
	}

	/**
	 * Finds the field with ObjectHelper, forces access, and converts a non-null value with
	 * String.valueOf, so a Long 42 becomes "42".
	 */
	private String getField(Object obj, Class<?> clazz, String fieldName) {
		Field f = ObjectHelper.findField(clazz, fieldName);
		if (f != null) {
			f.setAccessible(true);
			try {
				Object v = f.get(obj);
				if (v == null)
					return null;
				return String.valueOf(v);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				CJSystem.current().environment().logging()
						.error(String.format("为安全对象设置字段值时出错。%s.%s %s", clazz, fieldName, e));
				return "";
			}
		}
		return "";
	}
}
