package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * A style that formats characters (a paragraph style or a character
 * style); such styles can be linked to a style of the other kind.
 */
public abstract class AbstractCharacterStyle extends Style
{
    public AbstractCharacterStyle(Element impl, Stylesheet parentStylesheet)
    {
        super(impl, parentStylesheet);
    }

    /**
     * The style named by w:link, or null when there is none or the
     * stylesheet does not hold it.
     */
    public Style getLinkedStyle()
    {
        Element link = getImpl().element(ElementType.W_LINK);
        if (link == null)
        {
            return null;
        }
        return getParentStylesheet().getStyle(link.attributeValue(AttributeType.W_VAL));
    }
}
