/*
 * Controls how the mwcoreProperties element itself appears in the comparison tree. It matches
 * nodes by tag name. It then layers three decorators over the base decoration: a fixed display
 * name read from a resource bundle, parameterization awareness and a 16-pixel info icon. The name
 * and the image are loaded once, when the class initializes.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.mwcoreproperties.comparison.node.customization;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.FixedStringDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.IconifiedLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.ParameterizationAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;

import java.awt.Image;
import java.util.ResourceBundle;

/**
 * Specifies how the mwcoreProperties root element is presented within the comparison tree.
 */
public class MWCorePropertiesRootNodeCustomization extends AbstractNodeCustomization {

    /**
     * Public because the descendant customization reuses it for its ancestor check.
     */
    public static final String TAG_NAME = "mwcoreProperties";
    /**
     * Read during class initialization; if the bundle or the key is missing, ResourceBundle throws
     * a MissingResourceException and the class fails to load.
     */
    private static final String NODE_NAME = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.plugin.resources.RES_Core_Properties").getString("mwCoreProperties.node.name");
    /**
     * The icon is looked up by directory and file name.
     */
    private static final Image IMAGE = IconEnumerationUtils.getIcon("com/mathworks/toolbox/rptgenxmlcomp/plugin/resources/", "info_16.png").getImage();

    public MWCorePropertiesRootNodeCustomization() {
        addDeterminant(new TagNameDeterminant(TAG_NAME));
    }

    @Override
    public LightweightNode decorate(final LightweightNode node) {
        // The decorators are nested in order: the display name is innermost, parameterization
        // awareness wraps it and the icon is outermost, also carrying NODE_NAME.
        LightweightNode decoratedNode = super.decorate(node);
        decoratedNode = new FixedStringDisplayNameLightweightNode(decoratedNode, NODE_NAME);
        decoratedNode = new ParameterizationAwareLightweightNode(decoratedNode);
        return new IconifiedLightweightNode(decoratedNode, IMAGE, NODE_NAME);
    }

    @Override
    public int getPriority() {
        // Same priority value as MWCorePropertiesNodeCustomization.
        return 3;
    }

}
