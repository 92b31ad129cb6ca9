package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.Element;

/**
 * A building block (w:docPart element in the OXML reference).
 * A building block defines a snippet of formatted content that appears
 * in the Insert Gallery in Word.
 * 
 *
 */
public class BuildingBlock extends ReportContainerElement {
	BuildingBlockProperties fProperties = null;
	
	/**
	 * Constructor.
	 * @param impl Element in the building block DOM corresponding to
	 * the building block.
	 */
	public BuildingBlock(Element impl) {
		 super(impl);
		 // Expects a w:docPartPr child. getName and insertInOwnParagraph both read through this
		 // wrapper, which is built only once.
		 fProperties = new  BuildingBlockProperties(getImpl().element(ElementType.W_DOCPARTPR));
	}

	/**
	 * Get the name of this building block. The name of a building block is used
	 * as the ID for the building block.
	 * 
	 * @return The name of this building block.
	 */
	public String getName() {
		return getProperties().getName();
	}
	
	/**
	 * Get the properties for this building block.
	 * @return The BuildingBlockProperties.
	 */
	final public BuildingBlockProperties getProperties() {
		return fProperties;
	}
	
	/**
	 * Is the content of the building block inserted in its own paragraph?
	 * If so the caller of insertBuildingBlock() does not need to
	 * do it.
	 * @return true if the building block should be inserted in
	 * its own paragraph.
	 */
	public boolean insertInOwnParagraph() {
		return getProperties().insertInOwnParagraph();
	}
	
	/**
	 * Get a list that contains the paragraphs of the building block body.
	 * @return the content of the building block.
	 */
    public List<Element> getBody() {
        // Only direct w:p children of w:docPartBody are returned; other body content such as
        // tables is not included.
        List<Element> body = getImpl().element(ElementType.W_DOCPARTBODY).elements(ElementType.W_P);
    	return body;
    }
}
