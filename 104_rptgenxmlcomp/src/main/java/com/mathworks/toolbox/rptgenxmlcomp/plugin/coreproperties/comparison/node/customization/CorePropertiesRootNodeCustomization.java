/*
 * Customizes the element whose tag is exactly cp:coreProperties. It gives that element a fixed
 * display name from the plug-in's resource bundle and an info icon. Both the name and the image
 * are resolved once, when the class initializes, and every decorate call reuses them. Decoration
 * stacks the base result, a fixed-name wrapper, a parameterization-aware wrapper and then an icon
 * wrapper.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.comparison.node.customization;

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
 * Node customizations for the root element in the core properties
 * file
 */
public class CorePropertiesRootNodeCustomization extends AbstractNodeCustomization {
	public static final String TAG_NAME = "cp:coreProperties";
	
	/**
	 * ResourceBundle.getBundle and getString throw MissingResourceException when the bundle or the
	 * node.name key is absent, and here that happens during static initialization of the class.
	 */
	private static final String NODE_NAME = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.resources.RES_Core_Properties").getString("node.name");
	
	public static final Image IMAGE = IconEnumerationUtils.getIcon("com/mathworks/toolbox/rptgenxmlcomp/plugin/coreproperties/resources/", "info_16.png").getImage();
	
	public CorePropertiesRootNodeCustomization() {
        addDeterminant(new TagNameDeterminant(TAG_NAME));
    }
    
    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public LightweightNode decorate(LightweightNode lightweightNode) {
        LightweightNode decorated = super.decorate(lightweightNode);
        decorated = new FixedStringDisplayNameLightweightNode(decorated, NODE_NAME);
        decorated = new ParameterizationAwareLightweightNode(decorated);
        // The icon wrapper is the outermost layer and receives the same localized name that the
        // fixed-name wrapper shows.
        return new IconifiedLightweightNode(decorated, IMAGE, NODE_NAME);
    }
}
