/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

public class EcmException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EcmException(String message) {
		super(message);
	}

	public EcmException(Throwable cause) {
		super(cause);
	}
}
