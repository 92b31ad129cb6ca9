package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;

/**
 * A report that contains styles and styled content.
 * This class represents a report in its simplest form, with
 * a main part, styles, numbering definitions and settings.
 * 
 * 
 */
public class AbstractStyledReport {
	/** All currently open styled reports. */
	private static Map<Document, AbstractStyledReport> sOpenReports = new HashMap<Document, AbstractStyledReport>();

	/** The most recently activated open report. */
	private static AbstractStyledReport sActiveReport = null;

	/** The file for the report. */
	protected File fReportFile = null;

	/** The OXML package for the report. */
	protected org.openxml4j.opc.Package fReportPackage = null;

	/** The main part. */
	protected MainReport fMainReport = null;

	/** The styles part. */
	protected Stylesheet fStyles = null;

	/** The numbering definitions part. */
	protected Numbering fNumbering = null;

	/** The settings part. */
	protected Settings fSettings = null;

	/**
	 * Constructor.
	 * 
	 * @param reportFile
	 *            The report file.
	 */
	public AbstractStyledReport(File reportFile) {
		fReportFile = reportFile;
	}

	/**
	 * Get the report file for this instance.
	 * 
	 * @return The File.
	 */
	public File getReportFile() {
		return fReportFile;
	}

	/**
	 * Open the OXML package.
	 * 
	 * @throws StyledReportException
	 */
	public void open(PackageAccess access) throws StyledReportException {
		boolean loaded = false;
		try {
			// All four parts below are read from fixed part names inside this package.
			fReportPackage = org.openxml4j.opc.Package.open(fReportFile
					.toString(), access);

			// main document part
			PackagePartName mainPartName = PackagingURIHelper
					.createPartName("/word/document.xml");
			PackagePart mainPart = fReportPackage.getPart(mainPartName);
			fMainReport = new MainReport(mainPart);

			// styles part
			PackagePartName stylesPartName = PackagingURIHelper
					.createPartName("/word/styles.xml");
			PackagePart stylesPart = fReportPackage.getPart(stylesPartName);
			fStyles = new Stylesheet(stylesPart);

			// settings part
			PackagePartName settingsPartName = PackagingURIHelper
					.createPartName("/word/settings.xml");
			PackagePart settingsPart = fReportPackage.getPart(settingsPartName);
			fSettings = new Settings(settingsPart);

			// numbering part
			PackagePartName numberingPartName = PackagingURIHelper
					.createPartName("/word/numbering.xml");
			PackagePart numberingPart = fReportPackage
					.getPart(numberingPartName);
			fNumbering = new Numbering(numberingPart);

			// The report is registered under its main part's Document only after all four parts
			// are loaded, and it becomes the active report.
			sOpenReports.put(fMainReport.getDocImpl(), this);
			sActiveReport = this;
			loaded = true;

		} catch (InvalidFormatException ife) {
			// Only InvalidFormatException is turned into a StyledReportException here.
			throw new StyledReportException(fReportFile.getName()
					+ "does not exist or its format is invalid. Cannot open.");
		} finally {
			if (!loaded && fReportPackage != null) {
				fReportPackage.revert();
				fReportPackage = null;
			}
		}
	}

	/**
	 * Open the report for read and write access.
	 * 
	 * @throws StyledReportException
	 */
	public void open() throws StyledReportException {
		open(PackageAccess.READ_WRITE);
	}

	/**
	 * Save the parts that are open.
	 * 
	 * @return true if any part was saved.
	 */
	protected boolean saveParts() {
		// Each part's save() runs before its result is combined. Writing saved = saved ||
		// part.save() would skip saving the later parts once one returned true.
		boolean saved = false;

		boolean dirty = fMainReport.save();
		saved = saved || dirty;

		dirty = fStyles.save();
		saved = saved || dirty;

		dirty = fSettings.save();
		saved = saved || dirty;

		dirty = fNumbering.save();
		saved = saved || dirty;

		return saved;
	}

	/**
	 * Close the report and write out all changes to the report file.
	 * 
	 * @throws StyledReportException
	 */
	public void close() throws StyledReportException {
		if (isOpen()) {
			// sActiveReport is cleared whether or not this report was the active one.
			sOpenReports.remove(fMainReport.getDocImpl());
			sActiveReport = null;

			// A read-only package is reverted, not closed, so the parts are not saved and nothing
			// is written to the file.
			if (fReportPackage.getPackageAccess() == PackageAccess.READ) {
				fReportPackage.revert();
			} else {
				saveParts();

				try {
					fReportPackage.close();
				} catch (IOException ioe) {
					throw new StyledReportException("Cannot save "
							+ fReportFile.getName() + ".");
				}
			}
			// isOpen() depends only on this field, so clearing it marks the report closed.
			fReportPackage = null;
		}
	}

	/**
	 * Close the report without writing out any of the changes.
	 */
	public void revert() {
		// saveParts() is not called, so in-memory DOM edits are dropped along with the package.
		if (isOpen()) {
			sOpenReports.remove(fMainReport.getDocImpl());
			sActiveReport = null;

			fReportPackage.revert();
			fReportPackage = null;
		}
	}

	/**
	 * Report whether the report has been opened and has not been closed.
	 * 
	 * @return true if the report has been opened and has not been closed.
	 */
	public final boolean isOpen() {
		return (fReportPackage != null);
	}

	/**
	 * Get the Stylesheet.
	 * 
	 * @return The Stylesheet.
	 */
	public Stylesheet getStylesheet() {
		return fStyles;
	}

	/**
	 * Get the value of the numbering ID for a numbering style in this report.
	 * 
	 * @param styleName
	 *            The name of a numbering style.
	 * @return The ID of the instance of the style in this report.
	 */
	public int getNumberingStyleInstanceId(String styleName) {
		// -1 means no style has that name or the style is not a NumberingStyle.
		int numId = -1;
		Style numberingStyle = getStylesheet().getStyleByName(styleName);
		if (numberingStyle != null && numberingStyle instanceof NumberingStyle) {
			numId = ((NumberingStyle) numberingStyle).getNumberingId();
		}
		return numId;
	}

	/**
	 * Copies the abstract numbering definition behind the style's numbering instance and returns
	 * the new numId. The result is -1 when the style lookup fails or getNumDef finds no instance
	 * for the style's numId.
	 */
	public int createListDefinition(String numberingStyle)
			throws StyledReportException {
		int numId = -1;

		numId = getNumberingStyleInstanceId(numberingStyle);
		if (numId >= 0) {
			NumDef numberingInstance = getNumberingDefinitions().getNumDef(
					numId);
			if (numberingInstance != null) {
				numId = getNumberingDefinitions().copyAbstractNumDef(
						numberingInstance.getAbstractNumId());
			} else {
				numId = -1;
			}
		}

		return numId;
	}

	/**
	 * Get the Numbering. Numbering contains numbering definitions (w:numDefs)
	 * and the ID mapping between numbering definitions (w:numDef) and
	 * corresponding abstract numbering definitions (w:abstractNumDef) within
	 * the report.
	 * 
	 * @return The Numbering.
	 */
	public Numbering getNumberingDefinitions() {
		return fNumbering;
	}

	/**
	 * Get a bookmark in the report.
	 * 
	 * @param bookmarkName
	 *            The name of the bookmark.
	 * @return The bookmark.
	 */
	public Bookmark getBookmark(String bookmarkName)
			throws StyledReportException {
		return fMainReport.getBookmark(bookmarkName);
	}

	/**
	 * Get the current insertion point.
	 * 
	 * @return The insertion point.
	 */
	public ReportBodyPoint getInsertionPoint() {
		return fMainReport.getReportBody().getInsertionPoint();
	}

	/**
	 * Insert a paragraph with the specified text and style at the current
	 * insertion point.
	 * 
	 * @param text
	 *            Text of the paragraph to be inserted.
	 * @param styleName
	 *            Style name of the paragraph to be inserted.
	 * @throws StyledReportException
	 */
	public final Paragraph insertParagraph(String text, String styleName)
			throws StyledReportException {
		return fMainReport.insertParagraph(text, styleName);
	}

	/**
	 * Insert a styled paragraph at the current location.
	 * 
	 * @param text
	 *            The text of the paragraph.
	 * @param styleId
	 *            The style ID of the paragraph.
	 */
	public final Paragraph insertStyledParagraph(String text, String styleId)
			throws StyledReportException {
		Paragraph newParagraph = insertParagraph(text, styleId);
		return newParagraph;
	}

	/**
	 * Insert an empty styled paragraph into the report.
	 * 
	 * @param styleId
	 *            The style ID of the paragraph.
	 * @return The paragraph inserted.
	 */
	public final Paragraph insertEmptyStyledParagraph(String styleId)
			throws StyledReportException {
		return insertStyledParagraph(null, styleId);
	}

	/**
	 * Insert a paragraph that consists of a single run with no style.
	 * 
	 * @param text
	 *            The text of the run.
	 * @return The new paragraph.
	 * @throws StyledReportException
	 */
	public final Paragraph insertUnstyledParagraph(String text)
			throws StyledReportException {
		Paragraph newP = insertParagraph(text, null);
		return newP;
	}

	/**
	 * Insert a paragraph at the current location.
	 * 
	 * @return
	 * @throws StyledReportException
	 */
	public final Paragraph insertEmptyUnstyledParagraph()
			throws StyledReportException {
		return insertUnstyledParagraph(null);
	}

	public Run insertStyledText(String text, String style,
			boolean mergeCharacterStyleIfAny) throws StyledReportException {
		return fMainReport.insertStyledText(text, style,
				mergeCharacterStyleIfAny);
	}

	/**
	 * Insert a styled run at the specified location.
	 * 
	 * @param text
	 *            The text for the run.
	 * @param style
	 *            The style ID for the run.
	 * @return
	 */
	public Run insertStyledText(String text, String style)
			throws StyledReportException {
		return fMainReport.insertStyledText(text, style);
	}

	/**
	 * Insert a run with no style at the current location.
	 * 
	 * @param text
	 *            The text for the run.
	 * @return The newly inserted run.
	 * @throws StyledReportException
	 */
	public Run insertUnstyledText(String text, boolean copyNodes)
			throws StyledReportException {
		return fMainReport.insertUnstyledText(text, copyNodes);
	}

	public Run insertUnstyledText(String text) throws StyledReportException {
		return fMainReport.insertUnstyledText(text);
	}

	public Run insertText(String text) throws StyledReportException {
		return fMainReport.insertText(text);
	}

	public Run insertText(String text, String styleName)
			throws StyledReportException {
		return fMainReport.insertText(text, styleName);
	}

	/**
	 * Insert an image into the report.
	 * 
	 * @param imagePath
	 *            The full path of the image file.
	 */
	public void insertImage(String imagePath) {
		fMainReport.insertImage(imagePath);
	}

	/**
	 * Insert a styled table at the current location.
	 * 
	 * @param numCols
	 *            The number of columns in the table.
	 * @param styleName
	 *            The style for the table.
	 * @return The table inserted.
	 */
	public Table insertTable(int numCols, String styleName)
			throws StyledReportException {
		// The table is created detached and then placed at the current insertion point.
		Table newTable = Table.createInstance(numCols, styleName);
		getInsertionPoint().insertTable(newTable);
		return newTable;
	}

	/**
	 * Replace the content of the Bookmark with the specified text.
	 * 
	 * @param bookmarkName
	 *            The bookmark name.
	 * @param text
	 *            The text to insert in place of the bookmark.
	 */
	public void replaceBookmark(String bookmarkName, String text)
			throws StyledReportException {
		fMainReport.replaceBookmark(bookmarkName, text);
	}

	public List<Element> selectReportBodyNodes(String xpath) {
		return fMainReport.getReportBody().selectNodes(xpath);
	}

	/**
	 * Build an XPath string literal for the text, using concat() when the
	 * text contains both kinds of quotes.
	 */
	private static String toXPathLiteral(String text) {
		// String.valueOf turns null into "null", so a null argument matches the literal text null.
		String value = String.valueOf(text);
		// XPath 1.0 string literals have no escapes, so the delimiter chosen is the quote kind the
		// text lacks, e.g. it's becomes "it's".
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		StringBuilder literal = new StringBuilder("concat(");
		// A limit of -1 keeps trailing empty strings so a trailing quote survives. a'b"c gives
		// concat('a', "'", 'b"c'), and x' gives concat('x', "'", '').
		String[] parts = value.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				literal.append(", \"'\", ");
			}
			literal.append('\'').append(parts[i]).append('\'');
		}
		literal.append(')');
		return literal.toString();
	}

	/**
	 * Get all of the runs with text that exactly matches the parameter.
	 * 
	 * @param text
	 *            The text of the runs.
	 * @return The list of runs. The list is empty if there are no matches.
	 */
	@SuppressWarnings("unchecked")
	public List<Run> getRunsMatching(String text) {
		// The parentheses make the predicate filter all runs in document order. w:t= is a node-set
		// comparison, so a run matches if any of its w:t children equals the text.
		String xpath = "(/w:document/w:body//w:r)[w:t=" + toXPathLiteral(text) + "]";
		List<Run> runs = new Vector<Run>();
		List<Element> nodes = selectReportBodyNodes(xpath);
		if (nodes != null) {
			Iterator<Element> iter = nodes.iterator();
			while (iter.hasNext()) {
				Run r = new Run(iter.next());
				runs.add(r);
			}
		}
		return runs;
	}

	/**
	 * Get all the runs with text that contains the parameter.
	 * 
	 * @param text
	 *            The text of the runs.
	 * @return The list of runs. The list is empty if there are no matches.
	 */
	@SuppressWarnings("unchecked")
	public List<Run> getRunsContaining(String text) {
		// contains() converts ./w:t to the string of the first w:t only, so later w:t children of
		// a run are not searched. An empty text matches every run.
		String xpath = "(/w:document/w:body//w:r)[contains(./w:t, " + toXPathLiteral(text)
				+ ")]";
		List<Run> runs = new Vector<Run>();
		List<Element> nodes = selectReportBodyNodes(xpath);
		if (nodes != null) {
			Iterator<Element> iter = nodes.iterator();
			while (iter.hasNext()) {
				Run r = new Run(iter.next());
				runs.add(r);
			}
		}
		return runs;
	}

	/**
	 * Get the AbstractStyledReport for the specified Document.
	 * 
	 * @param doc
	 *            The main report document.
	 * @return The AbstractStyledReport if the document is open, null otherwise.
	 */
	public static AbstractStyledReport getOpenReport(Document doc) {
		// The key must be the same main-part Document instance that was registered in open();
		// after close() or revert() the result is null.
		AbstractStyledReport report = sOpenReports.get(doc);
		return report;
	}

	/**
	 * Get the most recently activated report.
	 * 
	 * @return The current active report.
	 */
	public static AbstractStyledReport getActiveReport() {
		// Null after any report closes or reverts, even if other reports are still open.
		return sActiveReport;
	}
}
