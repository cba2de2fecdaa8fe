/*
 * Tests the website helpers one by one. CscWidgetContext runs over a temporary module home for
 * page rewriting, resource access and request helpers. SvgThemeTool recolours by the portal theme
 * that a proxied sws context reports. RemoteDevice is parsed from User-Agent heads, and static
 * lookups read subject, contexts and device from an HttpFrame's session.
 */
package cj.lns.chip.sos.website;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cj.lns.chip.sos.csc.CscWidgetContext;
import cj.lns.chip.sos.website.framework.IRemoteDevice;
import cj.lns.chip.sos.website.framework.IServiceosContext;
import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.lns.chip.sos.website.framework.ISubject;
import cj.lns.chip.sos.website.framework.RemoteDevice;
import cj.lns.chip.sos.website.util.SvgThemeTool;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.net.web.HttpFrame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebsiteHelpersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes each path and content pair under home/res and returns a context rooted at that home
	 * with /res as the resource dir and null as its third argument.
	 */
	CscWidgetContext context(String... files) throws IOException {
		File home = tmp.newFolder();
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(home, "res" + files[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes());
		}
		return new CscWidgetContext(home.getPath(), "/res", null);
	}

	static String status(ThrowingRunnable r) {
		// Returns the status of the CircuitException the call must throw.
		return assertThrows(CircuitException.class, r::run).getStatus();
	}

	/**
	 * Lets the status helper take calls that throw checked exceptions.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void htmlRewritesPluginLinksAndInlinesParts() throws Exception {
		CscWidgetContext ctx = context("/page.html",
				"<html><body><img plugin src='a.png'><a plugin href='b.html'>b</a><form plugin action='go'></form>"
						+ "<script src='keep.js'></script><div plugin='part' part='/part.html'></div></body></html>",
				"/part.html", "<html><head><style>p{}</style></head><body><p><img plugin src='c.png'></p></body></html>",
				"/bad.html", "<html><body><span plugin>x</span></body></html>");
		// Plugin-marked src, href and action values get ./ and the prefix path in front and the
		// prefix query after, e.g. a.png with /static?v=2 gives ./static/a.png?v=2; unmarked
		// keep.js stays as it was.
		Document doc = ctx.html("/page.html", "/static?v=2");
		assertEquals("./static/a.png?v=2", doc.select("img").first().attr("src"));
		assertEquals("./static/b.html?v=2", doc.select("a").attr("href"));
		assertEquals("./static/go?v=2", doc.select("form").attr("action"));
		assertEquals("keep.js", doc.select("script").attr("src"));
		// A plugin=part element is filled with the part file's body and then its head styles;
		// links inside the part are rewritten without the query, and every plugin attribute is
		// removed.
		assertEquals("<p><img src=\"./static/c.png\"></p><style>p{}</style>", doc.select("div").html().replace("\n", ""));
		assertTrue(doc.select("[plugin]").isEmpty());
		// A plugin attribute on an element without src, href or action answers 503.
		assertEquals("503", status(() -> ctx.html("/bad.html", "/static")));
	}

	@Test
	public void resourcesAreReadAndWrittenInsideTheResourceDir() throws Exception {
		// /../secret.txt is written beside res, outside the resource dir, so reads that climb out
		// can be tested.
		CscWidgetContext ctx = context("/a.txt", "text a", "/../secret.txt", "secret");
		assertEquals("text a", ctx.text("/a.txt"));
		try (InputStream in = ctx.resourceAsStream("/a.txt")) {
			assertEquals("text a", new String(in.readAllBytes()));
		}
		// writeFile creates the missing /new folder.
		ctx.writeFile(new ByteArrayInputStream("written".getBytes()), "/new/b.txt");
		assertEquals("written", new String(ctx.resource("/new/b.txt")));
		// A missing file answers 404 for both byte and stream reads, and a path climbing out of
		// the resource dir answers 403 for reads and writes alike.
		assertEquals("404", status(() -> ctx.resource("/none.txt")));
		assertEquals("404", status(() -> ctx.resourceAsStream("/none.txt")));
		assertEquals("403", status(() -> ctx.resource("/../secret.txt")));
		assertEquals("403", status(() -> ctx.writeFile(new ByteArrayInputStream(new byte[1]), "/../x.txt")));

		Frame frame = new Frame("get /website/page.html http/1.1");
		frame.head("Host", "example.test");
		frame.head("X-Requested-With", "XMLHttpRequest");
		Circuit c = new Circuit();
		ctx.redirect("login.html", frame, c);
		assertEquals("302", c.status());
		assertEquals("http://example.test/website/login.html", c.head("Location"));
		// isAjax reads the X-Requested-With head, and removeAjaxHead takes it off the frame.
		assertTrue(ctx.isAjax(frame));
		ctx.removeAjaxHead(frame);
		assertFalse(ctx.isAjax(frame));
		// With html as the page extension, a css path counts as a web resource and an html path
		// does not.
		assertTrue(ctx.isWebResource("/css/a.css", "html"));
		assertFalse(ctx.isWebResource("/index.html", "html"));
	}

	/**
	 * The sample has a group, a path with no fill and a path with a black fill; only the existing
	 * fill gets rewritten.
	 */
	static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg'><g/><path d='M0'/><path fill='#000' d='M1'/></svg>";

	/**
	 * A proxy context that answers only prop("portal.theme"), with the given theme; every other
	 * call returns null.
	 */
	static IServicewsContext sws(String theme) {
		return (IServicewsContext) Proxy.newProxyInstance(IServicewsContext.class.getClassLoader(),
				new Class<?>[] { IServicewsContext.class },
				(proxy, m, args) -> "prop".equals(m.getName()) && "portal.theme".equals(args[0]) ? theme : null);
	}

	/**
	 * Renders SVG through the byte-array overload and returns what the circuit received.
	 */
	static String render(IServicewsContext sws) throws IOException {
		Circuit c = new Circuit();
		new SvgThemeTool().renderSvgByTheme(SVG.getBytes(), sws, c);
		return new String(c.content().readFully());
	}

	@Test
	public void svgIsRecolouredByTheme() throws Exception {
		// Maps each theme to its expected fill: blue, pink, orange, transparence and gray have
		// their own colours, while an empty, unknown or null theme falls back to the gray colour.
		String[][] themes = { { "blue", "#63a5e3" }, { "pink", "#febfc1" }, { "orange", "#fda087" },
				{ "transparence", "rgba(193,194,195,.4)" }, { "gray", "#a9b7b7" }, { "", "#a9b7b7" },
				{ "purple", "#a9b7b7" }, { null, "#a9b7b7" } };
		for (String[] t : themes) {
			String svg = render(sws(t[0]));
			assertTrue(svg, svg.contains("<path d=\"M1\" fill=\"" + t[1] + "\"/>") && svg.contains("<path d=\"M0\"/>"));
		}
		// A null context also gives the gray fallback.
		assertTrue(render(null).contains("fill=\"#a9b7b7\""));

		File file = tmp.newFile("icon.svg");
		Files.write(file.toPath(), SVG.getBytes());
		Circuit c = new Circuit();
		try (InputStream in = new FileInputStream(file)) {
			new SvgThemeTool().renderSvgByTheme(in, "gray", c);
		}
		// The stream overload with theme gray writes content equal to the input.
		assertEquals(SVG, new String(c.content().readFully()));

		Circuit none = new Circuit();
		// This svg, which has no xmlns and no fill, makes rendering throw a RuntimeException, and
		// nothing is written to the circuit before it throws.
		assertThrows(RuntimeException.class, () -> new SvgThemeTool()
				.renderSvgByTheme("<svg><path d='M0'/></svg>".getBytes(), sws("blue"), none));
		assertEquals(0, none.content().readableBytes());
	}

	static IRemoteDevice device(String userAgent) {
		// The User-Agent head is set only when one is given, so null exercises the empty case.
		Frame frame = new Frame("get /website/ http/1.1");
		if (userAgent != null) {
			frame.head("User-Agent", userAgent);
		}
		return RemoteDevice.parse(frame);
	}

	/** browserType, browserVersion, platformType, series, version, then isPad isCellphone isPc isBrowser isMobile. */
	static void assertDevice(IRemoteDevice d, String... expected) {
		// The five flags are joined into one string, e.g. falsefalsetruetruefalse for a desktop.
		assertArrayEquals(expected, new String[] { d.getBrowserType(), d.getBrowserVersion(), d.getPlatformType(),
				d.getPlatformSeries(), d.getPlatformVersion(),
				"" + d.isPad() + d.isCellphone() + d.isPc() + d.isBrowser() + d.isMobile() });
	}

	@Test
	public void devicesAreDetectedFromTheUserAgent() {
		// On an iPad the browser type is the device name, the browser version comes from Version/,
		// 13_2 becomes 13.2, and isPad is true along with cellphone and mobile.
		assertDevice(device("Mozilla/5.0 (iPad; CPU OS 13_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1"),
				"iPad", "13.0.3", "iOS", "iPad", "13.2", "truetruefalsetruetrue");
		assertDevice(device("Mozilla/5.0 (iPhone; CPU iPhone OS 17_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Mobile/15E148 Safari/604.1"),
				"iPhone", "17.1", "iOS", "iPhone", "17.1", "falsetruefalsetruetrue");
		// On Android, Chrome is the browser and Pixel 8 is the series taken from the Android
		// pattern.
		assertDevice(device("Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36"),
				"Chrome", "120.0.6099.144", "Android", "Pixel 8", "14", "falsetruefalsetruetrue");
		assertDevice(device("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15"),
				"Safari", "17.1", "MAC", "Mac OS X", "10.15.7", "falsefalsetruetruefalse");
		// Edge is found before Chrome although both appear in the agent, and the Windows series is
		// NT.
		assertDevice(device("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 Edg/120.0.2210.91"),
				"Edge", "120.0.2210.91", "Windows", "NT", "10.0", "falsefalsetruetruefalse");
		// Without a User-Agent nothing is set, yet isPc is true while browser and mobile are
		// false.
		assertDevice(device(null), null, null, null, null, null, "falsefalsetruefalsefalse");
	}

	@Test
	public void sessionLookupsReadTheHttpSession() {
		HttpFrame http = new HttpFrame("get /website/ http/1.1");
		Object subject = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISubject.class }, (p, m, a) -> null);
		IServicewsContext sws = sws("blue");
		Object sos = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IServiceosContext.class }, (p, m, a) -> null);
		IRemoteDevice device = new RemoteDevice();
		// Each lookup reads the interface's key from the HttpFrame's session and returns the very
		// object stored there.
		http.session().attribute(ISubject.KEY_SUBJECT_IN_SESSION, subject);
		http.session().attribute(IServicewsContext.KEY_SWS_CONTEXT_IN_SESSION, sws);
		http.session().attribute(IServiceosContext.KEY_SERVICEOSCONTEXT_IN_SESSION, sos);
		http.session().attribute(IRemoteDevice.KEY_REMOTEDEVICE_IN_SESSION, device);
		assertSame(subject, ISubject.subject(http));
		assertSame(sws, IServicewsContext.context(http));
		assertSame(sos, IServiceosContext.context(http));
		assertSame(device, IRemoteDevice.remoteDevice(http));
		Frame plain = new Frame("get /website/ http/1.1");
		// A plain Frame yields null from every lookup.
		assertNull(ISubject.subject(plain));
		assertNull(IServicewsContext.context(plain));
		assertNull(IServiceosContext.context(plain));
		assertNull(IRemoteDevice.remoteDevice(plain));
	}
}
