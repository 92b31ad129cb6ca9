/*
 * Parses product entries from a control file, keeps those with a positive bit number, and sorts
 * them with the product-name comparator. It then renders one enum constant line per product and
 * splices them into the destination source file between its marker comments. The markers are
 * rewritten with the new block, so the same file can be regenerated again.
 */
package com.mathworks.product.util;

import com.mathworks.product.AbstractProduct;
import com.mathworks.product.comparator.MatlabeticalProductNameComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regenerates the constants of the ProductIdentifier enum from the entries
 * of a control file, replacing the text between the marker comments of the
 * enum's source file.
 */
public final class GenerateProductIdentifier {

	private static final Logger log = Logger.getLogger(GenerateProductIdentifier.class.getName());

	private final String controlFileFullPath;
	private final String destinationFileFullPath;

	public GenerateProductIdentifier(final String p_controlFile, final String p_destinationFile) {
		controlFileFullPath = p_controlFile;
		destinationFileFullPath = p_destinationFile;
	}

	public String getControlFileFullPath() {
		return controlFileFullPath;
	}
	
	public String getDestinationFileFullPath() {
		return destinationFileFullPath;
	}

	public void updateProductIdentifierEnumClass() throws IOException {
		final File f = new File(getControlFileFullPath());
		File f2 = new File(destinationFileFullPath);

		final String controlText = FileUtil.readFile(f);

		// Each group captures the rest of its line, because the dot does not match newlines. Group
		// 1, the text after IN, is not used. Lines may end in LF or CRLF.
		final Pattern pattern = Pattern.compile("IN(.*)\r?\nproduct_list:(.*)\r?\nbit_number:(.*)\r?\nflexlm_name:(.*)\r?\nversion:(.*)");
		final Matcher matcher = pattern.matcher(controlText);

		final Collection<ControlFileProduct> products = new ArrayList<ControlFileProduct>();
		while (matcher.find()) {
			final String name = matcher.group(2).trim();
			final String bit_number = matcher.group(3).trim();
			final String flex_name = matcher.group(4).trim();
			final String version = matcher.group(5).trim();
			// A non-numeric bit_number throws NumberFormatException, which aborts the whole run.
			Integer bit_num = Integer.valueOf(bit_number);
			// Integer.compareTo returns 1 only when the value is greater than zero, so entries
			// with zero or negative bit numbers are dropped.
			if (bit_num.compareTo(0) == 1) {
				products.add(new ControlFileProduct(bit_num, name, flex_name, version));
			}
		}
		log.info("Total products found in control_file: " + products.size());

		StringBuffer products_list = new StringBuffer();
		String open = "(";
		String closing = ")";
		String comma = ",";
		String commaSpace = ", ";
		String d_quotes = "\"";
		String semiColon = ";";

		List<ControlFileProduct> sortedProducts = new ArrayList<ControlFileProduct>(products);
		Collections.sort(sortedProducts, new MatlabeticalProductNameComparator());
		int size = sortedProducts.size();
		
		// The count starts at 1 so it equals size on the last product. That product ends with a
		// semicolon and every other one with a comma, as enum constant lists need.
		int count = 1;
		products_list.append("\n");
		Iterator<ControlFileProduct> iter = sortedProducts.iterator();
		while (iter.hasNext()) {
			ControlFileProduct product = iter.next();
			StringBuffer sb = new StringBuffer();
			String flex_name = product.getFlexName();
			sb.append("\t");
			// For example, the flex name "abc-def x" with bit number 5 and name "n" renders as:
			// tab, ABC_DEF_X(5, "n", "abc-def x"), followed by a comma or a semicolon.
			sb.append(canonicalizeProductName(flex_name));
			sb.append(open);
			sb.append(product.getBitNumber());
			sb.append(commaSpace);
			sb.append(d_quotes);
			sb.append(product.getName());
			sb.append(d_quotes);
			sb.append(commaSpace);
			sb.append(d_quotes);
			sb.append(flex_name);
			sb.append(d_quotes);
			sb.append(closing);
			if (size == count) {
				sb.append(semiColon);
			} else {
				sb.append(comma);
			}
			sb.append("\n");
			products_list.append(sb.toString());
			count++;
		}

		// The Java escapes make the markers the literal text //\\ and \\//.
		String startDelimiter = "//\\\\";
		String endDelimiter = "\\\\//";

		String javaText = FileUtil.readFile(f2);
		// The first start marker and the last end marker bound the block, so all marker text
		// inside the old generated block is replaced as well.
		int start = javaText.indexOf(startDelimiter);
		int end = javaText.lastIndexOf(endDelimiter);
		
		// The file must have a start marker and an end marker at or after it. Otherwise it is left
		// untouched and an exception is thrown.
		if (start >= 0 && end >= start) { // a valid java file
			String beforeText = javaText.substring(0, start); // don't change the original beforeText
			String afterText = javaText.substring(end + endDelimiter.length()); // don't change the original afterText
			// The header carries both markers and is written above and below the constants, so a
			// later run finds the start marker again and the last end marker closes the block.
			String infoText = startDelimiter + " auto-generated by GenerateProductIndentifier code on " + new Date() + ",\n\t"
					+ startDelimiter + " do not alter anything within the two comment blocks inclusive of the comments! " + endDelimiter;
			StringBuffer sb = new StringBuffer();
			sb.append(beforeText);
			sb.append(infoText);
			sb.append(products_list);
			sb.append("\t");
			sb.append(infoText);
			sb.append(afterText);
			FileUtil.writeFile(f2, sb.toString());
		} else {
			throw new IllegalArgumentException("java_file does not have valid comment block");
		}
	}

	/**
	 * Turns a flex name into a constant name by uppercasing it and replacing spaces and hyphens
	 * with underscores. A null flex name throws NullPointerException.
	 */
	private static String canonicalizeProductName(final String flexName) {
		final String s = flexName.toUpperCase();
		return s.replace(' ', '_').replace('-', '_');
	}

	/**
	 * Takes exactly two arguments: the control file path, then the enum source file path.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			throw new IllegalArgumentException("usage is: control_file, java_file");
		}
		String controlFile = args[0];
		String javaFile = args[1];
	
		GenerateProductIdentifier g = new GenerateProductIdentifier(controlFile, javaFile);
		g.updateProductIdentifierEnumClass();
	}
	
	/**
	 * Holds one parsed control-file entry. Release and date are not present in the control file,
	 * so those getters throw.
	 */
	private class ControlFileProduct extends AbstractProduct {

		private final Integer bitNum;
		private final String name;
		private final String flexName;
		private final String version;

		public ControlFileProduct(final Integer bn, final String n, final String fn, final String v) {
			this.bitNum = bn;
			this.name = n;
			this.flexName = fn;
			this.version = v;
		}

		public Integer getBitNumber() {
			return bitNum;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		public String getRelease() {
			throw new UnsupportedOperationException("release not available for ControlFileProduct");
		}

		public String getDate() {
			throw new UnsupportedOperationException("date not available for ControlFileProduct");
		}

		public String getFlexName() {
			return flexName;
		}
	}


}
