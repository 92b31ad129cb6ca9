/*
 * Wraps a w:r run element and edits its children directly through dom4j. Text goes into a w:t
 * child created on demand, and formatting goes into a w:rPr child that getProperties keeps as the
 * first child. Field characters and instruction text are appended as further children. The factory
 * methods build a detached run, and the styled variants set the style through RunProperties, which
 * looks it up in the parent report's stylesheet.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * <p>A run is a region of text with consistent formatting.
 * Its formatting properties are stored in an associated
 * <code>RunProperties</code> object.</p>
 *
 * <p>The <code>Run</code> class is a wrapper for the OOXML <code>w:r</code>
 * element type.</p>
 */
public class Run extends ReportContainerElement
{
    public Run(Element element)
    {
        super(element);
    }

    /**
     * Returns the first w:t child, appending an empty one when none exists, so a call always
     * leaves the run with a text element.
     */
    public Text getText()
    {
        Element e = getImpl().element(new QName("t", Namespaces.W));
        if (e == null)
            e = getImpl().addElement(new QName("t", Namespaces.W));

        return new Text(e);
    }

    public void addText(String text)
    {
        Text t = getText();
        if (t == null)
            t = Text.createInstance(this);

        t.addText(text);
    }

    /**
     * Reads through getText, so even a read adds an empty w:t to a run that had none.
     */
    public String getTextContent()
    {
        return getText().getContent();
    }

    /**
     * When text is null the run gets only its properties and no w:t child; a null style clears any
     * w:rStyle, and an unknown or non-character style raises StyledReportException from
     * RunProperties.setStyle.
     */
    public static Run createInstance(String text, String style, boolean preserveSpace) throws StyledReportException
    {
        Element e = DocumentFactory.getInstance().createElement(ElementType.W_R);
        Run run = new Run(e);
        run.setStyle(style);

        if (text != null)
            Text.createInstance(run, text, preserveSpace);

        return run;
    }
    
    /**
     * Same as the three-argument form with space preservation turned off.
     */
    public static Run createInstance(String text, String style) throws StyledReportException
    {
        return createInstance(text, style, false);
    }


    
    
    
    /*
     * Create an unstyled Run containing the given text.
     */
    public static Run createInstance(String text)
    {
    	// No style is looked up, so unlike the styled factories this cannot throw
    	// StyledReportException.
    	Element runElem = DocumentFactory.getInstance().createElement(ElementType.W_R);
        Run run = new Run(runElem);
        
        // Add text to new  run.
        run.addText(text);
        
        return run;
        
    }
    
    /*
     * Create a plain Run with no content (no style, no text).
     */
    public static Run createInstance()
    {
    	Element runElem = DocumentFactory.getInstance().createElement(ElementType.W_R);
        Run run = new Run(runElem);

        return run;
    }

    
    
    
    /**
     * Inserting w:rPr at index 0 keeps it ahead of w:t and field children, since OOXML expects run
     * properties as the first child of w:r; appending would place it after any existing text.
     */
    public RunProperties getProperties()
    {
        Element e = getImpl().element(ElementType.W_RPR);
        if (e == null)
        {
            e = DocumentFactory.getInstance().createElement(ElementType.W_RPR);
            getContent().add(0, e);
        }
            
        return new RunProperties(e);
    }

    public void setStyle(String styleName) throws StyledReportException
    {
        getProperties().setStyle(styleName);
    }
    
    public String getStyleName()
    {
        return getProperties().getStyleName();
    }

    /**
     * Wraps whatever element is the DOM parent as a Paragraph without checking that it is a w:p,
     * so it is meant for runs placed directly inside a paragraph.
     */
    public Paragraph getParentParagraph()
    {
        Element parent = getImpl().getParent();
        return new Paragraph(parent);
    }

    /**
     * Appends w:fldChar with the given w:fldCharType value (begin, separate or end in OOXML),
     * after any children already present, so call order decides field structure.
     */
    public void addFieldCharacter(String fldCharType)
    {
        Element fldElement = getImpl().addElement(ElementType.W_FLDCHAR);
        fldElement.addAttribute(AttributeType.W_FLDCHARTYPE, fldCharType);
    }

    /**
     * Appends w:instrText holding the field instruction; the xml:space attribute asks for its
     * spaces to be kept as written.
     */
    public void addInstrumentedText(String instrText)
    {
        Element textElement = getImpl().addElement(ElementType.W_INSTRTEXT);
        textElement.addText(instrText);
        textElement.addAttribute("xml:space", "preserve");
    }
}
