/*
 * Matches Category elements whose parent is a Categories element in the project metadata XML, and
 * wraps each one so its name also shows the Name parameter of its Info child. The constructor
 * registers the two determinants that select these nodes. decorate first applies the superclass
 * decoration and then adds the naming wrapper on top of the result.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.ParentTagNameDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;

public class CategoryDefinitionNodeCustomization extends ProjectNodeCustomization {
    public CategoryDefinitionNodeCustomization() {
        addDeterminant(new ParentTagNameDeterminant("Categories"));
        addDeterminant(new TagNameDeterminant("Category"));
    }

    public LightweightNode decorate(LightweightNode node) {
        node = super.decorate(node);
        return new Decoration(node);
    }

    private static class Decoration extends NodeDecorator {
        Decoration(LightweightNode base) {
            super(base);
        }

        /**
         * Copying rewraps a copy of the base node, so the copy keeps the combined name instead of
         * reverting to the plain one.
         */
        public NodeDecorator copy() {
            return new Decoration(getBaseNode().copy());
        }

        /**
         * With an Info child, a base name X and a Name value Y give the name "X: Y". Without an
         * Info child, the base name is returned unchanged.
         */
        public String getName() {
            final LightweightNode labelDefinitionNode = getChild("Info");
            if (labelDefinitionNode == null) {
                return super.getName();
            }

            final String labelName = LightweightNodeUtils.getParameterValue(labelDefinitionNode, "Name");
            return super.getName() + ": " + labelName;
        }

        /**
         * The display string mirrors getName, so the tree shows the same combined text.
         */
        public String getDisplayString() {
            return getName();
        }
    }
}
