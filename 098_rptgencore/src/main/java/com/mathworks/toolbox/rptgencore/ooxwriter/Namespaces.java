/*
 * Defines the prefix and URI pairs used to build dom4j qualified names: W for WordprocessingML
 * elements such as those in ElementType, R for package relationships, WP, A and PIC for DrawingML
 * picture markup, and XML for the reserved xml prefix.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Namespace;

public class Namespaces {
    public static final Namespace W =
        new Namespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
    public static final Namespace R =
        new Namespace("r", "http://schemas.openxmlformats.org/package/2006/relationships");
    public static final Namespace WP = 
        new Namespace("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
    public static final Namespace A =
        new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
    public static final Namespace PIC = 
        new Namespace("pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
    public static final Namespace XML =
        new Namespace("xml", "http://www.w3.org/XML/1998/namespace");
}
