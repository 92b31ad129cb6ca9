/*
 * Gives a node a fixed string, set at construction, as both its name and its display string. All
 * other calls still reach the base node.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Ensures that lightweight nodes have a specific display name string
 *
 */
public class FixedStringDisplayNameLightweightNode extends NodeDecorator {

    private final String fName;

    public FixedStringDisplayNameLightweightNode(LightweightNode baseNode, String name) {
        super(baseNode);
        fName = name;
    }

    @Override
    public FixedStringDisplayNameLightweightNode copy() {
        // The copy keeps the same fixed string around a copy of the base node.
        return new FixedStringDisplayNameLightweightNode(getBaseNode().copy(), fName);
    }

    @Override
    public String getDisplayString() {
        return fName;
    }

    /**
     * setName still passes through to the base node, but the name read back here is always fName.
     */
    @Override
    public String getName() {
        return fName;
    }
}
