/*
 * Matches the element whose tag is project and, after the superclass decoration, layers two
 * wrappers on it. The first replaces the display name with a localized resource string. The second
 * attaches an icon loaded from the slproject resources folder. The icon wrapper receives the
 * already renamed node, together with the same project name string.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.monolithic.customizations;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.FixedStringDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.IconifiedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.resources.ProjectComparisonResources;

import java.awt.Image;

/**
 * Node decorator that gives the root node of the XML file a fixed name and icon.
 */
public class MonolithicRootNodeCustomization extends ProjectNodeCustomization {
    public MonolithicRootNodeCustomization() {
        addDeterminant(new TagNameDeterminant("project"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node) {
        node = super.decorate(node);
        
        final String projectName = ProjectComparisonResources.getString("project.node.name");
        node = new FixedStringDisplayNameLightweightNode(node, projectName);
        
        // The icon is looked up again on every decorate call, and getImage yields the AWT Image
        // that the icon wrapper takes.
        final Image icon = IconEnumerationUtils.getIcon("com/mathworks/toolbox/slproject/resources/",
                "sl_project_metadata.png").getImage();
        return new IconifiedLightweightNode(node, icon, projectName);
    }
}
