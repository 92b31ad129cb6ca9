package com.mathworks.product.dao.contentsm;

import com.mathworks.product.AbstractProduct;
import com.mathworks.product.Product;
import com.mathworks.product.dao.ProductDao;
import com.mathworks.product.dao.config.DaoConfig;
import com.mathworks.product.dao.config.file.FileDaoConfig;
import com.mathworks.product.util.ProductIdentifier;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class implementing the ProductDao interface for reading Contents.m and 
 * pathdef.m files to get a list of products installed under matlabroot. 
 */
final class ContentsmDao implements ProductDao {

	private static final Logger log = Logger.getLogger(ContentsmDao.class.getName());

	private String matlabRootPath = null;

	/**
	 * The cast is unchecked, so a config that is not a FileDaoConfig fails here with
	 * ClassCastException.
	 */
	public ContentsmDao(DaoConfig _config) {
		FileDaoConfig config = (FileDaoConfig) _config;
		matlabRootPath = config.getPath();
	}
	
	/**
	 * pathdef.m is resolved as matlabroot/toolbox/local/pathdef.m using the platform separator.
	 */
	private final static String PATHDEF_M_PATH = "toolbox" + File.separator + "local";
	private final static String PATHDEF_M = "pathdef.m";
	private final static String CONTENTS_M = "Contents.m";

	/**
	 * One product per pathdef.m entry whose Contents.m gives a known name and non-empty version,
	 * release and date; if pathdef.m cannot be read, the result is empty.
	 */
	public Collection<Product> getInstalledProducts() {

		File matlabRoot = new File(matlabRootPath);

		Collection<String> pathsToContentsm = readPathdefm(new File(matlabRoot, PATHDEF_M_PATH + File.separator + PATHDEF_M));
		
		/* Given the legal paths from the pathdef.m file, build up a collection 
		 * of Product representing the content for each Contents.m file 
		 */
		Collection<Product> productList = new ArrayList<Product>();
		for (String path : pathsToContentsm) {

			String fullPath;

			// Create a full localPath to search the local PC for installed 
			// Contents.m files on *NIX
			if (File.separator.equalsIgnoreCase("/")) {
				// pathdef.m entries may use either slash, so they are converted to the local
				// separator before being resolved under matlabroot.
				fullPath = path.replaceAll("\\\\", File.separator);
			} else {
				// ... and on Windows
				fullPath = path.replaceAll("/", "\\\\");
			}

			StringBuffer fullPath_SB = new StringBuffer(fullPath);
			fullPath_SB.append(File.separator);
			fullPath_SB.append(CONTENTS_M);
			File contentsmFile = new File(matlabRoot, fullPath_SB.toString());

			// An unreadable Contents.m gives an empty string, which extractProduct rejects because
			// no name can be found in it.
			String rawText = readFirstTwoLinesOfContentsm(contentsmFile);
			log.fine("raw product text from file '" + contentsmFile.getAbsolutePath() + "' :" + rawText);

			Product contentProduct = extractProduct(rawText, fullPath);

			if (contentProduct != null) {
				productList.add(contentProduct);
				log.fine("added " + contentProduct);
			}
		}

		return productList;
	}

	private Product extractProduct(String text, String fullPath) {

		Product p = null;

		String name = null;
		// The general directory's Contents.m is named MATLAB whatever its text says; matching on
		// forward slashes works on either platform.
		if (Pattern.compile("toolbox/matlab/general").matcher(
				fullPath.replace("\\","/")).find()) {
			name = "MATLAB";
		} else {
			name = extractName(text);
		}
		String version = extractVersion(text);
		String release = extractRelease(text);
		String date = extractDate(text);

		// Names unknown to ProductIdentifier are dropped below, since a product cannot be built
		// without a bit number.
		ProductIdentifier pi = ProductIdentifier.get(name);

		if (pi == null) {
			log.fine("product not found in map '"
					+ name
					+ "'\n"
					+ "full: "
					+ fullPath);
		}

		// Every field must be present and non-empty. extractVersion never returns null, so a
		// missing version shows up here as an empty string.
		if (pi != null && date!= null && release != null && version != null && name != null && date.length()> 0 && release.length() >0 && version.length() >0 && name.length() >0
		) {
			p = new ContentsmProduct(pi.getBitNum(), name, version, release, date);
		} else {
			log.fine("did not add: " + pi + ", " + date +", " + release + ", " + version + ", " + name + " ");
		}
		return p;
	}

	private static String extractName(String textBlob) {

		String name = null;
		String foo = textBlob.trim();

		// The name is the text between the first two '%' characters. The two lines are joined, so
		// "% Foo Toolbox.% Version 1.0" gives "Foo Toolbox".
		int firstPercent = foo.indexOf('%');
		int secondPercent = foo.indexOf('%', firstPercent + 1);

		// First check to see if a valid string has been passed
		if (firstPercent <= -1 || secondPercent < firstPercent) {
			return name;
		}

		name = foo.substring(firstPercent + 1, secondPercent).trim();

		// Check for and remove any trailing dots
		if (name.length() > 0) {
			// Only a single trailing dot is removed.
			if (name.endsWith(".")) {
				// trim off the trailing dot
				name = name.substring(0, name.length() - 1);
			}
		}

		return name;
	}

	/**
	 * Returns group 1 of the first EXTRACT_VERSION_NUMBER match, or an empty string if nothing
	 * matches.
	 */
	private static String extractVersion(String verbatim) {

		StringBuffer version = new StringBuffer();

		Matcher potentialVersionMatcher = ContentsmConstants.EXTRACT_VERSION_NUMBER.matcher(verbatim);
		if (potentialVersionMatcher.find()) {
			version.append(potentialVersionMatcher.group(1));
		}

		return version.toString();
	}

	private static String extractRelease(String raw) {

		String release = null;

		Matcher fullReleaseMatcher = ContentsmConstants.EXTRACT_RELEASE_RAW.matcher(raw);
		if (fullReleaseMatcher.find()) {
			// Release is narrowed in two steps, group 2 of the raw match and then the first
			// RELEASE match inside it; it stays null if either step fails.
			String releaseRaw = fullReleaseMatcher.group(2);
			Matcher releaseMatcher = ContentsmConstants.RELEASE.matcher(releaseRaw);
			if (releaseMatcher.find()) {
				release = releaseMatcher.group(0);
			}
		}
		return release;
	}

	// The date is normalized by hand because DateFormat can only parse
	// well formed dates.
	private static String extractDate(String textblob) {

		String date = null;
		String foo = textblob.trim();

		// The date is the last space-separated token; with no space, lastSpace is -1 and the whole
		// text is used.
		int lastSpace = foo.lastIndexOf(' ');

		// Start at the last character
		date = foo.substring(lastSpace + 1);

		// Search for the date pattern
		Pattern datePattern = Pattern.compile(
				"([0-3]?[0-9]{1})-([A-Za-z]{3})-([0-9]{4})");
		Matcher m = datePattern.matcher(date);

		if (m.find()) {
			String day = m.group(1);
			String month = m.group(2);
			String year = m.group(3);

			// Pad out the day if only 1 digit
			if (day.length() == 1) {
				// Day is padded to two digits and the month title-cased, e.g. "3-JAN-2005" becomes
				// "03-Jan-2005".
				day = '0' + day;
			}

			// Title-case the month
			StringBuffer monthBuffer = new StringBuffer(3);
			monthBuffer.append(month.substring(0,1).toUpperCase());
			monthBuffer.append(month.substring(1).toLowerCase());
			String titleMonth = monthBuffer.toString();

			date = day + '-' + titleMonth+ '-' + year;
		}

		// Check for validity of date pattern
		DateFormat  dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		// The parse only logs; the string is returned whether or not it parses.
		try {
			Date ddd = dateFormatter.parse(date);
			log.fine("dateString parsed is " + dateFormatter.format(ddd));
		} catch (ParseException e) {
			log.fine("Unable to parse '" + date + '\'');
		}

		return date;

	}

	private static String readFirstTwoLinesOfContentsm(File contentsmFile) {

		LineNumberReader r = null;	
		StringBuffer buffer = new StringBuffer();
		String line = null;

		try {
			r = new LineNumberReader(new FileReader(contentsmFile));

			/* ability to handle upto two lines */
			while((line = r.readLine()) != null) {
				// getLineNumber counts the line just read, so the third line ends the loop without
				// being appended.
				if (r.getLineNumber() > 2) {
					log.fine("---");
					break;
				} else {
					buffer.append(line);				
				}
			}

		} catch (IOException e) {
			log.fine("unable to readFirstTwoLinesOfContentsm Contents.m for file '" + contentsmFile + "' " +
					"due to exception: " + e.getMessage());
		} finally {
			if (r!= null) {
				// tidy up reader or else the directory is locked for deletion
				try {
					r.close();
				} catch (IOException efinally) {
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Collects quoted entries between the BEGIN and END ENTRIES markers. Lines before BEGIN are
	 * ignored, and without an END marker reading runs to end of file.
	 */
	private static Collection<String> readPathdefm(File pathdefmFile) {

		// LinkedHashSet drops repeated entries and keeps file order, so products come out in
		// pathdef.m order.
		Collection<String> paths = new LinkedHashSet<String>();
		LineNumberReader r = null;
		String line = null;

		// Group 1 is the quoted text before the closing ':' or ';', e.g. "'$toolbox/foo;'," gives
		// "$toolbox/foo".
		Pattern strToQuotedSemicolonOrColonPattern = Pattern.compile("'(.*)(:|;)',");
		Pattern undesirablePathPattern = Pattern.compile("toolbox/(local|matlab)(;|/).*");
		Pattern desirablePathPattern = Pattern.compile("toolbox/matlab/general");
		boolean beginEntry = false;
		int undesirablePathCt = 0;
		try {
			r = new LineNumberReader(new FileReader(pathdefmFile));
			while((line = r.readLine()) != null) {
				String normalizedLine = line.trim();
				if (normalizedLine.equalsIgnoreCase("%%% BEGIN ENTRIES %%%")) {
					beginEntry = true;
					continue;
				} else if (normalizedLine.equalsIgnoreCase("%%% END ENTRIES %%%")) {
					break; // end of files path entries we are interested in
				} else {
					if (beginEntry) {
						// yup, we are in the second half just waiting to find desired paths
						Matcher potentialMatch = strToQuotedSemicolonOrColonPattern.matcher(normalizedLine);
						while (potentialMatch.find()) {
							// $toolbox is rewritten so the entry resolves relative to matlabroot.
							String pathEntry = potentialMatch.group(1).replace("$toolbox","toolbox");

							// Prepare for normalization
							String fwdSlashesToRandomlyUseOnWinTypically = pathEntry.replace("\\","/");
							// Matching is done on a forward-slash copy, but the entry is stored
							// with its original separators.
							Matcher potentialPath = undesirablePathPattern.matcher(fwdSlashesToRandomlyUseOnWinTypically);
							Matcher alsoDesirable = desirablePathPattern.matcher(fwdSlashesToRandomlyUseOnWinTypically);

							// keep toolbox/matlab/general so that MATLAB itself is found
							if (!alsoDesirable.find() && potentialPath.find()) {
								log.fine("undesirable path '" + pathEntry + "' not added to the collection");
								undesirablePathCt ++;
							} else {
								paths.add(pathEntry);
								log.fine("add path '" + pathEntry + "' to collections of paths to search for Contents.m");
							}
						}
					}
				} // not at end of entries
			} // end while read line
		} catch (IOException e) {
			// Read errors are only logged; the entries collected before the failure are still
			// returned.
			log.fine("unable to readFirstTwoLinesOfContentsm 'pathdef.m' due to exception: " + e.getMessage());
		} finally {
			if (r!= null) {
				// tidy up reader or else the directory is locked for deletion
				try {
					r.close();
				} catch (IOException efinally) {
				}
			}
		}
		log.fine("invalid path total: " + undesirablePathCt);
		return paths;
	}

	/**
	 * ContentsmProduct
	 * 
	 * Extracted product data from a Contents.m file
	 */
	private final class ContentsmProduct extends AbstractProduct {
		/**
		 * Fields are fixed at construction. The bit number comes from ProductIdentifier, not from
		 * the file.
		 */
		private final Integer bitNumber;
		private final String name;
		private final String version;
		private final String release;
		private final String date;

		private ContentsmProduct(int bitNum, String name, String version,
				String release, String date) {
			this.bitNumber = Integer.valueOf(bitNum);
			this.name = name;
			this.version = version;
			this.release = release;
			this.date = date;
		}

		public Integer getBitNumber() {
			return bitNumber;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		public String getRelease() {
			return release;
		}

		public String getDate() {
			return date;
		}

		public String toString() {
			return name;
		}

	}

}
