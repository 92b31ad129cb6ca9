package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;

/**
 * Base class for a node customization that is targeted at template entry nodes.
 */
public abstract class TemplateEntryNodeCustomization extends AbstractNodeCustomization {

    /**
     * Matches only nodes tagged "fsroot/", the part name the factory gives to the template's
     * contained files.
     */
    protected TemplateEntryNodeCustomization() {
        /*
         * Determined by the tag name of the template files root node
         */
        addDeterminant(new TagNameDeterminant("fsroot/"));
    }
}
