/*
 * Customizes label data comparison nodes so that each node matched by the tag Label shows the name
 * of the label its UUID refers to. decorate wraps the inherited decoration in a private Decoration
 * and then in a MergeAwareLightweightNode. Decoration resolves the name through a LabelCache built
 * from the project provider.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelCache;

/**
 * Customization for label data files.
 */
public class LabelDataCustomization extends ProjectNodeCustomization {
    /**
     * Created once per customization in the constructor and shared by every Decoration that this
     * customization produces.
     */
    private final LabelCache fLabelNameCache;

    public LabelDataCustomization() {
        fLabelNameCache = new LabelCache(getProjectProvider());
        addDeterminant(new TagNameDeterminant("Label"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node) {
        return new MergeAwareLightweightNode(new Decoration(super.decorate(node)));
    }

    private class Decoration extends NodeDecorator {
        Decoration(LightweightNode node) {
            super(node);
        }

        @Override
        public Decoration copy() {
            // Copies the base node and wraps it again, so copies keep the label-name display.
            return new Decoration(getBaseNode().copy());
        }

        @Override
        public String getName() {
            final String uuid = LightweightNodeUtils.getParameterValue(this, "UUID");
            String labelName;
            try {
                labelName = fLabelNameCache.getLabelName(uuid);
            }
            catch (Exception ignored) {
                // Any exception from the lookup gives placeholder text instead, so naming a node
                // never throws.
                labelName = "( Cannot be found )";
            }
            // For example, a base name of Label and a cached name of Approved give "Label:
            // Approved".
            return super.getName() + ": " + labelName;
        }

        /**
         * Display text is the same as the decorated name.
         */
        public String getDisplayString() {
            return getName();
        }
    }
}
