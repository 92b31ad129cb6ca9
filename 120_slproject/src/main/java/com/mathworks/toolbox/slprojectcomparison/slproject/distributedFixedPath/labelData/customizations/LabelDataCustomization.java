/*
 * Decorates XML nodes with the "Label" tag so their names show the project label they refer to.
 * decorate takes the decoration from ProjectNodeCustomization, wraps it in a private decorator,
 * then wraps that in MergeAwareLightweightNode. The private decorator resolves the node's UUID
 * parameter to a label name through a LabelCache built on the inherited project provider.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelCache;

/**
 * Customizes label nodes.
 */
public class LabelDataCustomization extends ProjectNodeCustomization
{

    /**
     * Field initializers run after the superclass constructor, so the project provider is ready
     * here. One cache serves every decorator this customization creates.
     */
    private final LabelCache fLabelNameCache = new LabelCache(getProjectProvider());

    public LabelDataCustomization()
    {
        addDeterminant(new TagNameDeterminant("Label"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node)
    {
        return new MergeAwareLightweightNode(new Decoration(super.decorate(node)));
    }

    private class Decoration extends NodeDecorator
    {
        Decoration(LightweightNode labelDataNode)
        {
            super(labelDataNode);
        }

        @Override
        public Decoration copy(){
            // Copies the wrapped node and wraps it again, so the copy still shows the label name.
            return new Decoration(getBaseNode().copy());
        }

        @Override
        public String getName(){
            final String labelUUID = LightweightNodeUtils.getParameterValue(this, "UUID");
            String labelName;
            try {
                // The lookup runs on every call. Any exception, not only a missing label, gives
                // the placeholder instead of an error.
                labelName = fLabelNameCache.getLabelName(labelUUID);
            } catch (Exception e) {
                labelName = "( Cannot be found )";
            }        
            // With a base name of A and a resolved name of B, this returns "A: B".
            return  super.getName() + ": " + labelName;
        }
        
        public String getDisplayString()
        {
            return  getName();
        }
    }

    
}
