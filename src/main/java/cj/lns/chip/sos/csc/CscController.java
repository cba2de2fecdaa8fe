/*
 * Answers each request arriving on a wire, except NET/1.1 frames: it finds or registers the
 * visitor named in the csc-visitor head. It then replies with the first match from the component
 * catalogue, a CscWidget registered for the path, a script page's flow function, or a static file
 * read from the unpacked resources. A CircuitException whose status has a configured error page,
 * or a default one, reroutes the request to that page and runs it again.
 */
package cj.lns.chip.sos.csc;

import cj.studio.ecm.CJSystem;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.graph.IPlug;
import cj.studio.ecm.graph.ISink;
import cj.studio.ecm.logging.ILogging;
import cj.studio.ecm.net.web.SiteConfig;
import cj.studio.ecm.net.web.WebUtil;
import cj.ultimate.util.FileHelper;
import cj.ultimate.util.StringUtil;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

public class CscController implements ISink {
	CscVisitorManager manager;
	CscFactory factory;
	SiteConfig sc;
	ILogging log;

	public CscController(CscVisitorManager manager, SiteConfig sc, CscFactory factory) {
		this.manager = manager;
		this.factory = factory;
		this.sc = sc;
		log = CJSystem.current().environment().logging();
	}

	@Override
	public void flow(Frame frame, Circuit circuit, IPlug plug) throws CircuitException {
		if ("NET/1.1".equals(frame.protocol()))
			return;
		try {
			doFlow(frame, circuit, plug);
		} catch (Exception e) {
			if (e instanceof CircuitException) {
				CircuitException ce = (CircuitException) e;
				// The error page runs through doFlow a second time, and an exception there escapes
				// unlogged. Example: root /site and page 404.html give /site/404.html, while root
				// / gives //404.html, which collapses to /404.html.
				if (sc.containsError(ce.getStatus())) {
//store origin url
					String error = sc.error(ce.getStatus());
					String url = String.format("%s/%s", frame.rootPath(), error);
					url = url.replace("//", "/");
					frame.head("original-url", frame.url());
					frame.url(url);
					// Drops any output the failed attempt may already have written.
					circuit.content().clear();
					doFlow(frame, circuit, plug);
					log.error(getClass(), e);
				} else if (sc.containsError("default")) {
					String error = sc.error("default");
					String url = String.format("%s/%s", frame.rootPath(), error);
					url = url.replace("//", "/");
					frame.head("original-url", frame.url());
					frame.url(url);
					circuit.content().clear();
					doFlow(frame, circuit, plug);
					log.error(getClass(), e);
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}

	}

	protected void doFlow(Frame frame, Circuit circuit, IPlug plug) throws CircuitException {
		CscVisitorContext vr = null;
		// Without the head or a manager, vr stays null.
		if (manager != null && frame.containsHead(CscVisitorManager.KEY_FRAMEHEAD_CSC_VISITOR)) {
			String visitor = frame.head(CscVisitorManager.KEY_FRAMEHEAD_CSC_VISITOR);
			if (manager.containsVisitor(visitor)) {
				vr = manager.visit(visitor);
			} else {
				vr = manager.addVisitor(visitor);
			}
		}
		String home = plug.site().getProperty("home.dir");
		home = String.format("%s%swork", home, File.separator);
		String resourceDir = plug.chipInfo().getResourceProp("resource");
		CscWidgetContext ctx = new CscWidgetContext(home, resourceDir, vr);
		String rpath = frame.relativePath();
		// The catalogue is served before any document matching.
		if (rpath.equals("/csc/lookup.service")) {// 查询
			String json = factory.toJson();
			circuit.content().writeBytes(json.getBytes());
			return;
		}
		String document = sc.getHttpdocument();
		if (WebUtil.documentMatch(rpath, document)) {
			// The bare root becomes the welcome page, or /index.html when none is set, with a
			// leading slash added if missing.
			if ("/".equals(rpath)) {
				String wl = sc.getSiteWelcome();
				if (StringUtil.isEmpty(wl)) {
					wl = "/index.html";
				}
				if (wl.startsWith("/")) {
					rpath = wl;
				} else {
					rpath = String.format("/%s", wl);
				}
			}
			// Strip a trailing slash except on the root, so /a/ and /a find the same service.
			if (rpath.length() > 1 && rpath.endsWith("/"))
				rpath = rpath.substring(0, rpath.length() - 1);
			Object service = plug.site().getService(rpath);
			if (service != null && service instanceof CscWidget) {
				CscWidget page = (CscWidget) service;
				page.flow(frame, circuit, plug, ctx);
				return;
			}

			// select name in jss page
			String filePath = FileHelper.getFilePathNoEx(rpath);
			// Example: an extensionless path /pages/home becomes .pages.home, giving
			// $.cj.jss.csc.pages.home.
			filePath = filePath.replace("/", ".");
			String jssSelectName = "";
			if (filePath.startsWith(".")) {
				jssSelectName = String.format("$.cj.jss.csc%s", filePath);
			} else {
				jssSelectName = String.format("$.cj.jss.csc.%s", filePath);
			}
			Object jss = plug.site().getService(jssSelectName);
			if (jss != null) {
				ScriptObjectMirror m = (ScriptObjectMirror) jss;
				// A missing flow member and any script failure both end as 503.
				if (!m.hasMember("flow")) {
					throw new CircuitException("503",
							String.format("在jssPage页面%s中没有发现flow方法。", jssSelectName));
				} else {
					try {
						m.callMember("flow", frame, circuit, plug, ctx);
						return;
					} catch (Exception e) {
						CJSystem.current().environment().logging().error(
								String.format("jssPage页面脚本错误:%s,信息：%s", jssSelectName, e));
						throw new CircuitException("503", e);
					}
				}
			}
		}
		// static asset
//			mime
		int pos = rpath.lastIndexOf("/");
		if (pos > -1) {
			String extName = rpath.substring(pos, rpath.length());
			pos = extName.lastIndexOf(".");
			if (pos > -1) {
				extName = extName.substring(pos + 1, extName.length());
				if (sc.containsMime(extName)) {
					circuit.contentType(sc.mime(extName));
				}
			}
		}
		if (!isInsideResourceDir(rpath)) {
			throw new CircuitException("404", String.format("资源不存在：%s", rpath));
		}
		circuit.content().writeBytes(ctx.resource(rpath));
	}

	/**
	 * Strips leading slashes and backslashes, normalizes, and accepts only relative paths that do
	 * not climb above the start. For example, /a/../../x becomes ../x and is refused, as is any
	 * path the platform cannot parse.
	 */
	private static boolean isInsideResourceDir(String rpath) {
		String rel = rpath;
		while (rel.startsWith("/") || rel.startsWith("\\")) {
			rel = rel.substring(1);
		}
		try {
			Path p = Paths.get(rel).normalize();
			return !p.isAbsolute() && !p.startsWith("..");
		} catch (InvalidPathException e) {
			return false;
		}
	}

}
