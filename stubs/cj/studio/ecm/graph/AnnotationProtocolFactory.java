/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

/** The protocol of a graph, defined by the CjStatusDef constants of an IConstans interface. */
public class AnnotationProtocolFactory implements IProtocolFactory {
	private final Class<?> constants;

	private AnnotationProtocolFactory(Class<?> constants) {
		this.constants = constants;
	}

	public static IProtocolFactory factory(Class<?> constants) {
		return new AnnotationProtocolFactory(constants);
	}
}
