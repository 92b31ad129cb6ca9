package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Contains convenience methods for streaming XML 
 */
public class XMLStreamer {
	/**
	 * The constructor is private because the class only holds static methods.
	 */
	private XMLStreamer() {
	}

	/**
	 * Saves the XML in the document to a stream
	 * 
	 * @return a value indicating whether the save was successful
	 * @param doc -
	 *            the document to be saved
	 * @param os -
	 *            the stream to write to
	 */
	public static boolean saveXmlInStream(Document doc, OutputStream os) {
		// Any exception from the write is caught and reported only as false. The stream is not
		// closed here, so the caller keeps it.
		boolean success = true;

		//Save the XML in the document to a stream
		try {
			//Create a compact format
			OutputFormat fmt = OutputFormat.createCompactFormat();

			//for writing to an OPC part, this MUST be set to UTF-8.
			fmt.setEncoding("UTF-8");

			//make sure that the whitespace in the document is
			//actually preserved
			fmt.setTrimText(false);

			//Actually write the document
			XMLWriter writer = new XMLWriter(os, fmt);
			// Trim is off so spaces in text, such as w:t marked xml:space="preserve", reach the
			// output. The compact format only drops indentation.
			writer.write(doc);

		} catch (Exception ex) {
			success = false;
		}

		return success;
	}

}
