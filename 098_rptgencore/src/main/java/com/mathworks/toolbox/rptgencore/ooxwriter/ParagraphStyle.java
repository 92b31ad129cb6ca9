/*
 * Wraps a paragraph style element of a stylesheet and resolves its paragraph and character
 * formatting through inheritance. Each paragraph getter reads the style's own paragraph properties
 * first. When the value is unset (negative for numbers, null for strings or objects), it repeats
 * the lookup on the base paragraph style, walking the chain of base styles until a value turns up
 * or the chain ends. Setters write only to this style's own properties. Character getters add a
 * step in between: own run properties, then the linked character style, then the base paragraph
 * style, while setColor prefers to write to the linked character style.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class ParagraphStyle extends AbstractCharacterStyle implements ParagraphFormat, CharacterFormat {

    public ParagraphStyle(Element impl, Stylesheet parentStylesheet) {
        super(impl, parentStylesheet);
    }

    /**
     * Creates the paragraph properties child when it is missing, so every getter and setter that
     * goes through here leaves the style element with that child, even if nothing is ever written
     * into it.
     */
    public ParagraphProperties getParagraphProperties() {
        Element implEl = getImpl().element(ElementType.W_PPR);
        if (implEl == null) {
            implEl = getImpl().addElement(ElementType.W_PPR);
        }
        return new ParagraphProperties(implEl);
    }
    
    /**
     * Returns null both when no style is linked and when the linked style is not a CharacterStyle,
     * so callers need only one null check.
     */
    public CharacterStyle getLinkedCharacterStyle() {
        Style linkedStyle = getLinkedStyle();
        return linkedStyle == null || !(linkedStyle instanceof CharacterStyle) ?
               null : (CharacterStyle)linkedStyle;
    }

    /**
     * Yields null when there is no base style or its type is not paragraph; otherwise it builds a
     * fresh wrapper over the same base element on every call, sharing this style's stylesheet.
     */
    public ParagraphStyle getBaseParagraphStyle() {
        Style style = getBaseStyle();
        return style == null || !style.getType().equals("paragraph") ?
               null : new ParagraphStyle(style.getImpl(), getParentStylesheet());
    }
    
    /* ---------------------------------- ParagraphFormat methods ------------------------------- */
    
    public void setNumberingId(int id) {
        getParagraphProperties().setNumberingId(id);
    }
    
    /**
     * Example: if this style's own numbering id is unset (negative) and its base style holds 3,
     * the recursive call returns 3; if no style in the base chain sets one, the negative value
     * read here is returned unchanged.
     */
    public int getNumberingId() {
        int id = getParagraphProperties().getNumberingId();
        if (id < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                id = baseStyle.getNumberingId();
            }
        }
        return id;
    }
    
    /**
     * Same fallback as the numeric getters, except that the unset marker is a null NumDef rather
     * than a negative number.
     */
    public NumDef getNumDef() {
        NumDef result = getParagraphProperties().getNumDef();
        if (result == null) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                result = baseStyle.getNumDef();
            }
        }
        return result;
    }
    
    public int getNumberingLevel() {
        
        int level = getParagraphProperties().getNumberingLevel();
        if (level < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                level = baseStyle.getNumberingLevel();
            }
        }
        return level;
    }
    
    public void setNumberingLevel(int level) throws StyledReportException {}
    
    /**
     * The indent and spacing getters below share this pattern: a negative own value means unset
     * and is replaced by the base chain's value, which may itself stay negative when no style in
     * the chain sets it.
     */
    public double getLeftIndent() {
        double indent = getParagraphProperties().getLeftIndent();
        if (indent < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                indent = baseStyle.getLeftIndent();
            }
        }
        return indent;
    }
    
    public double getRightIndent() {
        double indent = getParagraphProperties().getRightIndent();
        if (indent < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                indent = baseStyle.getRightIndent();
            }
        }
        return indent;
    }
    
    public double getHangingIndent() {
        double indent = getParagraphProperties().getHangingIndent();
        if (indent < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                indent = baseStyle.getHangingIndent();
            }
        }
        return indent;
    }
    
    public void setHangingIndent(double indent) {
        getParagraphProperties().setHangingIndent(indent);
    }
    
    public void setLeftIndent(double indent) {
        getParagraphProperties().setLeftIndent(indent);
    }
    
    public void setRightIndent(double indent) {
        getParagraphProperties().setRightIndent(indent);
    }
    
    public void setAfterSpacing(double spacing) {
        getParagraphProperties().setAfterSpacing(spacing);
    }
    
    public double getAfterSpacing() {
        double spacing = getParagraphProperties().getAfterSpacing();
        if (spacing < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                spacing = baseStyle.getAfterSpacing();
           }
        }
        return spacing;
    }
    
    public void setAfterAutospacing(String autospacing) {
        getParagraphProperties().setAfterAutospacing(autospacing);
    }
    
    /**
     * Autospacing is a string, so unset is marked by null rather than by a negative number.
     */
    public String getAfterAutospacing() {
        String autospacing = getParagraphProperties().getAfterAutospacing();
        if (autospacing == null) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                autospacing = baseStyle.getAfterAutospacing();
            }
        }
        return autospacing;
    }
    
    public void setAfterLinesSpacing(double spacing) {
        getParagraphProperties().setAfterLinesSpacing(spacing);
    }
    
    public double getAfterLinesSpacing() {
        double spacing = getParagraphProperties().getAfterLinesSpacing();
        if (spacing < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                spacing = baseStyle.getAfterLinesSpacing();
            }
        }
        return spacing;
    }
    
    public void setBeforeSpacing(double spacing) {
        getParagraphProperties().setBeforeSpacing(spacing);
    }
    
    public double getBeforeSpacing() {
        double spacing = getParagraphProperties().getBeforeSpacing();
        if (spacing < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                spacing = baseStyle.getBeforeSpacing();
            }
        }
        return spacing;
    }
    
    public void setBeforeAutospacing(String autospacing) {
        getParagraphProperties().setBeforeAutospacing(autospacing);
    }
    
    public String getBeforeAutospacing() {
        String autospacing = getParagraphProperties().getBeforeAutospacing();
        if (autospacing == null) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle!= null) {
                autospacing = baseStyle.getBeforeAutospacing();
            }
        }
        return autospacing;
    }
    
    public void setBeforeLinesSpacing(double spacing) {
        getParagraphProperties().setBeforeLinesSpacing(spacing);
    }
    
    public double getBeforeLinesSpacing() {
        double spacing = getParagraphProperties().getBeforeLinesSpacing();
        if (spacing < 0) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                spacing = baseStyle.getBeforeLinesSpacing();
            }
        }
        return spacing;
    }
    
    public void setAlignment(String alignment) {
        getParagraphProperties().setAlignment(alignment);
    }
    
    /**
     * A null result means no style in the whole base chain sets an alignment.
     */
    public String getAlignment() {
        String alignment = getParagraphProperties().getAlignment();
        if (alignment == null) {
            ParagraphStyle baseStyle = getBaseParagraphStyle();
            if (baseStyle != null) {
                alignment = baseStyle.getAlignment();
            }
        }
        return alignment;
    }
    
    /************ Methods for handling character properties associated with paragraph styles **/
    
    public void setColor(String color) {
        // A colour set on a paragraph style goes to its linked character style when one exists, so
        // it lands where the character formatting is kept; only when there is no link is it
        // written to this style's own run properties.
        CharacterStyle linkedStyle = getLinkedCharacterStyle();
        if (linkedStyle != null) {
            linkedStyle.setColor(color);
        } else {
            getRunProperties().setColor(color);
        }
    }
    
    public String getColor() {
        // Lookup order is own run properties, then the linked character style, then the base
        // paragraph style; the base step runs only while the colour is still null after the linked
        // style was asked. Example: own colour null, linked style has none, base has one, so the
        // base's value, itself resolved the same way, is returned.
        String color = getRunProperties().getColor();
        if (color == null) {
            CharacterStyle linkedStyle = getLinkedCharacterStyle();
            if (linkedStyle != null) {
                color = linkedStyle.getColor();
            }
            if (color == null) {
                ParagraphStyle baseStyle = getBaseParagraphStyle();
                if (baseStyle != null) {
                    color = baseStyle.getColor();
                }
            }
        }
        return color;
    }
    
    /**
     * Checks only this style's own run properties, without consulting the linked or base styles
     * that getBoldSpec walks through.
     */
    public boolean specifiesFontWeight() {
        return getRunProperties().specifiesFontWeight();
    }
    
    /**
     * Resolved in the same three-step order as getColor: own run properties, linked character
     * style, then base paragraph style.
     */
    public String getBoldSpec() {
        String boldSpec = getRunProperties().getBoldSpec();
        if (boldSpec == null) {
            CharacterStyle linkedStyle = getLinkedCharacterStyle();
            if (linkedStyle != null) {
                boldSpec = linkedStyle.getBoldSpec();
            }
            if (boldSpec == null) {
                ParagraphStyle baseStyle = getBaseParagraphStyle();
                if (baseStyle != null) {
                    boldSpec = baseStyle.getBoldSpec();
                }
            }
        }
        return boldSpec;
    }
    
}
