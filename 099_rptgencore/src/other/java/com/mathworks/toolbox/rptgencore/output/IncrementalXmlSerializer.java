/*
 * Writes one XML file incrementally, a DOM node at a time, into a single character stream. The
 * constructor opens the file and a serializer whose format omits both the XML declaration and the
 * document type. writeXmlHeader then writes the declaration by hand, openRootElement writes the
 * root start tag as raw text, and the write methods serialize nodes one by one into the same
 * writer. closeRootElement writes the end tag and closes the writer, so calls must follow that
 * order and nothing can be written afterwards.
 */
package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class IncrementalXmlSerializer
{

	// Data members
	private org.apache.xml.serialize.OutputFormat fFormat = null;
	/**
	 * Used both for the hand-written header and root tags and by the serializer, so raw text and
	 * serialized nodes land in one stream in call order.
	 */
	private Writer fWriter = null;
	private RptgenXMLSerializer fSerializer = null;
	private String fEnc = null;
	/**
	 * Root tag name, kept so closeRootElement can write the matching end tag.
	 */
	private String fDocumentType = null;
	private Document fOwnerDoc = null;
	/**
	 * Created on first use by getDocumentFragment and then reused; it is empty between calls to
	 * write(Node).
	 */
	private DocumentFragment fWriteWrapper = null;
	/**
	 * Set by text, entity-reference, fragment and element writes, but not by comments or
	 * processing instructions; callers clear it with resetContentWritten.
	 */
	private boolean fContentWritten = false;
	/**
	 * True only when openRootElement wrote a start tag; closeRootElement writes an end tag only in
	 * that case.
	 */
	private boolean fRootElementWritten = false;
	
	// Constructor
	public IncrementalXmlSerializer(
		Document docObj
		, String fn, String enc)
		throws Exception {

		fEnc = enc;
		fOwnerDoc = docObj;

		// enc names the encoding here, for the OutputStreamWriter below and in the declaration
		// from writeXmlHeader, so all three agree.
		fFormat = new org.apache.xml.serialize.OutputFormat(docObj, enc, false);
		fFormat.setOmitDocumentType(true);
		fFormat.setOmitXMLDeclaration(true);

	
		// The file is created or truncated here; if the writer or serializer cannot be built, the
		// stream is closed and the exception rethrown.
		BufferedOutputStream fOut =
			new BufferedOutputStream(new FileOutputStream(fn));
		try {
			fWriter = new OutputStreamWriter(fOut, enc);

			fSerializer = new RptgenXMLSerializer(fWriter, fFormat);
			fSerializer.setNamespaces(true);
		} catch (Exception e) {
			fOut.close();
			throw e;
		}

	};

    /**
     * Errors are reported through the display client at level 1 instead of being thrown.
     */
    public void writeXmlHeader() {
        try {
	        fWriter.write("<?xml version=\"1.0\" encoding=\"");
	        fWriter.write(fEnc);
	        fWriter.write("\"?>\n");
        } catch (IOException ioe) {
        	GenerationDisplayClient.staticAddMessageMultiLine(ioe.getLocalizedMessage(),1);
        }
    }

    // Special Functions	
	public boolean openRootElement(String docType, String[] attributes)
		throws IOException {
	
		
		fDocumentType = docType;
		// A null type, "none" or "ignore" means no root element: nothing is written and the method
		// returns false.
		fRootElementWritten = ( (fDocumentType != null) &&
			(!fDocumentType.equals("none")) &&
			(!fDocumentType.equals("ignore")) );
		
		if (fRootElementWritten) {
			try {
				fWriter.write("<");
				fWriter.write(fDocumentType);
				// attributes come as name/value pairs
				if (attributes != null && attributes.length > 0) {
					// attributes must have even length, because i++ inside the loop steps from
					// each name to its value.
					for (int i = 0; i < attributes.length; i++) {
						fWriter.write(" ");
						fWriter.write(attributes[i]);
						fWriter.write("=\"");
						i++;
						// flush pending output before the value goes
						// through the serializer
						fWriter.flush();
						// Limit -1 keeps empty pieces, so each double quote becomes one raw &quot;
						// and the pieces between are escaped by writeText; e.g. a"b gives a,
						// &quot;, b. Since writeText is used, attribute values also set
						// fContentWritten.
						String[] parts = attributes[i].split("\"", -1);
						for (int j = 0; j < parts.length; j++) {
							if (j > 0) {
								fWriter.write("&quot;");
								fWriter.flush();
							}
							writeText(parts[j]);
						}
						fWriter.write("\"");
					}
				}
				fWriter.write(">\n");
				fWriter.flush();
			} catch (IOException ie) {
				// The writer is closed before rethrowing, so no later write can succeed.
				fWriter.close();		
				throw(ie);
			}
			
			// Indenting is turned on only for content that follows a written root tag.
			setIndenting(true);
		}
		return fRootElementWritten;
	}
			

	public boolean wasContentWritten() {
		return fContentWritten;
	}
	
	public void resetContentWritten() {
		fContentWritten = false;
	}
	
	public void closeRootElement() throws IOException {
		try {
			if (fRootElementWritten) {
				fWriter.flush();
				fWriter.write("</");
				fWriter.write(fDocumentType);
				fWriter.write(">\n");
			}
		} catch (IOException ie) {
			throw(ie);
		} finally {
			// The writer is closed whether or not a root tag was written or the end tag failed; a
			// close error is only reported, at level 2.
			try {
				fWriter.close();
			} catch (IOException io) {
				GenerationDisplayClient.staticAddMessageMultiLine(io.getLocalizedMessage(),2);
			}
		}
	}
	
	/**
	 * Both strings must be non-null; the node is created in the owner document so the shared
	 * fragment can hold it.
	 */
	public boolean writeProcessingInstruction(String targetStr, String dataStr) {
		if ( (targetStr != null) && (dataStr != null) ) {
			return write(fOwnerDoc.createProcessingInstruction(targetStr, dataStr));
		}
		return false;
	}
	
	public boolean writeComment(String dataStr) {
		if (dataStr == null) {
			return false;
		}
		return write(fOwnerDoc.createComment(dataStr));
	}
	
	public boolean writeText(String dataStr) {
		if (dataStr == null) {
			return false;
		}
		return write(fOwnerDoc.createTextNode(dataStr));
	}	

	public boolean write(Text textObj) {
		// The flag is set before the write is attempted.
		fContentWritten = true;
		return write((Node)textObj);
	}
	
	public boolean write(Node newNode) {
	
		if (newNode == null) {
			return false;
		}
		
		boolean success = false;
		
		// the shared fragment only holds the node while it is serialized
		DocumentFragment dFrag = getDocumentFragment();
		// The node must belong to fOwnerDoc; per DOM, appending detaches it from any parent it
		// had, and removeChild in finally leaves it parentless.
		dFrag.appendChild(newNode);
		try {
			fSerializer.serialize(dFrag);
			fSerializer.flush();
			success = true;
		} catch (Exception io) {
			GenerationDisplayClient.staticAddMessageMultiLine(io.getLocalizedMessage(),1);
		} finally {
			dFrag.removeChild(newNode);
		}
		
		return success;
	}

	public boolean write(EntityReference entRef) {
		// Unlike write(Text), the flag is set only after a successful write.
		boolean success = write((Node)entRef);
		if (success) {
			fContentWritten = true;
		}
		return success;
	}
	
	public boolean write(DocumentFragment docFrag) {
		if (docFrag == null) {
			return false;
		}

		try {
			// Fragments and elements are serialized directly, without the shared wrapper, and only
			// IOException is caught.
			fSerializer.serialize(docFrag);
			fContentWritten = true;
			return true;
		} catch (IOException io) {
			GenerationDisplayClient.staticAddMessageMultiLine(io.getLocalizedMessage(),1);
			return false;
		}
	}

	public boolean write(Element elemObj) {
		if (elemObj == null) {
			return false;
		}

		try {
			fSerializer.serialize(elemObj);
			fContentWritten = true;
			return true;
		} catch (IOException io) {
			GenerationDisplayClient.staticAddMessageMultiLine(io.getLocalizedMessage(),1);
			return false;
		}
	}
	
	private DocumentFragment getDocumentFragment() {
		if (fWriteWrapper == null) {
			fWriteWrapper = fOwnerDoc.createDocumentFragment();
		}
		return fWriteWrapper;
	}	

	public void setIndenting(boolean indent) {
		// Changes the format object the serializer was built with.
		fFormat.setIndenting(indent);
	}

}
