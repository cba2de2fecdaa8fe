/*
 * Code and name copied from a CjPermission annotation by parse; both stay null until parse runs.
 */
package cj.lns.chip.sos.sws.security;

import cj.lns.chip.sos.sws.security.annotation.CjPermission;

public class Permission {
	private String code;
	private String name;

	public void parse(CjPermission annotation) {
		this.code = annotation.code();
		this.name = annotation.name();
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
