/*
 * Collects the qualified names of the WordprocessingML elements the writer reads and builds, so
 * other classes can find or create elements with dom4j calls such as element(QName) and
 * addElement(QName). Every constant pairs a local name with the W namespace from Namespaces, so a
 * lookup matches only elements in that namespace and not an element of the same local name under
 * another URI. As interface fields they are implicitly public, static and final, and callers use
 * them as ElementType.W_BODY and the like.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.QName;

public interface ElementType
{
    QName W_ABSTRACTNUM = new QName("abstractNum", Namespaces.W);
    QName W_ABSTRACTNUMID = new QName("abstractNumId", Namespaces.W);
    QName W_ATTACHEDTEMPLATE = new QName("attachedTemplate", Namespaces.W);
    /**
     * The single-letter names b here and i and u further down are the WordprocessingML run
     * properties for bold, italic and underline; strike and vertAlign are further run properties.
     */
    QName W_B = new QName("b", Namespaces.W);
    QName W_BASEDON = new QName("basedOn", Namespaces.W);
    QName W_BEHAVIOR = new QName("behavior", Namespaces.W);
    QName W_BEHAVIORS = new QName("behaviors", Namespaces.W);
    QName W_BOOKMARKEND = new QName("bookmarkEnd", Namespaces.W);
    QName W_BOOKMARKSTART = new QName("bookmarkStart", Namespaces.W);
    QName W_BODY = new QName("body", Namespaces.W);
    QName W_BOTTOM = new QName("bottom", Namespaces.W);
    QName W_BR = new QName("br", Namespaces.W);
    QName W_COLOR = new QName("color", Namespaces.W);
    QName W_DOCPART = new QName("docPart", Namespaces.W);
    QName W_DOCPARTS = new QName("docParts", Namespaces.W);
    QName W_DOCPARTBODY = new QName("docPartBody", Namespaces.W);
    QName W_DOCPARTPR = new QName("docPartPr", Namespaces.W);
    QName W_FLDCHAR = new QName("fldChar", Namespaces.W);
    QName W_I = new QName("i", Namespaces.W);
    QName W_ILVL = new QName("ilvl", Namespaces.W);
    QName W_IND = new QName("ind", Namespaces.W);
    QName W_INSIDEH = new QName("insideH", Namespaces.W);
    QName W_INSIDEV = new QName("insideV", Namespaces.W);
    QName W_INSTRTEXT = new QName("instrText", Namespaces.W);
    QName W_JC = new QName("jc", Namespaces.W);
    QName W_LVL = new QName("lvl", Namespaces.W);
    QName W_LEFT = new QName("left", Namespaces.W);
    QName W_LINK = new QName("link", Namespaces.W);
    QName W_NAME = new QName("name", Namespaces.W); 
    QName W_NSID = new QName("nsid", Namespaces.W);
    QName W_NUM = new QName("num", Namespaces.W);
    QName W_NUMBERING = new QName("numbering", Namespaces.W);
    QName W_NUMID = new QName("numId", Namespaces.W);
    QName W_NUMPR = new QName("numPr", Namespaces.W);
    QName W_NUMSTYLELINK = new QName("numStyleLink", Namespaces.W);
    /**
     * p, r and t are the paragraph, run and text elements: a paragraph holds runs and a run holds
     * text.
     */
    QName W_P = new QName("p", Namespaces.W);
    QName W_PPR = new QName("pPr", Namespaces.W);
    QName W_PSTYLE = new QName("pStyle", Namespaces.W);
    QName W_R = new QName("r", Namespaces.W);
    QName W_RIGHT = new QName("right", Namespaces.W);
    QName W_RPR = new QName("rPr", Namespaces.W);
    QName W_RSTYLE = new QName("rStyle", Namespaces.W);
    QName W_SETTINGS = new QName("settings", Namespaces.W);
    QName W_SPACING = new QName("spacing", Namespaces.W);
    QName W_STRIKE = new QName("strike", Namespaces.W);
    QName W_STYLE = new QName("style", Namespaces.W);
    QName W_STYLELINK = new QName("styleLink", Namespaces.W);
    QName W_STYLES = new QName("styles", Namespaces.W);
    QName W_T = new QName("t", Namespaces.W);
    /**
     * tbl, tr and tc are table, row and cell; the names ending in Pr are their property
     * containers.
     */
    QName W_TBL = new QName("tbl", Namespaces.W);
    QName W_TBLBORDERS = new QName("tblBorders", Namespaces.W);
    QName W_TBLGRID = new QName("tblGrid", Namespaces.W);
    /**
     * Bound to the local name gridCol, the column entry inside tblGrid, even though the constant
     * name carries a TBL prefix.
     */
    QName W_TBLGRIDCOL = new QName("gridCol", Namespaces.W);
    QName W_TBLHEADER = new QName("tblHeader", Namespaces.W);
    QName W_TBLIND = new QName("tblInd", Namespaces.W);
    QName W_TBLLAYOUT = new QName("tblLayout", Namespaces.W);
    /**
     * The constant W_TBLLOOCK is bound to the local name tblLook.
     */
    QName W_TBLLOOCK = new QName("tblLook", Namespaces.W);
    QName W_TBLPR = new QName("tblPr", Namespaces.W);
    QName W_TBLSTYLE = new QName("tblStyle", Namespaces.W);
    QName W_TBLW = new QName("tblW", Namespaces.W);
    QName W_TC = new QName("tc", Namespaces.W);
    QName W_TCBORDERS = new QName("tcBorders", Namespaces.W);
    QName W_TCPR = new QName("tcPr", Namespaces.W);
    QName W_TCW = new QName("tcW", Namespaces.W);
    QName W_TOP = new QName("top", Namespaces.W);
    QName W_TR = new QName("tr", Namespaces.W);
    QName W_TRPR = new QName("trPr", Namespaces.W);
    QName W_U = new QName("u", Namespaces.W);
    QName W_UIPRIORITY = new QName("uiPriority", Namespaces.W);
    QName W_VERTALIGN = new QName("vertAlign", Namespaces.W);
}
