/*
 * A mutable pair of a subject kind and its value, which Acl keeps as allow entries, for example
 * subject name "role" with a role code.
 */
package cj.lns.chip.sos.sws.security;

public class Ace {
	private String subjectName;
	private String subjectValue;

	public Ace() {
	}

	public Ace(String subjectName, String subjectValue) {
		super();
		this.subjectName = subjectName;
		this.subjectValue = subjectValue;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubjectValue() {
		return subjectValue;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSubjectValue(String subjectValue) {
		this.subjectValue = subjectValue;
	}

}
