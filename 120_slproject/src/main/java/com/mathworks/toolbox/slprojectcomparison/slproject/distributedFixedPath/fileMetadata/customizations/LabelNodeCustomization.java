/*
 * Makes Label nodes under a Category node show their label name. Nodes with tag "Label" are
 * wrapped in a decorator. When the parent's tag is "Category", the decorator appends the name
 * LabelCache finds from the parent's UUID and the label's own UUID; otherwise the base name stays.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.LabelCache;

/**
 * Very simple customization to display Label nodes with their full name
 */
public class LabelNodeCustomization extends ProjectNodeCustomization {

    /**
     * Field initializers run after the superclass constructor, so getProjectProvider can be called
     * here.
     */
    private final LabelCache fLabelNameCache = new LabelCache(getProjectProvider());

    public LabelNodeCustomization() {
        addDeterminant(new TagNameDeterminant("Label"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node) {
        return new Decoration(super.decorate(node));
    }

    private class Decoration extends NodeDecorator {

        Decoration(LightweightNode node) {
            super(node);
        }

        /**
         * Rewraps a copy of the base node so the copy keeps the label-aware name.
         */
        public Decoration copy() {
            return new Decoration(getBaseNode().copy());
        }

        public String getDisplayString() {
            return getName();
        }

        public String getName() {
            if (hasCategoryParent()) {
                // The label is looked up by both UUIDs: category C and label L give "base: " plus
                // the name LabelCache returns for L in C.
                String UUID = LightweightNodeUtils.getParameterValue(getParent(), "UUID");
                String labelUUID = LightweightNodeUtils.getParameterValue(this, "UUID");
                return super.getName() + ": " + fLabelNameCache.getLabelName(UUID, labelUUID);
            } else {
                return super.getName();
            }
        }

        private boolean hasCategoryParent() {
            LightweightNode parent = getParent();

            // A node without a parent keeps its plain name.
            if (parent == null) {
                return false;
            }

            return "Category".equals(parent.getTagName());
        }

    }
}
