/*
 * Checks two parts of the security model. Security objects are built from class annotations:
 * CjSecurityObject names the resource and the fields holding value id, name and icon, and
 * CjPermission lists the permissions. Acl keeps allow subjects grouped by kind and denied users,
 * each without duplicates.
 */
package cj.lns.chip.sos.sws.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cj.lns.chip.sos.sws.security.annotation.CjPermission;
import cj.lns.chip.sos.sws.security.annotation.CjSecurityObject;
import cj.studio.ecm.EcmException;

import org.junit.Test;

public class SecurityTest {
	/**
	 * id is a private field of the superclass, and its value 7 in the result shows valueIdField is
	 * found up the class hierarchy despite being private.
	 */
	static class Base {
		private long id = 7;
	}

	@CjSecurityObject(resourceDefineName = "Document", resourceDefineId = "doc", valueIdField = "id", valueNameField = "title", valueIconField = "icon")
	@CjPermission(code = "read", name = "Read")
	@CjPermission(code = "write", name = "Write")
	static class Doc extends Base {
		private String title = "Plan";
		String icon;
	}

	static String describe(ISecurityObject so) {
		StringBuilder sb = new StringBuilder(String.join("|", so.resourceId(), so.resourceName(), so.valueId(),
				so.valueName(), so.valueIcon()));
		for (Permission p : so.permissions()) {
			sb.append("|" + p.getCode() + "=" + p.getName());
		}
		return sb.toString();
	}

	@Test
	public void securityObjectsAreReadFromTheirAnnotations() {
		Doc doc = new Doc();
		// With icon null, the default svg path is reported as valueIcon; permissions follow
		// declaration order.
		assertEquals("doc|Document|7|Plan|./security/img/iconfont-picfill.svg|read=Read|write=Write",
				describe(ISecurityObject.securityObject(doc)));
		doc.icon = "./doc.svg";
		ISecurityObject so = ISecurityObject.securityObject(doc);
		assertEquals("./doc.svg", so.valueIcon());
		assertEquals(doc, so.unwrapper());
		// securityClass describes the class with no instance, so value id and name come out as
		// empty strings.
		assertEquals("doc|Document|||./security/img/iconfont-picfill.svg|read=Read|write=Write",
				describe(ISecurityObject.securityClass(Doc.class)));
		// An object whose class lacks CjSecurityObject makes securityObject throw EcmException.
		assertThrows(EcmException.class, () -> ISecurityObject.securityObject("not annotated"));
	}

	@Test
	public void aclsKeepAllowsAndDeniesWithoutDuplicates() {
		Acl acl = new Acl();
		acl.addAllowSubject("role", "admin");
		acl.addAllowSubject("role", "admin");
		acl.addAllowSubject("contactGroup", "friends");
		acl.addAllowSubject("contact", "ann");
		acl.addDenyUser("bob");
		acl.addDenyUser("bob");
		// The repeated role admin and the repeated user bob are stored once, leaving three allows
		// and one deny; kinds stay separate, so friends is a group and not a role.
		assertEquals(3, acl.getAllows().length);
		assertTrue(acl.containsRole("admin"));
		assertFalse(acl.containsRole("friends"));
		assertTrue(acl.containsGroup("friends"));
		assertFalse(acl.containsGroup("admin"));
		assertTrue(acl.isAllowSubject("contact", "ann"));
		assertFalse(acl.isAllowSubject("role", "ann"));
		assertArrayEquals(new String[] { "admin" }, acl.getAllowSubjects("role"));
		assertTrue(acl.isDenyUser("bob"));
		assertFalse(acl.isDenyUser("ann"));
		assertArrayEquals(new String[] { "bob" }, acl.getDenies());
	}
}
