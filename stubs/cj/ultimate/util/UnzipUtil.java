/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil {
	/** Writes the entries under dirInZip (e.g. "/site") below outDir, without that prefix. */
	public static void unzip(String zipFile, String dirInZip, String outDir) throws IOException {
		String prefix = dirInZip.replaceAll("^/+", "");
		prefix = prefix.isEmpty() || prefix.endsWith("/") ? prefix : prefix + "/";
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				if (!e.getName().startsWith(prefix) || e.isDirectory()) {
					continue;
				}
				File out = new File(outDir, e.getName().substring(prefix.length()));
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(e)) {
					Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
