package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;

/**
 * Ensures that a lightweight node has a display name that is exactly one line - the first line of the original name.
 *
 */
public class FirstLineDisplayNameLightweightNode extends NodeDecorator {

    public FirstLineDisplayNameLightweightNode(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public FirstLineDisplayNameLightweightNode copy() {
        return new FirstLineDisplayNameLightweightNode(getBaseNode().copy());
    }

    @Override
    public String getDisplayString() {
        return getName();
    }

    @Override
    public String getName() {
        return LocalUtils.getFirstLine(getBaseNode().getName());
    }
}
