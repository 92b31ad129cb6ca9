/*
 * Decorates nodes that the AncestorTagNameDeterminant matches against the mwcoreProperties tag,
 * wrapping each in a ParameterizedLightweightNode.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.ParameterizedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.AncestorTagNameDeterminant;

/**
 * For nodes under 'mwcoreProperties', apply parameterization
 */
public class MWCorePropertiesNodeCustomization extends AbstractNodeCustomization {

    public MWCorePropertiesNodeCustomization() {
        // The tag name comes from the root customization, so the two classes stay tied to one
        // constant.
        addDeterminant(new AncestorTagNameDeterminant(MWCorePropertiesRootNodeCustomization.TAG_NAME));
    }

    @Override
    public LightweightNode decorate(final LightweightNode node) {
        // The base decoration runs first, and the parameterized wrapper is applied outermost to
        // its result.
        LightweightNode decoratedNode = super.decorate(node);
        return new ParameterizedLightweightNode(decoratedNode);
    }

    @Override
    public int getPriority() {
        // Same priority as the root customization.
        return 3;
    }

}
