package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Element;

/**
 * This class represents an Office Open XML <docPart> element of a
 * glossary document (a building block): its name, behaviour and body.
 */
public class BuildingBlock extends ReportContainerElement
{
    public BuildingBlock(Element impl)
    {
        super(impl);
    }

    /**
     * The name in w:docPartPr/w:name.
     */
    public String getName()
    {
        Element properties = getImpl().element(ElementType.W_DOCPARTPR);
        Element name = properties == null ? null : properties.element(ElementType.W_NAME);
        return name == null ? null : name.attributeValue(AttributeType.W_VAL);
    }

    /**
     * True when a behaviour of the block is "p" (the block goes in its own
     * paragraph) rather than "content" (it goes into the paragraph at the
     * insertion point).
     */
    public boolean insertInOwnParagraph()
    {
        Element properties = getImpl().element(ElementType.W_DOCPARTPR);
        Element behaviors = properties == null ? null : properties.element(ElementType.W_BEHAVIORS);
        if (behaviors != null)
        {
            for (Element behavior : (List<Element>)behaviors.elements(ElementType.W_BEHAVIOR))
            {
                if ("p".equals(behavior.attributeValue(AttributeType.W_VAL)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The paragraphs of w:docPartBody.
     */
    public List<Element> getBody()
    {
        return getImpl().element(ElementType.W_DOCPARTBODY).elements(ElementType.W_P);
    }
}
