package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * This decorator is intended to be applied with a {@link LightweightNode} with a {@code Name} parameter.
 * Will fall back to its underlying node's name if the {@code Name} parameter is not found.
 */
public class ParameterNameDisplayNameLightweightNode extends NodeDecorator {
    
    /**
     * Constructor for {@link ParameterNameDisplayNameLightweightNode}.
     * @param base Supplies the node used by superclass.
     */
    public ParameterNameDisplayNameLightweightNode(LightweightNode base) {
        super(base);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode#copy()
     */
    @Override
    public ParameterNameDisplayNameLightweightNode copy() {
        return new ParameterNameDisplayNameLightweightNode(getBaseNode().copy());
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator#getDisplayString()
     */
    @Override
    public String getDisplayString() {
        return getName();
    }
    
    /**
     * {@inheritDoc} Returns either what is in the {@code Name} parameter, if not empty,
     * or the name of the base node.
     */
    @Override
    public String getName() {
        // Starts empty so a missing Name parameter falls through to the base name below.
        String value = "";
        
        // Looked up through this decorator, so a Name parameter supplied by other decorators in
        // the chain also counts.
        LightweightParameter parameter = LightweightNodeUtils.getParameter(this, "Name");

        if (parameter != null) {
            value = parameter.getValue();
        } 
        // Both null and empty values fall back. For example, Name = "" shows the base node's name,
        // while Name = "Gain" shows "Gain".
        if (value == null || value.length() == 0) {
            // Fall back to base node
            value = super.getName();
        }
        return value;
    }
}
