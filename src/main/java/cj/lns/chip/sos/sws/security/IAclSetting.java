/*
 * Write-side contract for ACLs. It reads one ACL and grants or denies contacts, roles and contact
 * groups for a permission on a resource within a site id, and each call may throw
 * CircuitException.
 */
package cj.lns.chip.sos.sws.security;

import cj.studio.ecm.graph.CircuitException;

public interface IAclSetting {
	Acl getAcl(String permissionCode, String resourceId, String subjectName, String context)
			throws CircuitException;

	void allowContacts(String swsId, String permissionCode, String resourceId, String subjectValue, String subjectName,
			String userCode) throws CircuitException;

	void denyContacts(String swsId, String permissionCode, String resourceId, String userCode, String subjectName)
			throws CircuitException;

	void allowRole(String swsId, String permissionCode, String resourceId, String subjectValue, String subjectName,
			String userCode) throws CircuitException;

	void allowContactGroup(String swsId, String permissionCode, String resourceId, String subjectValue, String subjectName,
			String userCode) throws CircuitException;

	/**
	 * Unlike the grant methods, takes no subject name; the group id names what is denied.
	 */
	void denyContactGroup(String swsId, String permissionCode, String resourceId, String groupId, String userCode)
			throws CircuitException;
}
