/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

public enum Access {
	input, output
}
