/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.logging;

public interface ILogging {
	void warn(String msg);

	void error(String msg);

	void error(Class<?> source, String msg);

	void error(Class<?> source, Throwable e);
}
