/*
 * Selects File elements that sit anywhere beneath a Files element in the project metadata XML, not
 * only directly under it. After the superclass decoration, each match is wrapped so that its
 * displayed name comes from its Location parameter.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.ParameterDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.AncestorTagNameDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;

public class FileNodeCustomization extends ProjectNodeCustomization {
    public FileNodeCustomization() {
        addDeterminant(new AncestorTagNameDeterminant("Files"));
        addDeterminant(new TagNameDeterminant("File"));
    }

    public LightweightNode decorate(LightweightNode node) {
        node = super.decorate(node);
        return new ParameterDisplayNameLightweightNode(node, "Location");
    }
}
