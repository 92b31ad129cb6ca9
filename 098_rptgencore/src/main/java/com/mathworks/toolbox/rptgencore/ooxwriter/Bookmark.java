package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A bookmark is a named location in a part. The content between the start and
 * end points of a bookmark can be replaced.
 * 
 *
 */
public class Bookmark {
	/**
	 * The counter is static and never reset, so bookmark IDs are unique across all reports in one
	 * run, not only within one document.
	 */
	static int sCount = 0;
	String fName = null;
	ReportBodyPoint fStart = null;
	ReportBodyPoint fEnd = null;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The name of the bookmark.
	 * @param start
	 *            The starting point of the bookmark.
	 * @param end
	 *            The end point of the bookmark.
	 */
	public Bookmark(String name, ReportBodyPoint start, ReportBodyPoint end) {
		fName = name;
		fStart = start;
		fEnd = end;
	}

	/**
	 * Create a Bookmark instance.
	 * 
	 * @param name
	 * @param start
	 * @return
	 */
	public static Bookmark createInstance(String name, ReportBodyPoint start)
			throws StyledReportException {
		// find the ParagraphPoint containing start
		ParagraphPoint startPoint = start.getParagraph().getPoint();

		DocumentFactory factory = DocumentFactory.getInstance();
		Element el = factory.createElement(ElementType.W_BOOKMARKSTART);
		sCount = sCount + 1;
		// The third bookmark created gets the ID RGBMID_3. The start and end elements share this
		// ID, and that shared ID pairs them.
		String id = "RGBMID_" + new Integer(sCount).toString();
		el.addAttribute(AttributeType.W_NAME, name);
		el.addAttribute(AttributeType.W_ID, id);

		// insert the start of the bookmark in the document.
		startPoint.insertNode(el);
		// Both recorded points copy start's index at the moment they are made. The bookmark
		// elements themselves go into the paragraph through startPoint.
		ReportBodyPoint bookmarkStart = new ReportBodyPoint(start.getContent());
		bookmarkStart.moveToPoint(start);

		el = factory.createElement(ElementType.W_BOOKMARKEND);
		el.addAttribute(AttributeType.W_ID, id);

		// insert the end of the bookmark into the document.
		startPoint.insertNode(el);
		ReportBodyPoint bookmarkEnd = new ReportBodyPoint(start.getContent());
		bookmarkEnd.moveToPoint(start);

		Bookmark bookmark = new Bookmark(name, bookmarkStart, bookmarkEnd);
		return bookmark;
	}

	/**
	 * Return the name of the bookmark
	 * 
	 * @return The name of the bookmark
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Return the start of the bookmark.
	 * 
	 * @return The location before the start of the bookmark.
	 */
	public ReportBodyPoint getStartPoint() {
		return fStart;
	}

	/**
	 * Return the end of the bookmark.
	 * 
	 * @return The location after the end of the bookmark.
	 */
	public ReportBodyPoint getEndPoint() {
		return fEnd;
	}
}
