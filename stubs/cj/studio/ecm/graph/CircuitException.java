/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

public class CircuitException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String status;

	public CircuitException(String status, String message) {
		super(message);
		this.status = status;
	}

	public CircuitException(String status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/** The first CircuitException in the cause chain, or null. */
	public static CircuitException search(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof CircuitException) {
				return (CircuitException) t;
			}
		}
		return null;
	}
}
