/*
 * Holds string constants for WordprocessingML element and attribute names, plus a few fixed
 * values. RichScriptParagraphWalker builds qualified names as NAMESPACE_TAG + ":" + name. It also
 * hard-codes "w:r" and "w:t" directly, so changing NAMESPACE_TAG would not change those two names.
 */
package com.mathworks.publishparser;

public class RichScriptTags {
    /**
     * The namespace URI that the "w" prefix stands for. Documents built with the qualified names
     * need this declared for the prefix.
     */
    static final public String NAMESPACE_URL = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    static final public String NAMESPACE_TAG = "w";
    static final public String ROOT_TAG_NAME = "document";
    static final public String BODY_TAG_NAME = "body";
    static final public String PARAGRAPH_TAG_NAME = "p";
    static final public String PARAGRAPH_PROPERTY_TAG_NAME= "pPr";
    static final public String PROPERTY_TAG = "val";
    static final public String PARAGRAPH_STYLE_TAG_NAME = "pStyle";
    static final public String PARAGRAPH_STYLE_SECTION_BREAK_TAG_NAME = "sectPr";
    static final public String RUN_OF_TEXT_TAG_NAME = "r";
    static final public String RUN_OF_TEXT_PROPERTY_TAG_NAME = "rPr";
    static final public String TAG_NAME = "t";
    static final public String BOLD_TAG_NAME = "b";
    static final public String ITALIC_TAG_NAME = "i";
    static final public String RUN_OF_FONT = "rFonts";
    static final public String FONT_TYPE_TAG = "cs";
    static final public String MONOSPACE_TAG = "monospace";
    static final public String NUMBER_ID_TAG = "numId";
    static final public String NUMBER_PROPERTY_TAG = "numPr";
    static final public String LIST_FORMAT_VALUE = "ListParagraph";
    /**
     * Written as the val attribute of w:numId inside the w:numPr that the walker adds to the first
     * paragraph of each list item.
     */
    static final public String NUMBERED_LIST_VALUE = "2";
    static final public String BULLETED_LIST_VALUE = "1";
    static final public String HYPERLINK_TAG = "hyperlink";
    static final public String DOC_LOCATION_ATTRIBUTE = "docLocation";
    static final public String TEXT_PARAGRAPH_VALUE = "text";
    static final public String CUSTOM_XML_TAG_NAME = "customXml";
    static final public String ELEMENT_ATTRIBUTE = "element";
    static final public String CUSTOM_XML_PROPERTY_TAG_NAME = "customXmlPr";
    static final public String ATTR_TAG_NAME = "attr";
    static final public String NAME_ATTR = "name";
    static final public String EQUATION_ELEMENT_ATTRIBUTE_VALUE = "equation";
    static final public String DISPLAY_STYLE_ATTRIBUTE = "displayStyle";
    static final public String IMAGE_ELEMENT_ATTRIBUTE_VALUE = "image";
    static final public String IMAGE_HEIGHT_STYLE_ATTRIBUTE = "height";
    static final public String IMAGE_WIDTH_STYLE_ATTRIBUTE = "width";
    static final public String IMAGE_RELATIIONSHIPID_STYLE_ATTRIBUTE = "relationshipId";
    static final public String IMAGE_RELATIONSHIP_PREFIX_VALUE = "rId";
    static final public String DEFAULT_IMAGE_WIDTH_VALUE = "-1";
    static final public String DEFAULT_IMAGE_HEIGHT_VALUE = "-1";
    static final public String SDT_TAG = "sdt";
    static final public String SDT_PROPERTY_TAG = "sdtPr";
    static final public String SDT_PROPERTY_ALIAS_TAG = "alias";
    static final public String SDT_CONTENT_TAG = "sdtContent";
    /**
     * Passed to RichScriptUtils.createSdt by the walker: this one for FORMATTED_PARAGRAPH nodes,
     * and CODE_VALUE for CODE_BLOCK nodes.
     */
    static final public String PREFORMATTED_VALUE = "codeexample_plain";
    static final public String CODE_VALUE = "codeexample_matlab";
    static final public String CODE_EXAMPLE_LINE_VALUE = "CodeExampleLine";
}
