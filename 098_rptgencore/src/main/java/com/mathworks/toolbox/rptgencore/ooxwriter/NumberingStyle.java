/*
 * A ParagraphStyle built from a style element and stylesheet, adding no behavior.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class NumberingStyle extends ParagraphStyle
{
    public NumberingStyle(Element style, Stylesheet stylesheet) {
        super(style, stylesheet);
    }
}
