package com.mathworks.product.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads and writes a whole text file in the platform's default encoding.
 */
final class FileUtil {

	private FileUtil() {
	}

	static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	static void writeFile(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(Charset.defaultCharset()));
	}
}
