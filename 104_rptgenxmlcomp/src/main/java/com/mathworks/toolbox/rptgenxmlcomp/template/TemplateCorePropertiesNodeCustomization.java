/*
 * Renames the root node of the core properties comparison. It lets the inherited core-properties
 * customization decorate the node first, then wraps the result so its display name is a fixed
 * string from the template resource bundle, and ranks itself one above its superclass.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.FixedStringDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.comparison.node.customization.CorePropertiesRootNodeCustomization;

import java.util.ResourceBundle;

/**
 * Template node customization for the core properties file. Overrides the root node's display name.
 */
public class TemplateCorePropertiesNodeCustomization extends CorePropertiesRootNodeCustomization {

    /**
     * Looked up once when the class loads, so a missing bundle or key makes class initialization
     * fail.
     */
    private static final String NODE_NAME = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.template.resources.RES_Template").getString(
            "core.properties.node.name"); //$NON-NLS-1$

    @Override
    public LightweightNode decorate(LightweightNode node) {
        LightweightNode decoratedNode = super.decorate(node);
        // The wrapping comes after the superclass decoration, so this fixed name overrides any
        // name that decoration set.
        return new FixedStringDisplayNameLightweightNode(decoratedNode, NODE_NAME);
    }

    @Override
    public int getPriority() {
        return super.getPriority() + 1;
    }
}
