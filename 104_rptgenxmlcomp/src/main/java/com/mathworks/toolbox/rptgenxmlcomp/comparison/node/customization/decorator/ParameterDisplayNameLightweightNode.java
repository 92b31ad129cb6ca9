package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;

/**
 * This decorator is intended to be applied with a {@link LightweightNode} with a parameter with a key provided to the intializer.
 */
public class ParameterDisplayNameLightweightNode extends NodeDecorator {

    /**
     * Key of the parameter whose value becomes this node's name.
     */
    private final String fParameterName;
    
    /**
     * Constructor for {@link ParameterDisplayNameLightweightNode}.
     * @param parent Supplies the node used by superclass.
     * @param keyName Provides the key used to search the name for parameter values
     */
    public ParameterDisplayNameLightweightNode(LightweightNode parent, String keyName) {
        super(parent);
        fParameterName = keyName;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode#copy()
     */
    @Override
    public ParameterDisplayNameLightweightNode copy() {
        // Copies the base node and keeps the same key, so the copy shows its name from the same
        // parameter.
        return new ParameterDisplayNameLightweightNode(this.getBaseNode().copy(), fParameterName);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode#getName()
     */
    @Override
    public String getName() {
        // Looked up through this decorator, so parameters added by other decorators in the chain
        // are found. A missing parameter or null value gives "", never null.
        String parameterValue = LightweightNodeUtils.getParameterValue(this, fParameterName);
        return parameterValue == null ? "" : parameterValue;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode#getDisplayString()
     */
    @Override
    public String getDisplayString() {
        // Display string and name are the same value.
        return getName();
    }
    
}
