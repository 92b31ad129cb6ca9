package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;

/**
 * Wraps one part in the underlying Open XML package.
 **/
public class ReportPackagePart {
	PackagePart fPart;
	
	/**
	 * Contains the whole XML contents for this part - root document Element for each OOXML part
	 */
	Document fDocImpl;
	
	/**
	 * Document root element
	 */
	Element fDocRootImpl;
	
	/**
	 * Set to true whenever a change is made to the document in memory that
	 * hasn't been propagated back to the underlying OOXML package.
	 */
	protected boolean fIsDirty = false;
	
	//========================================================================
    /**
	 * @param part Wraps the underlying OOXML package
	 */
	public ReportPackagePart(PackagePart part) throws StyledReportException {
		fPart = part;
		
		// Force loading of the XML for this OOXML part
		try (InputStream is = fPart.getInputStream()) {
			SAXReader xmlReader = new SAXReader();
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			fDocImpl = xmlReader.read(is);
			fDocRootImpl = fDocImpl.getRootElement();
		}  catch (Exception ex) {
    		String msg = "Error occurred while trying to read report content.\n  " + ex.getMessage();
            throw new StyledReportException(msg);
		}  
	}

	//========================================================================
    /**
     * Get the part we wrap.
     */
	public final PackagePart getPart() {
        return this.fPart;
    }
	
	//========================================================================
    /**
     * Get wrapped document
     */
	public final Document getDocImpl() {
        return this.fDocImpl;
    }
	
	//========================================================================
    /**
     * Get root element of wrapped document
     */
	public final Element getDocRootImpl() {
        return this.fDocRootImpl;
    }
	
	//========================================================================
	/**
	 * Save this XML part back into the Open XML package. If the part contents
	 * is marked dirty then the in-memory DOM4J tree is saved to the
	 * underlying OOXML package and the dirty flag is cleared, otherwise no
	 * changes are made to the OOXML package.
	 *
	 * @return whether the part was dirty before saving
	 */
	public boolean save() {
		boolean result = isDirty();
		
		if (isDirty()) {
			XMLStreamer.saveXmlInStream(getDocImpl(), this.fPart.getOutputStream());
			setDirty(false);
		}

		return result;
	}

	//========================================================================
	/**
	 * Has XML document been modified internally.
	 */
	public final boolean isDirty() {
		return this.fIsDirty;
	}
	
	//========================================================================
	/**
	 * Set isDirty state.
	 */
	public final void setDirty(boolean dirty) {
		this.fIsDirty = dirty;
	}

	//========================================================================
	/**
     * 
     * @return the list of relationships defined for this part 
     * @throws InvalidFormatException
     */
    public PackageRelationshipCollection getRelationships() throws InvalidFormatException {
    	return getPart().getRelationships();
    }
    
	//========================================================================
    /**
     * 
     * @return the relationship of this part with the given id, or null
     * @throws InvalidFormatException
     */
    public PackageRelationship getRelationship(String id) throws InvalidFormatException {
    	return getPart().getRelationships().getRelationshipByID(id);
    }
    	
}
