/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm.graph;

import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.IServiceSite;

public interface IPlug {
	IServiceSite site();

	IChipInfo chipInfo();
}
