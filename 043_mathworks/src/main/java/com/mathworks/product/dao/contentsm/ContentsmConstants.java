package com.mathworks.product.dao.contentsm;

import java.util.regex.Pattern;

/**
 * Patterns for the second line of a Contents.m file, for example "% Version 7.2 (R2006a) 03-Feb-2006".
 */
final class ContentsmConstants {

	/** Group 1: the version number after "Version". */
	static final Pattern EXTRACT_VERSION_NUMBER = Pattern.compile("Version\\s+([0-9]+(?:\\.[0-9]+)*)", Pattern.CASE_INSENSITIVE);

	/** Group 2: the parenthesised release after the version number. */
	static final Pattern EXTRACT_RELEASE_RAW = Pattern.compile("(Version\\s+[0-9.]+\\s*)(\\([^)]*\\))", Pattern.CASE_INSENSITIVE);

	/** The release name inside the parentheses, such as R2006a or R14SP3. */
	static final Pattern RELEASE = Pattern.compile("R[0-9]+[A-Za-z0-9]*");

	private ContentsmConstants() {
	}
}
