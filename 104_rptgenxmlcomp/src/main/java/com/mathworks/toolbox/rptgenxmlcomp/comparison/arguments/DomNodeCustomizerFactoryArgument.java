/*
 * Carries a DOM node customizer factory under the DOM_NODE_CUSTOMIZER_FACTORY type. Unlike the
 * SingleXMLComparisonArgument subclasses, it does no null check and keeps Object identity
 * equality, so two instances never equal each other.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

public class DomNodeCustomizerFactoryArgument implements ComparisonArgument<DOMNodeCustomizerFactory>
{
    private final DOMNodeCustomizerFactory fFactory;

    public DomNodeCustomizerFactoryArgument(final DOMNodeCustomizerFactory factory)
    {
        fFactory = factory;
    }

    @Override
    public ComparisonArgumentType getType()
    {
        return ComparisonArgumentType.DOM_NODE_CUSTOMIZER_FACTORY;
    }

    @Override
    public DOMNodeCustomizerFactory getValue()
    {
        return fFactory;
    }
}
