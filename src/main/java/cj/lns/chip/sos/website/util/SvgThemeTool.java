/*
 * Recolors SVG images for a site theme and writes the bytes into the circuit's content. The theme
 * comes from the portal.theme property of the sws context or is passed directly, and is mapped to
 * a fill color applied to the first path element that has a fill attribute. Parsers are cached per
 * thread.
 */
package cj.lns.chip.sos.website.util;

import cj.lns.chip.sos.website.framework.IServicewsContext;
import cj.studio.ecm.EcmException;
import cj.studio.ecm.frame.Circuit;
import cj.ultimate.util.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SvgThemeTool {
	/**
	 * One DocumentBuilder per thread, created on first use by get(), because a builder is not
	 * meant to be shared between threads.
	 */
	ThreadLocal<DocumentBuilder> local = new ThreadLocal<>();

	private DocumentBuilder get() {
		DocumentBuilder builder = local.get();
		if (builder != null) {
			return builder;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			builder = factory.newDocumentBuilder();
			// 外部实体（如DTD）一律解析为空内容，不做加载
			EntityResolver resolver = new EntityResolver() {

				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new ByteArrayInputStream(new byte[0]));
				}
			};
			builder.setEntityResolver(resolver);
			local.set(builder);
			return builder;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}

	public byte[] fillSvgColor(String color, InputStream in) {
		try {
			DocumentBuilder builder = get();

			TransformerFactory transFactory =TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			XPath xpath = XPathFactory.newInstance().newXPath();

			Document doc = builder.parse(in);

			// XPath allows you to directly access a node, no matter how deep it is inside
			// your document
			Node node = (Node) xpath.evaluate("//path[@fill]", doc, XPathConstants.NODE);

			node = node.getAttributes().getNamedItem("fill");
			node.setNodeValue(color);

			DOMSource domSource = new DOMSource(doc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// transform document to bytes
			StreamResult xmlResult = new StreamResult(out);
			transformer.transform(domSource, xmlResult);
			byte[] bytes = out.toByteArray();
			out.close();
			in.close();
			return bytes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the bytes in a ByteArrayInputStream, so the default branch below always recolors
	 * rather than passing the bytes through.
	 */
	public void renderSvgByTheme(byte[] raw, IServicewsContext sws, Circuit circuit) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(raw);
		String theme = "gray";
		// Without a context the theme is gray, which has no case of its own and falls to the
		// default branch; a null property is handled by the three-argument overload.
		if (sws != null) {
			theme = sws.prop("portal.theme");
		}
		renderSvgByTheme(in, theme, circuit);
	}

	public void renderSvgByTheme(InputStream in, IServicewsContext sws, Circuit circuit) throws IOException {
		String theme = "gray";
		if (sws != null) {
			theme = sws.prop("portal.theme");
		}
		renderSvgByTheme(in, theme, circuit);
	}

	public void renderSvgByTheme(InputStream in, String theme, Circuit circuit) throws IOException {
		// Null becomes empty so the string switch does not throw NullPointerException.
		if(theme==null) {
			theme="";
		}
		byte[] svg = null;
		switch (theme) {
		case "blue":
			svg = fillSvgColor("#63a5e3", in);
			break;
		case "pink":
			svg = fillSvgColor("#febfc1", in);
			break;
		case "orange":
			svg = fillSvgColor("#fda087", in);
			break;
		case "transparence":
			svg = fillSvgColor("rgba(193,194,195,.4)", in);
			break;

		// Covers every unlisted theme, including gray and empty: a FileInputStream is copied
		// unchanged and any other stream gets the default fill. For example, theme red with a
		// ByteArrayInputStream is recolored.
		default:
			if (in instanceof FileInputStream) {
				try {
					svg = FileHelper.readFully(in);
				} catch (IOException e) {
					throw new EcmException(e);
				}
				break;
			}
			svg = fillSvgColor("#a9b7b7", in);
		}
		circuit.content().writeBytes(svg);
	}
}
