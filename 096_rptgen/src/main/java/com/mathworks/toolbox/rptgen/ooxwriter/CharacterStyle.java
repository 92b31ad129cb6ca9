package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * This class represents Office Open XML <style> elements of type
 * "character".
 */
public class CharacterStyle extends AbstractCharacterStyle
{
    public CharacterStyle(Element impl, Stylesheet parentStylesheet)
    {
        super(impl, parentStylesheet);
    }
}
