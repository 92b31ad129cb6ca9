package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The properties for a building block (w:docPartPr element in the OOX
 * reference).
 * 
 *
 */
public class BuildingBlockProperties extends ReportContainerElement {

    /**
     * Constructor.
     * @param impl DOM element for a BuildingBlockProperties.
     */
	public BuildingBlockProperties(Element impl) {
		super(impl);
	}

    /**
     * Get the name of the building block. The name of a building block is used
     * as the ID for the building block.
     * @return The name of the building block.
     */
    public String getName() {
    	// Expects a w:name child; its w:val is the building block's key in BuildingBlocks.
    	String name = getImpl().element(ElementType.W_NAME).attributeValue(AttributeType.W_VAL);
    	return name;
    }

    /**
     * Is the content of the building block inserted in its own paragraph?
     * If so the caller of insertBuildingBlock() does not need to
     * do it.
     * @return true if the building block should be inserted in
     * its own paragraph.
     */
    public boolean insertInOwnParagraph() {
    	// Only the first w:behavior is checked. "p".equals returns false for a missing w:val
    	// instead of throwing.
    	String type = getImpl().element(ElementType.W_BEHAVIORS).element(ElementType.W_BEHAVIOR).attributeValue(AttributeType.W_VAL);
    	return "p".equals(type);
    }
}
