/*
 * Picks out the parameters a user should see on a node. An inserted node shows all of its visible
 * parameters, while any other node shows only parameters that are both visible and edited.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.memory.ListTransformer;

import java.util.Collection;

public class UserVisibleParameterNodeDecorator extends NodeDecorator {
    public UserVisibleParameterNodeDecorator(LightweightNode baseNode) {
        super(baseNode);
    }

    @Override
    public UserVisibleParameterNodeDecorator copy() {
        return new UserVisibleParameterNodeDecorator(getBaseNode().copy());
    }

    public Collection<LightweightParameter> getUserVisibleParameters() {
        // Parameters come from the outermost decorator, so that decorators applied above this one,
        // such as parameterized children, are included.
        return ListTransformer.transform(getOuterDecorator().getAllParameters(),
                new SafeListFilter<LightweightParameter>() {
                    @Override
                    public boolean accept(LightweightParameter parameter) {
                        // For example, a visible parameter that was not edited is kept on an
                        // inserted node but dropped otherwise. A hidden parameter is always
                        // dropped.
                        return (LightweightNodeUtils.isInserted(UserVisibleParameterNodeDecorator.this) &&
                                                    parameter.isVisible()) ||
                               (!LightweightNodeUtils.isInserted(UserVisibleParameterNodeDecorator.this) &&
                                parameter.isEdited() && parameter.isVisible());
                    }
                });
    }
}
