/*
 * Access control list for one resource and permission, holding denied user codes and Ace allow
 * entries. Allow lookups scan the list in order and match the subject name first, then the value.
 * The add methods skip an existing entry, so an entry added through them is stored once. The array
 * getters return copies of the lists, while the other fields are plain descriptors set and read
 * through accessors.
 */
package cj.lns.chip.sos.sws.security;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 访问控制清单
 */
public class Acl {
	/**
	 * 拒绝的用户
	 */
	List<String> denies;
	/**
	 * 允许的
	 */
	List<Ace> allows;
	/**
	 * 资源定义的id
	 */
	private String resourceId;
	private String valueId;
	private byte authMethod;
	private String permissionCode;
	private BigInteger permissionPhyId;
	/**
	 * 服务站点id
	 */
	private BigInteger swsId;
	private String permissionName;

	/**
	 * 新建ACL
	 */
	public Acl() {
		denies = new ArrayList<String>();
		allows = new ArrayList<Ace>();
	}

	/**
	 * 加载已存在ACL
	 * 
	 * @param allows
	 */
	public Acl(List<Ace> allows) {
		// Keeps the caller's list itself, so later addAllowSubject calls also grow that list; a
		// null list makes every lookup throw NullPointerException.
		this.allows = allows;
		denies = new ArrayList<String>();
	}

	public boolean containsGroup(String groupId) {
		for (Ace ace : allows) {
			// The constant is compared first, so an entry with a null subject name just fails to
			// match. A null groupId throws only once a "contactGroup" entry is reached.
			if ("contactGroup".equals(ace.getSubjectName())) {
				if (groupId.equals(ace.getSubjectValue())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsRole(String roleCode) {
		for (Ace ace : allows) {
			if ("role".equals(ace.getSubjectName())) {
				if (roleCode.equals(ace.getSubjectValue())) {
					return true;
				}
			}
		}
		return false;
	}

	public String[] getAllowSubjects(String subjectName) {
		// The empty check is only a shortcut, because the loop would also return an empty array.
		// Values come back in list order.
		if (allows.isEmpty())
			return new String[0];
		List<String> list = new ArrayList<>();
		for (Ace ace : allows) {
			if (subjectName.equals(ace.getSubjectName())) {
				list.add(ace.getSubjectValue());
			}
		}
		return list.toArray(new String[0]);
	}

	public Ace[] getAllows() {
		return this.allows.toArray(new Ace[0]);
	}

	public boolean isAllowSubject(String subjectName, String subjectValue) {
		if (allows.isEmpty())
			return false;
		for (Ace ace : allows) {
			if (subjectName.equals(ace.getSubjectName())) {
				if (subjectValue.equals(ace.getSubjectValue())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDenyUser(String userCode) {
		// Exact match on user code; nothing here weighs a deny against a matching allow entry,
		// since the two lists are independent.
		return denies.contains(userCode);
	}

	/**
	 * 被拒绝的用户
	 * 
	 * @return
	 */
	public String[] getDenies() {
		return denies.toArray(new String[0]);
	}

	public void addDenyUser(String userCode) {
		// Skips a duplicate so each user code is stored once.
		if (denies.contains(userCode))
			return;
		denies.add(userCode);
	}

	/**
	 * 授权主体，已存在则忽略
	 * 
	 * @param subjectName
	 * @param subjectValue
	 */
	public void addAllowSubject(String subjectName, String subjectValue) {
		// Same name-then-value match as isAllowSubject, so adding ("role", "admin") twice leaves
		// one entry.
		for (Ace ace : allows) {
			if (subjectName.equals(ace.getSubjectName())) {
				if (subjectValue.equals(ace.getSubjectValue())) {
					return;
				}
			}
		}
		Ace ace = new Ace(subjectName, subjectValue);

		allows.add(ace);
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}

	public void setAuthMethod(byte authMethod) {
		this.authMethod = authMethod;
	}

	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public void setSwsid(BigInteger swsId) {
		this.swsId = swsId;
	}

	public void setPermissionPhyId(BigInteger id) {
		this.permissionPhyId = id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getValueId() {
		return valueId;
	}

	public byte getAuthMethod() {
		return authMethod;
	}

	public String getPermissionCode() {
		return permissionCode;
	}

	public BigInteger getPermissionPhyId() {
		return permissionPhyId;
	}

	public BigInteger getSwsId() {
		return swsId;
	}

	public String getPermissionName() {
		return permissionName;
	}
}
