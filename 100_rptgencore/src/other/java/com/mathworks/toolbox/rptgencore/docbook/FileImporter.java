package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import com.mathworks.toolbox.rptgencore.tools.RgXmlUtils;
import com.mathworks.widgets.CodeAsXML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * FileImporter contains static methods for importing external files into a
 * DOM.
 */
public class FileImporter {

	public static final String TEXT = "text";
	public static final String PARA_LB = "para-lb";
	public static final String PARA_EMPTYROW = "para-emptyrow";
	public static final String HONORSPACES = "honorspaces";
	public static final String FIXEDWIDTH = "fixedwidth";
	public static final String DOCBOOK = "docbook";
	public static final String EXTERNAL = "external";
	public static final String CODE = "code_highlighted";
	
	
	private static final String IMPORT_PRE = "-rG-ImPoRt-BeGiN-";
	private static final String IMPORT_END = "-Rg-iMpOrT-eNd-";
	private static final int POST_TYPE_HTML = 1;
	private static final int POST_TYPE_RTF = 2;

	/**
	 * Imports a file according to the given source type
	 * 
	 * @param type
	 *            The <code>String</code> corresponding to one of the source
	 *            constants
	 * @param filePath
	 *            The file to be imported
	 * @param document
	 *            The <code>Document</code> that the file is imported into
	 * @return a <code>DocumentFragment</code>, <code>Element</code>, or
	 *         <code>Node</code> containing the content of the imported file or
	 *         program code, or <code>null</code> for an unknown type.
	 * @throws Exception
	 *             if the file cannot be read or parsed.
	 * @see #importText
	 * @see #importLineDelimitedText
	 * @see #importBlankLineDelimitedText
	 * @see #importWrappedText
	 * @see #importDocBook
	 * @see #importExternalFile
	 */
	public static Node importFile(String type, String filePath, Document document) throws Exception {
		if (type.equals(TEXT)) {

			return importText(filePath, document);

		} else if (type.equals(PARA_LB)) {

			return importLineDelimitedText(filePath, document);

		} else if (type.equals(PARA_EMPTYROW)) {

			return importBlankLineDelimitedText(filePath, document);

		} else if (type.equals(HONORSPACES)) {

			return importWrappedText(filePath, document, "literallayout");

		} else if (type.equals(FIXEDWIDTH)) {

			return importWrappedText(filePath, document, "programlisting");

		} else if (type.equals(DOCBOOK)) {

			return importDocBook(filePath, document);

		} else if (type.equals(EXTERNAL)) {

			return importExternalFile(filePath, document);

		} else if (type.equals(CODE))
		{
			return CodeAsXML.xmlize(document, new File(filePath));
		}

		return null;
	}

	/**
	 * importText method is an importFile method that imports flat ASCII text
	 */
	public static DocumentFragment importText(String fileName, Document doc) throws Exception {
		DocumentFragment textFrag = doc.createDocumentFragment();

		BufferedReader str = new BufferedReader(new FileReader(fileName));
		try {
		String curLine = str.readLine();

		while (curLine != null) {
			textFrag.appendChild(doc.createTextNode(curLine + "\n"));
			curLine = str.readLine();
		}

		} finally {
			str.close();
		}

		return textFrag;
	}

	/**
	 * importLineDelimitedText method is an importFile method that imports flat
	 * ASCII text and places each line in its own <para> tag
	 */
	public static DocumentFragment importLineDelimitedText(String fileName, Document doc) throws Exception {
		DocumentFragment textFrag = doc.createDocumentFragment();

		BufferedReader str = new BufferedReader(new FileReader(fileName));
		try {
		String curLine = str.readLine();
		Element curElem;

		while (curLine != null) {
			if (curLine.length() > 0) {
				curElem = doc.createElement("para");
				curElem.appendChild(doc.createTextNode(curLine));
				textFrag.appendChild(curElem);
			}
			curLine = str.readLine();
		}

		} finally {
			str.close();
		}

		return textFrag;
	}

	/**
	 * importBlankLineDelimitedText method is an importFile method that imports
	 * flat ASCII text and places each paragraph in its own <para> tag, defining
	 * paragraphs as sequences of text separated by blank lines.
	 */
	public static DocumentFragment importBlankLineDelimitedText(String fileName, Document doc) throws Exception {
		DocumentFragment textFrag = doc.createDocumentFragment();

		BufferedReader str = new BufferedReader(new FileReader(fileName));
		try {
		String curLine = str.readLine();
		Element curElem = doc.createElement("para");
		boolean lastLineBlank = true;

		while (curLine != null) {
			if (curLine.length() == 0) {
				if (!lastLineBlank) {
					textFrag.appendChild(curElem);
					curElem = doc.createElement("para");
					lastLineBlank = true;
				}
				// else ignore because it's consecutive with last line
			} else {
				curElem.appendChild(doc.createTextNode(curLine + "\n"));
				lastLineBlank = false;
			}
			curLine = str.readLine();
		}

		if (!lastLineBlank) {
			textFrag.appendChild(curElem);
		}

		} finally {
			str.close();
		}

		return textFrag;
	}

	/**
	 * importWrappedText method is an importFile method that imports flat ASCII
	 * text and wraps it in an element with the given tag name
	 */
	public static Element importWrappedText(String fileName, Document doc, String tagName) throws Exception {
		Element textElem = doc.createElement(tagName);

		textElem.appendChild(importText(fileName, doc));
		textElem.setAttribute("xml:space", "preserve");

		return textElem;
	}

	/**
	 * importDocBook method is an importFile method that imports a DocBook XML
	 * file. Note that the file is parsed as an XML document whether or not it is
	 * valid DocBook DTD. A full <docbook>... </docbook> or <article> ...
	 * </article> tree should be specified.
	 */
	public static Node importDocBook(String fileName, Document doc) throws Exception {
		return importDocBook(new File(fileName), doc);
	}

	/**
	 * importDocBook method is an importFile method that imports a DocBook XML
	 * file.
	 */
	public static Node importDocBook(File xmlFile, Document doc) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document xmlDoc = builder.parse(xmlFile);

		return doc.importNode(xmlDoc.getDocumentElement(), true);
	}

	public static Node importExternalFile(String fileName, Document doc) {
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1;
		int dot = fileName.lastIndexOf('.');

		if (dot > 0 && dot >= sep) {
			return importExternalFile(fileName, doc, fileName.substring(sep, dot));
		}
		return importExternalFile(fileName, doc, fileName.substring(sep));
	}

	public static Node importExternalFile(String fileName, Document doc, String message) {
		Element postImport = doc.createElement("rptgen:importpost");
		postImport.setAttribute("xmlns:rptgen", "http://www.mathworks.com/namespace/rptgen/import/v1");

		if ((fileName != null) && (fileName.length() > 0)) {
			// paths with a protocol or drive, or starting with a separator, are converted to URNs
			boolean bUrlPath = fileName.contains(":") || ((fileName.charAt(0) == '/') || (fileName.charAt(0) == '\\'));
			if (bUrlPath)
				postImport.setAttribute("url", RgXmlUtils.file2urn(fileName));
			else
				postImport.setAttribute("url", fileName.replace("\\", "/"));

			postImport.setAttribute("fileRef", fileName.replace("\\", "/"));
		}

		postImport.appendChild(doc.createTextNode(message));

		return postImport;
	}

	public static boolean scanDocumentForImports(String fileName) {
		return scanDocumentForImports(new File(fileName));
	}

	public static boolean scanDocumentForImports(File document) {
		String fileName;
		try {
			fileName = document.getCanonicalPath();
		} catch (IOException ex) {
			fileName = document.getAbsolutePath();
		}

		File docMerged = new File(fileName + ".tmp");

		InputStreamReader docInput = null;
		Writer docOutput = null;
		boolean madeChange = false;

		try {
			docInput = new InputStreamReader(new FileInputStream(document), "utf-8");
			docOutput = new OutputStreamWriter(new FileOutputStream(docMerged), "utf-8");
			madeChange = scanDocumentForImports(docInput, docOutput, findImportType(document), document.getParentFile());

		} catch (Exception ex2) {
			GenerationDisplayClient.staticAddMessage("Could not import into file '" + document.getName() + "' (post-conversion)",
					2);
			GenerationDisplayClient.staticAddMessage(ex2.getMessage(), 5);
		} finally {
			try {
				docInput.close();
			} catch (Exception ex) {
				GenerationDisplayClient.staticAddMessage(ex.getMessage(), 5);
			}
			try {
				docOutput.close();
			} catch (Exception ex) {
				GenerationDisplayClient.staticAddMessage(ex.getMessage(), 5);
			}
		}

		if (madeChange) {
			File docBackup = new File(fileName + ".bak");
			boolean succeeded = true;
			if (docBackup.exists()) {
				succeeded = docBackup.delete();
				if (!succeeded) {
					GenerationDisplayClient.staticAddMessage("Unable to delete '" + docBackup.getAbsolutePath() + "'",
							5);
				}
			}
			if (succeeded) {
				succeeded = document.renameTo(docBackup);
			}
			if (!succeeded) {
				GenerationDisplayClient.staticAddMessage("Unable to rename '" + document.getAbsolutePath() + "' to '"
						+ docBackup.getAbsolutePath() + "'.  Deleting instead.", 5);

				succeeded = document.delete();
				if (!succeeded) {
					GenerationDisplayClient.staticAddMessage("Unable to delete '" + document.getAbsolutePath() + "'",
							5);
				}
			}

			if (succeeded) {
				try {
					succeeded = docMerged.renameTo(new File(fileName));
				} catch (Exception ex) {
					succeeded = false;
					GenerationDisplayClient.staticAddMessage(ex.getMessage(), 5);
				}
			}
			if (!succeeded) {
				GenerationDisplayClient.staticAddMessage("Could not rename merged file '" + docMerged.getAbsolutePath() + "' to '"
						+ fileName + "'", 2);
			}

		} else {
			docMerged.delete();
		} // if

		return madeChange;
	}

	private static int findImportType(File fileName) {
		String fileLC = fileName.getAbsolutePath().toLowerCase();

		if (fileLC.endsWith(".html")) {
			return POST_TYPE_HTML;
		}
		if (fileLC.endsWith(".rtf")) {
			return POST_TYPE_RTF;
		}
		if (fileLC.endsWith(OutputFormat.getExtension("html").toLowerCase())) {
			return POST_TYPE_HTML;
		}
		if (fileLC.endsWith(OutputFormat.getExtension("rtf97").toLowerCase())) {
			return POST_TYPE_RTF;
		}
		if (fileLC.endsWith(OutputFormat.getExtension("doc-rtf").toLowerCase())) {
			return POST_TYPE_RTF;
		}
		if (fileLC.endsWith(OutputFormat.getExtension("html-dsssl").toLowerCase())) {
			return POST_TYPE_HTML;
		}

		return 0;
	}

	private static boolean scanDocumentForImports(Reader docInput, Writer docOutput, int importType, File docFile) throws Exception {
		boolean madeChange = false;
		BufferedReader bin = new BufferedReader(docInput);
		BufferedWriter bout = new BufferedWriter(docOutput);

		int idxPre;
		int lenPre = IMPORT_PRE.length();
		int idxEnd;
		int lenEnd = IMPORT_END.length();

		String curLine = bin.readLine();

		while (curLine != null) {

			idxPre = curLine.indexOf(IMPORT_PRE);

			if (idxPre >= 0) // import needed in this line
			{
				// Search current line for IMPORT_END
				idxEnd = curLine.indexOf(IMPORT_END, idxPre);
				if (idxEnd > idxPre) {
					// Found import
				} else {
					// No end delimiter found - concatenate input lines
					String nextLine = bin.readLine();
					if (nextLine == null) {
						// Reached end of file
						bout.write(curLine);
						curLine = nextLine;
						continue;
					} else {
						curLine = curLine + nextLine;
						continue; // stay at this line
					}
				}
			} else {
				// no pre delimiter found
				idxEnd = 0;
			}

			if (idxEnd == 0) {
				// No import found on this line
				bout.write(curLine);
				bout.newLine();
				curLine = bin.readLine();
				continue;
			}

			// write previous stuff to the file
			bout.write(curLine.substring(0, idxPre));

			// process the import
			String importFile = curLine.substring(idxPre + lenPre, idxEnd).trim();

			importFile = RgXmlUtils.urn2file(importFile);

			// look for the file as given, then relative to the document's folder
			String fileFound = RgXmlUtils.findFile(importFile);
			if (fileFound.length() > 0) {
				importFile = fileFound;
			} else {
				fileFound = RgXmlUtils.findFile(docFile + File.separator + importFile);
				if (fileFound.length() > 0) {
					importFile = fileFound;
				}
			}

			try {
				if (importType == POST_TYPE_HTML) {
					importHTML(importFile, bout);
				} else if (importType == POST_TYPE_RTF) {
					importRTF(importFile, bout);
				}
				madeChange = true;

			} catch (Exception ex2) {
				GenerationDisplayClient.staticAddMessage("Could not import file '" + importFile + "' (post-conversion)",
						2);
				GenerationDisplayClient.staticAddMessage(ex2.getMessage(), 5);
			}

			curLine = curLine.substring(idxEnd + lenEnd);
		}

		bin.close();
		bout.close();

		return madeChange;
	}

	private static void importHTML(String fileName, BufferedWriter bout) throws Exception {
		InputStreamReader fin = null;
		fin = new InputStreamReader(new FileInputStream(fileName), "utf-8");

		BufferedReader bin;
		bin = new BufferedReader(fin);
		try {
		for (String curLine = bin.readLine(); curLine != null; curLine = bin.readLine()) {
			bout.write(curLine);
			bout.newLine();
		}
		} finally {
			bin.close();
		}
	}

	private static void importRTF(String fileName, BufferedWriter bout) throws Exception {
		String urnFile = RgXmlUtils.file2urn(fileName);
		bout.write("{\\field{\\*\\fldinst { INCLUDETEXT \"");
		for (int xx = 0; xx < urnFile.length(); xx++) {
			char curChar = urnFile.charAt(xx);
			bout.write(curChar);
			if (curChar == '\\')
				bout.write(curChar);
		}
		bout.write("\" \\\\c MSRTF }}}");
	}
}
