package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelCache;

/**
 * Node customization for <Label> nodes in metadata tree.
 */
public class LabelNodeCustomization extends ProjectNodeCustomization  {

    private final LabelCache fLabelNameCache;

    public LabelNodeCustomization() {
        // The cache is built from the provider available at construction and is kept for this
        // customization's lifetime.
        fLabelNameCache = new LabelCache(getProjectProvider());
        addDeterminant(new TagNameDeterminant("Label"));
    }

    /**
     * Wraps the <Label> node so that its name can show the label name.
     */
    @Override
    public LightweightNode decorate(final LightweightNode node) {
        return new Decoration(super.decorate(node));
    }

    /**
     * Appends the display name associated with the label's UUID
     * to the node name.
     */
    private class Decoration extends NodeDecorator {
        Decoration(final LightweightNode node) {
            super(node);
        }

        @Override
        public Decoration copy() {
            // Copies the base node and wraps it again, so the copy keeps the label decoration.
            return new Decoration(getBaseNode().copy());
        }

        public String getDisplayString() {
            return getName();
        }

        /**
         * Only labels under a category node get the label name appended;
         * other labels keep their base name.
         */
        @Override
        public String getName() {
            if (hasCategoryParent()) {
                // Label names are looked up per category, so the parent category's UUID is needed
                // along with the label's own UUID.
                final String categoryID = LightweightNodeUtils.getParameterValue(getParent(), "UUID");
                final String labelID = LightweightNodeUtils.getParameterValue(this, "UUID");
                final String labelName = fLabelNameCache.getLabelName(categoryID, labelID);
                return super.getName() + ": " + labelName;
            } else {
                return super.getName();
            }
        }

        private boolean hasCategoryParent() {
            final LightweightNode parent = getParent();
            // A null parent ends the check. Calling equals on the literal also handles a null tag
            // name.
            return parent != null && "Category".equals(parent.getTagName());
        }
    }
}
