/*
 * Serves files from a resource directory under a module home to a web circuit. resolveFile maps a
 * slash-separated URL onto that directory and rejects paths that resolve outside it, and every
 * file method here reads, streams or writes through it. The html methods parse a page with Jsoup
 * and rewrite elements marked with a plugin attribute so their URLs point under a given prefix,
 * inlining "part" documents recursively. Failures become CircuitException with status 404, 403 or
 * 503. The redirect helpers only set a 302 status and a Location header.
 */
package cj.lns.chip.sos.website;

import cj.studio.ecm.CJSystem;
import cj.studio.ecm.frame.Circuit;
import cj.studio.ecm.frame.Frame;
import cj.studio.ecm.graph.CircuitException;
import cj.studio.ecm.logging.ILogging;
import cj.studio.ecm.net.web.WebUtil;
import cj.ultimate.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class ResourceContext {
	/**
	 * Module home path, joined to resourceDir as plain strings, so any separator between them must
	 * be part of one of the two values.
	 */
	private String moduleHome;
	private String resourceDir;// 资源起始根目录，位于模块主目录下
	protected static ILogging log;

	public ResourceContext(String home, String resourceDir) {
		this.moduleHome = home;
		this.resourceDir = resourceDir;
	}

	/**
	 * 重定向
	 * 
	 * @param relativedUrl
	 * @param frame
	 * @param circuit
	 */
	public void redirect(String relativedUrl, Frame frame, Circuit circuit) {
		circuit.status("302");
		circuit.message("Redirect url.");
		if (!relativedUrl.startsWith("/")) {
			relativedUrl = "/" + relativedUrl;
		}
		String fullUrl = String.format("%s://%s/%s%s",
				frame.protocol().replace("/1.1", ""), frame.head("Host"),
				frame.rootName(), relativedUrl);

		circuit.head("Location", fullUrl);
	}

	/**
	 * Unlike the other overload, the given URL is used as is, with no host or root name added.
	 */
	public void redirect(String fullUrl, Circuit circuit) {
		circuit.status("302");
		circuit.message("Redirect url.");
		circuit.head("Location", fullUrl);
	}

	/**
	 * 取文档内容对象
	 * 
	 * @param relativePath
	 * @param resourcePrefix
	 *            资源的公共路径引用
	 * @return
	 * @throws CircuitException
	 */
	public Document html(String relativePath, String resourcePrefix)
			throws CircuitException {
		// Defaults the charset to UTF-8.
		return html(relativePath, resourcePrefix, "utf-8");

	}

	/**
	 * 取文档内容
	 * 
	 * @param relativePath
	 * @param resourceRefix
	 * @param charset
	 * @return
	 * @throws CircuitException
	 */
	public Document html(String relativePath, String resourceRefix,
			String charset) throws CircuitException {
		Document doc = htmlInner(relativePath, charset);
		Elements all = doc.select("[plugin]");
		String q = "";
		String refixpath = "";
		// The prefix is split at its first "?": the text before it becomes the path prefix, and
		// the query, including "?", is appended after every rewritten URL.
		int pos = resourceRefix.indexOf("?");
		if (pos > -1) {
			q = resourceRefix.substring(pos, resourceRefix.length());
			refixpath = resourceRefix.substring(0, pos);
		} else {
			refixpath = resourceRefix;
		}
		String v = "";
		// The path prefix is made to end with "/" and, when absolute, is made relative with a
		// leading "."; e.g. "/res?v=2" gives "./res/" and "?v=2", so src "a.png" becomes
		// "./res/a.png?v=2".
		if (!refixpath.endsWith("/")) {
			refixpath = String.format("%s/", refixpath);
		}
		if (refixpath.startsWith("/")) {
			refixpath = String.format(".%s", refixpath);
		}
		// Each element carrying a plugin attribute is rewritten in place and loses that attribute;
		// the tag decides whether src, href or action is prefixed.
		for (Element e : all) {
			switch (e.tagName()) {
			case "img":
			case "video":
			case "iframe":
			case "script":
				v = e.attr("src");
				v = String.format("%s%s%s", refixpath, v, q);
				e.attr("src", v);
				e.removeAttr("plugin");
				break;
			case "link":
			case "a":
				v = e.attr("href");
				v = String.format("%s%s%s", refixpath, v, q);
				e.attr("href", v);
				e.removeAttr("plugin");
				break;
			case "form":
				v = e.attr("action");
				v = String.format("%s%s%s", refixpath, v, q);
				e.attr("action", v);
				e.removeAttr("plugin");
				break;
			// For div and li, plugin="part" names another document in the attribute called part.
			// It is loaded with the path prefix but without the query, and its body children, then
			// its head children, are moved into this element.
			case "div":
			case "li":
				String value = e.attr("plugin");
				if ("part".equals(value)) {
					String part = e.attr(value);
					try {
						Document partDoc = html(part, refixpath, charset);
						Elements childs = partDoc.body().children();
						for (Element l : childs) {
							e.appendChild(l);
						}
						Elements heads = partDoc.head().children();
						if (heads != null && heads.size() > 0) {
							for (Element l : heads) {
								e.appendChild(l);
							}
						}

						e.removeAttr("plugin");
						e.removeAttr(value);
					} catch (Exception err) {
						// A failed part load is only logged: the element keeps its plugin
						// attributes and the remaining elements are still processed.
						CJSystem.current().environment().logging()
								.error(getClass(), err);
					}
					break;
				}
				// 非part插件与其它标签一样不被支持
			default:
				// Any other plugin tag aborts the whole page with 503, so no document is returned
				// even if earlier elements were already rewritten.
				throw new CircuitException(
						"503",
						String.format(
								"请求地址：%s，资源前缀：%s,不支持的插件资源标签定义在：%s",
								relativePath, refixpath, e.tagName()));
			}
		}

		return doc;
	}

	private File resolveFile(String relativeUrl) throws CircuitException {
		// Slashes in the URL become platform separators and the result is appended to the base.
		// Callers must pass a URL starting with "/", otherwise "a.html" under "/m/site" gives
		// "/m/sitea.html", which falls outside and is refused with 403.
		File base = new File(String.format("%s%s", moduleHome, resourceDir));
		File f = new File(String.format("%s%s", base,
				relativeUrl.replace("/", File.separator)));
		// When home and resource dir give an empty base, the containment check is skipped and the
		// file resolves against the working directory.
		if (base.getPath().isEmpty()) {
			return f;
		}
		boolean inside;
		try {
			// Canonical paths resolve ".." and links before comparing. The separator added to the
			// base prefix stops a sibling such as "/m/site2" from passing as inside "/m/site".
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			inside = path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			throw new CircuitException("503", e);
		}
		if (!inside) {
			throw new CircuitException("403",
					String.format("资源路径超出资源目录:%s", relativeUrl));
		}
		return f;
	}

	private Document htmlInner(String relativeUrl, String charset)
			throws CircuitException {
		// Unlike the other readers, this one adds the leading slash itself, so html accepts page
		// paths with or without it.
		if (!relativeUrl.startsWith("/")) {
			relativeUrl = String.format("/%s", relativeUrl);
		}
		File f = resolveFile(relativeUrl);
		try {

			// Files of Integer.MAX_VALUE bytes or more are refused because the whole file is read
			// into one byte array.
			if (f.length() >= Integer.MAX_VALUE) {
				throw new CircuitException("503", String.format(
						"要读取的doc文档太大，不能超过%s个字节", Integer.MAX_VALUE));
			}

			byte[] b = FileHelper.readFully(f);
			String html = new String(b, charset);
			return Jsoup.parse(html, charset);
		} catch (FileNotFoundException e) {
			throw new CircuitException("404",
					String.format("资源文件不存在:%s", relativeUrl));
		} catch (IOException e) {
			throw new CircuitException("503", e);
		}

	}

	public String text(String relativeUrl) throws CircuitException {
		byte[] b = resource(relativeUrl);
		// Decodes with the platform default charset, not the UTF-8 default that html uses.
		return new String(b);
	}

	/**
	 * The caller keeps ownership of the input stream: it is read to its end but never closed here,
	 * while the output file is always closed.
	 */
	public void writeFile(InputStream in, String relativeUrl)
			throws CircuitException {
		File f = resolveFile(relativeUrl);
		// Missing parent directories are created first so the output file can be opened.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {

			f.createNewFile();
			// An existing file is truncated and overwritten by the copy.
			out = new FileOutputStream(f);
			// Copies in 2048-byte chunks until read reports end of stream.
			int blen = 2048, timeRead = 0;
			byte[] b = new byte[blen];
			while ((timeRead = in.read(b, 0, blen)) > 0) {
				out.write(b, 0, timeRead);
			}
		} catch (IOException e) {
			// A FileNotFoundException here means the file could not be created or opened for
			// writing; it is reported as 404.
			if (e instanceof FileNotFoundException) {
				throw new CircuitException("404",
						String.format("写入的文件未正确创建:%s", f.getAbsolutePath()));
			}
			throw new CircuitException("503", e);
		} finally {
			if (out != null) {
				// Errors on close are swallowed so they cannot replace an exception already being
				// thrown.
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public InputStream resourceAsStream(String relativeUrl)
			throws CircuitException {
		File f = resolveFile(relativeUrl);

		try {

			// The same size limit applies here even though the stream is not read into an array.
			if (f.length() >= Integer.MAX_VALUE) {
				throw new CircuitException("503", String.format(
						"要读取的doc文档太大，不能超过%s个字节", Integer.MAX_VALUE));
			}

			// The caller must close the returned stream; a missing file makes this constructor
			// throw FileNotFoundException, which is mapped to 404.
			return new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw new CircuitException("404",
					String.format("资源文件不存在:%s", relativeUrl));
		}

	}

	/**
	 * 取资源的原字节流
	 * 
	 * @param relativeUrl
	 * @return
	 * @throws CircuitException
	 */
	public byte[] resource(String relativeUrl) throws CircuitException {
		File f = resolveFile(relativeUrl);

		try {

			if (f.length() >= Integer.MAX_VALUE) {
				throw new CircuitException("503", String.format(
						"要读取的doc文档太大，不能超过%s个字节", Integer.MAX_VALUE));
			}

			// Reads the whole file into memory, with the same 404 and 503 mapping as the HTML
			// loader.
			return FileHelper.readFully(f);
		} catch (FileNotFoundException e) {
			throw new CircuitException("404",
					String.format("资源文件不存在:%s", relativeUrl));
		} catch (IOException e) {
			throw new CircuitException("503", e);
		}

	}

	public boolean isAjax(Frame frame) {
		// Exact, case-sensitive match; an absent header compares unequal and gives false.
		return "XMLHttpRequest".equals(frame.head("X-Requested-With"));
	}

	public void removeAjaxHead(Frame frame) {
		// After removal, the header no longer matches in isAjax checks on this frame.
		frame.removeHead("X-Requested-With");
	}

	public String home() {
		return this.moduleHome;
	}

	public String resourceDir() {
		return this.resourceDir;
	}

	/**
	 * 按url本身判断是否是资源
	 * 
	 * @param path
	 * @param docType
	 *            相对于资源URL为文档
	 * @return
	 */
	public boolean isWebResource(String path, String docType) {
		// True when WebUtil.documentMatch reports that the path is not of the given document type.
		return !WebUtil.documentMatch(path, docType);
	}
}
