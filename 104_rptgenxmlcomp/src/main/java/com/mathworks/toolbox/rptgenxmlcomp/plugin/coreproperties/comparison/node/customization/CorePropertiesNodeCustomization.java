/*
 * Customizes element nodes that the ancestor-tag determinant selects for cp:coreProperties, so
 * that they appear with names stripped of namespace prefixes and are treated as parameterized. The
 * manager in this package registers it next to the root customization, at the same priority of 3.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.ParameterizedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.AncestorTagNameDeterminant;

/**
 * Node customizations for element nodes in the core properties file
 */
public class CorePropertiesNodeCustomization extends AbstractNodeCustomization {
	private static final String ANCESTOR_TAG_NAME = "cp:coreProperties";

    public CorePropertiesNodeCustomization() {
        addDeterminant(new AncestorTagNameDeterminant(ANCESTOR_TAG_NAME));
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public LightweightNode decorate(LightweightNode lightweightNode) {
        // The base decoration runs first. The namespace-stripping wrapper goes around it, and the
        // parameterized wrapper goes outermost and is what callers receive.
        LightweightNode decorated = super.decorate(lightweightNode);
        decorated = new NamespaceStrippingDisplayNameLightweightNode(decorated);

        return new ParameterizedLightweightNode(decorated);
    }
}
