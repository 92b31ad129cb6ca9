/*
 * Supplies the base layout builder's labels as plain labels whose text is looked up by key in the
 * project's string resources.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.AbstractLabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JLabel;

public class LabeledComponentLayoutBuilder extends AbstractLabeledComponentLayoutBuilder {
    protected JLabel createLabel(final String key) {
        return new MJLabel(SlProjectResources.getString(key));
    }
}
