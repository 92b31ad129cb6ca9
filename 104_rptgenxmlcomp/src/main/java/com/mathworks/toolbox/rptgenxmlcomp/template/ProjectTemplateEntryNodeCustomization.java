/*
 * Decorates a node in three layers: the inherited template-entry decoration first, then a wrapper
 * that fixes the display name to the name given at construction, then an icon wrapper that holds
 * the project icon and the same name.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.FixedStringDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.IconifiedLightweightNode;

import java.awt.Image;

/**
 * This class implements the customization for project template entry nodes, giving them a fixed
 * display name and a project icon.
 */
public class ProjectTemplateEntryNodeCustomization extends TemplateEntryNodeCustomization {
    private final String fNodeName;

    public ProjectTemplateEntryNodeCustomization( final String nodeName ) {
        fNodeName = nodeName;
    }

    @Override
    public LightweightNode decorate( final LightweightNode node ) {
        // The inherited decoration is applied first, so the name and icon wrappers end up
        // outermost.
        final LightweightNode strings = super.decorate( node );

        final LightweightNode nameDecorated = new FixedStringDisplayNameLightweightNode( strings, fNodeName );

        // The icon is looked up again on each call to decorate.
        final Image icon = IconEnumerationUtils.getIcon( ( "simulink_project_ts_16.png" ) ).getImage();

        // The fixed name is passed to the icon wrapper as well.
        return new IconifiedLightweightNode( nameDecorated, icon, fNodeName );
    }
}
