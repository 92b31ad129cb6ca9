package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * This class represents Office Open XML <style> elements of type
 * "paragraph".
 */
public class ParagraphStyle extends AbstractCharacterStyle{

    /**
     * Construct a ParagraphStyle object with <code>impl</code> as the
     * underlying XML representation. The associated Stylesheet object is
     * stored with it.
     */ 
    public ParagraphStyle(Element impl, Stylesheet parentStylesheet){
        super(impl, parentStylesheet);
    }
    
    /**
     * A new wrapper is built on every call. If the style has no w:pPr, the wrapper holds null.
     */
    public ParagraphProperties getParagraphProperties(){
        return new ParagraphProperties(getImpl().element(ElementType.W_PPR));
    }
    
    /**
     * Returns null unless the linked style is a CharacterStyle.
     */
    public CharacterStyle getLinkedCharacterStyle(){
        CharacterStyle retVal = null;
        Style linkedStyle = getLinkedStyle();
        if (linkedStyle != null && 
                linkedStyle instanceof CharacterStyle){
            retVal = (CharacterStyle)linkedStyle;
        }
        return retVal;
    }
    
    /**
     * Re-wraps the base style's element rather than casting, so this works whichever Style
     * subclass getBaseStyle returns. Returns null when there is no base or the base is not a
     * paragraph style.
     */
    public ParagraphStyle getBaseParagraphStyle(){
        ParagraphStyle retVal = null;
        Style base = getBaseStyle();
        if (base != null && 
                base.getType().equals("paragraph")){
            retVal = new ParagraphStyle(base.getImpl(), getParentStylesheet());
        }
        return retVal;
    }
    
}
