/*
 * Base for wrappers of w:style elements; the factory reads w:type and builds one of four
 * subclasses, each holding the stylesheet that created it. Name, id and type are read from the
 * element on every call, and the base style is found by resolving the w:basedOn id through that
 * stylesheet.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * <p>A <code>Style</code> object defines a formatting style.</p>
 *
 * <p>The <code>Style</code> class is a wrapper for the OOXML
 * <code>w:style</code> element type.</p>
 */
public abstract class Style extends ReportContainerElement
{
    /**
     * Set once by the constructor; getBaseStyle needs it to resolve ids.
     */
    public Stylesheet fStylesheet;
    
    /**
     * Constant names match the w:type attribute strings exactly, which lets valueOf map them
     * directly.
     */
    public enum Type
    {
        paragraph, character, table, numbering
    }
    
    public Style(Element element, Stylesheet parentStylesheet)
    {
        super(element);
        
        fStylesheet = parentStylesheet;
    }
    
    public static Style createInstance(Element element, Stylesheet parentStylesheet) throws StyledReportException
    {
        Style s = null;
        
        // A missing w:type gives null, which valueOf rejects with NullPointerException, and a
        // value such as "Table" fails with IllegalArgumentException because matching is
        // case-sensitive; both become StyledReportException.
        String typeString = element.attributeValue(AttributeType.W_TYPE);
        Type type;
        try
        {
            type = Type.valueOf(typeString);
        }
        catch (IllegalArgumentException e)
        {
            throw new StyledReportException("Unrecognised style type: " + typeString + ".");
        }
        catch (NullPointerException e)
        {
            throw new StyledReportException("Unrecognised style type: " + typeString + ".");
        }
        switch (type)
        {
            case paragraph:
                s = new ParagraphStyle(element, parentStylesheet);
                break;
                
            case character:
                s = new CharacterStyle(element, parentStylesheet);
                break;
                
            case table:
                s = new TableStyle(element, parentStylesheet);
                break;
                
            case numbering:
                s = new NumberingStyle(element, parentStylesheet);
                break;
                
            default:
                throw new StyledReportException("Unrecognised style type: " + typeString + ".");
        }
        
        return s;
    }

    /**
     * Display name used for Stylesheet lookups by name; w:rStyle and w:basedOn refer to getId
     * instead.
     */
    public String getName()
    {
        return getImpl().element(ElementType.W_NAME)
                        .attributeValue(AttributeType.W_VAL);
    }
    
    public String getId()
    {
        return getImpl().attributeValue(AttributeType.W_STYLEID);
    }
    
    public String getType()
    {
        return getImpl().attributeValue(AttributeType.W_TYPE);
    }
    
    /**
     * Null when there is no w:basedOn or its id is not in the stylesheet.
     */
    public Style getBaseStyle()
    {
        Style baseStyle = null;
        
        Element e = getImpl().element(ElementType.W_BASEDON);
        if (e != null)
        {
            String baseStyleId = e.attributeValue(AttributeType.W_VAL);
            baseStyle = getParentStylesheet().getStyle(baseStyleId);
        }
        
        return baseStyle;
    }
    
    public Stylesheet getParentStylesheet()
    {
        return fStylesheet;
    }
}
