/*
 * Wraps a lightweight node so that both its name and its display string give the tag name without
 * any namespace prefix. Copies keep this wrapping.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

/**
 * Decorator for lightweight nodes which returns element names without namespaces
 */
public class NamespaceStrippingDisplayNameLightweightNode extends NodeDecorator {
    public NamespaceStrippingDisplayNameLightweightNode(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public NamespaceStrippingDisplayNameLightweightNode copy() {
        return new NamespaceStrippingDisplayNameLightweightNode(getBaseNode().copy());
    }

    @Override
    public String getName() {
        String name = getTagName();
        // Text up to and including the first colon is dropped. "dc:title" becomes "title", "a:b:c"
        // becomes "b:c", "dc:" becomes an empty string, and a name with no colon is returned
        // unchanged.
        if (name.contains(":") && name.indexOf(':') < name.length()) {
            name = name.substring(name.indexOf(':') + 1);
        }
        return name;
    }

    @Override
    public String getDisplayString() {
        return getName();
    }
}
