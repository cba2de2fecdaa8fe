/*
 * Builds the graph behind the controller and accepts every protocol. It hooks the creator onto the
 * input pin so each new wire gets a controller, and parses the site configuration into the
 * creator's shared SiteConfig, publishing it as the site-config option. It then unpacks the chip's
 * resource folder from its assembly file and fills the component catalogue.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.EcmException;
import cj.studio.ecm.IChipInfo;
import cj.studio.ecm.graph.Access;
import cj.studio.ecm.graph.Graph;
import cj.studio.ecm.graph.GraphCreator;
import cj.studio.ecm.graph.ICablePin;
import cj.studio.ecm.net.web.SiteConfig;
import cj.ultimate.util.UnzipUtil;

import java.io.File;
import java.io.IOException;

public abstract class CscGraph extends Graph {

	@Override
	protected String defineAcceptProptocol() {
		return ".*";
	}

	@Override
	protected GraphCreator newCreator() {
		return new CscGraphCreator();
	}

	@Override
	protected void build(GraphCreator c) {
		ICablePin input = c.newCablePin("input", Access.input);
		CscGraphCreator creator = (CscGraphCreator) c;
		input.onEvent(creator);

		IChipInfo info = (IChipInfo) c.site().getService(IChipInfo.class.getName());
		SiteConfig sc = creator.sc;
		sc.parse(info);
		options("site-config", sc);
		// The archive at home.dir/<assembly.fileName> is unpacked for its resource folder under
		// home.dir/work, the home the controller passes to its widget context.
		String file = String.format("%s%s%s", info.getProperty("home.dir"), File.separator,
				info.getProperty("assembly.fileName"));
		String resourceDir = info.getResourceProp("resource");
		String out = String.format("%s%swork%s%s", info.getProperty("home.dir"), File.separator, File.separator,
				resourceDir);
		try {
			// Unzips into home.dir/work/<resource>. A failure stops the build.
			UnzipUtil.unzip(file, resourceDir, out);
		} catch (IOException e) {
			throw new EcmException(e);
		}
		CscFactory factory = creator.getFactory();
		factory.refresh(site());
	}

}
