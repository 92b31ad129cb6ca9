/*
 * Converts a single lightweight node into a mutable edits node that carries its name, an edited
 * flag and its visible parameters as edits parameters.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.mathworks.comparisons.matlab.edits.EditsParameter;
import com.mathworks.comparisons.matlab.edits.MutableEditsNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodeGUIUtils;

import java.util.ArrayList;
import java.util.List;

public class XMLEditsUtils
{
    private XMLEditsUtils()
    {
    }

    public static MutableEditsNode createEditsNode(final LightweightNode node)
    {
        return new MutableEditsNode(isEdited(node), node.getName(), getParameters(node));
    }

    private static List<EditsParameter> getParameters(final LightweightNode node)
    {
        // Copying the visible parameters into a new list first detaches the result from the
        // collection that was returned. Lists.transform gives a lazy view, so each conversion to
        // an edits parameter runs again on every access rather than once here.
        return Lists.transform(new ArrayList<LightweightParameter>(NodeGUIUtils.getVisibleParameters(node)), new Function<LightweightParameter, EditsParameter>()
        {
            @Override
            public EditsParameter apply(final LightweightParameter lightweightParameter)
            {
                return ImmutableEditsParameter.from(lightweightParameter);
            }
        });
    }

    private static boolean isEdited(final LightweightNode node)
    {
        // A node counts as edited when it is matched or inserted; a node that is neither gets
        // false.
        return LightweightNodeUtils.isMatched(node) || LightweightNodeUtils.isInserted(node);
    }
}
