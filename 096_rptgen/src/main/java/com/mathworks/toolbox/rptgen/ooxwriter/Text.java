package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>Text</code> class is a wrapper for the <code>&lt;w:t&gt;</code> 
 * XML element.
 */
public class Text extends ReportElement{

    /**
     * Create a new instance of {@link Text}.
     * @param impl The <code>&lt;w:t&gt;</code> element to wrap.
     */
    public Text(Element impl) {
        super(impl);
    }
    
    /**
     * Create a new instance of {@link Text}.
     * @param parent The parent {@link Run} element.
     * @param content The content of the text element.
     * @param preserveSpace Preserves leading and trailing spaces if preserveSpace is true.
     * @return A {@link Text} object.
     */
    public static Text createInstance(Run parent, String content, boolean preserveSpace){
        // The w:t goes after any existing children of the run.
        Element t = parent.getImpl().addElement(ElementType.W_T);
        
        Text txt = new Text(t);
        
        // With null content no text is set, so getContent returns the element's empty text.
        if (content != null) t.setText(content);
        
        // xml:space is only written when asked. Without it, leading and trailing spaces may be
        // dropped by readers.
        if (preserveSpace) txt.preserveWhiteSpace();
        return txt;
    }
    
    /**
     * Create a new instance of {@link Text}.
     * @param parent The parent {@link Run} element.
     * @param content The content of the text element.
     * @return A {@link Text} object.
     */
    public static Text createInstance(Run parent, String content){
        // This delegates with preserveSpace false.
        return Text.createInstance(parent, content, false);
    }
    
    /**
     * Create a new instance of {@link Text}.
     * @param parent The parent {@link Run} element.
     * @return A {@link Text} object.
     */
    public static Text createInstance(Run parent){
        return Text.createInstance(parent, null, false);
    }
    
    /**
     * Append text to the contents of this class
     * @param text The text to append to existing text
     */
    public void addText(String text){
        String content = getImpl().getText();
        // The new text goes after the existing text. For example, "ab" then "cd" gives "abcd". The
        // xml:space setting is not changed.
        getImpl().setText(content + text);
    }
    
    /**
     * Get the text content of the <code>&lt;w:t&gt;</code> XML element.
     * @return The text content.
     */
    public String getContent(){
        return getImpl().getText();
    }
    
    /**
     * Stop preserving white space in the text element.
     */
    public void trimWhiteSpace(){
        // dom4j removes an attribute when it is given a null value, so this deletes xml:space
        // rather than writing an empty one.
        getImpl().addAttribute("xml:space", null);
    }
    
    /**
     * Preserve all white space in the text element.
     */
    public void preserveWhiteSpace(){
        getImpl().addAttribute("xml:space", "preserve");
    }
    
    /**
     * Returns whether or not this object preserves its white space.
     * @return <code>true</code> if white space is being preserved.
     */
    public boolean preservesWhiteSpace(){
        String xmlSpace = getImpl().attributeValue("xml:space");
        // Only the exact value "preserve" counts. A missing attribute or any other value returns
        // false.
        return xmlSpace != null && xmlSpace.equals("preserve");
    }
}
