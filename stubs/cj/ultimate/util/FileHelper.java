/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.ultimate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileHelper {
	/** Copies the file into the folder dir, under its own name. */
	public static void copy(File src, String dir) {
		try {
			Files.copy(src.toPath(), new File(dir, src.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/** "/a/b.html" gives "/a/b"; only the last segment loses its extension. */
	public static String getFilePathNoEx(String path) {
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
	}

	/** A missing file throws FileNotFoundException. */
	public static byte[] readFully(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return in.readAllBytes();
		}
	}

	public static byte[] readFully(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
