package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * This class represents Office Open XML <style> elements of type
 * "numbering".
 */
public class NumberingStyle extends Style
{
    public NumberingStyle(Element impl, Stylesheet parentStylesheet)
    {
        super(impl, parentStylesheet);
    }
}
