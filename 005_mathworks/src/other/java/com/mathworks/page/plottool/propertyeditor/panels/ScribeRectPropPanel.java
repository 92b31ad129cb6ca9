/*
 * Builds the property editor panel for rectangle annotations in its constructor. Line style and
 * line width fill rows 0 and 1 of a left label-and-control pair. Edge and face colour fill the
 * same rows of a right pair starting at column 2, and both use the NONE picker option. Spacer
 * labels below and to the right of the controls, plus the button panel from createButtonPanel,
 * complete the GridBagLayout grid.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ScribeRectPropPanel extends PropertyPanel {
    public ScribeRectPropPanel() {
        super();
        // The layout is set before the first add so that each component's GridBagConstraints are
        // applied.
        setLayout(new GridBagLayout());

        LineStyleControl lineStyleControl = 
            new LineStyleControl("LineStyle", this);

        SizeControl lineWidthControl = 
            new SizeControl("LineWidth", this);

        ColorControl edgeColorControl = 
            new ColorControl("EdgeColor", this,
                             ColorPicker.NONE,
                             ColorPicker.LINE_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        ColorControl faceColorControl = 
            new ColorControl("FaceColor", this,
                             ColorPicker.NONE,
                             ColorPicker.FILL_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        // Both line controls get a width of 100 and line up in column 1. The colour controls are
        // left at their own size.
        lineStyleControl.setWidth(100);        
        lineWidthControl.setWidth(100);
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(faceColorControl);


        GridBagConstraints labelGridBagConstraints = createLabelGBC();        
        GridBagConstraints controlGridBagConstraints = createControlGBC();
        // No fill and zero weight keep the controls from stretching, so spare width goes to the
        // right spacer.
        controlGridBagConstraints.fill = GridBagConstraints.NONE;
        controlGridBagConstraints.weightx = 0.0;

        controlGridBagConstraints.gridy = 0;
        labelGridBagConstraints.gridy = 0;
        
        labelGridBagConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 1;
        add(lineStyleControl, controlGridBagConstraints);
        
        controlGridBagConstraints.gridy = 1;
        labelGridBagConstraints.gridy = 1;
        labelGridBagConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 1;
        add(lineWidthControl, controlGridBagConstraints);
        
        
        // The 30-unit left inset separates the second label column from the first pair. It only
        // affects labels added from here on, because the column 0 labels were added with copies of
        // the earlier constraints.
        labelGridBagConstraints.insets = new Insets(0,30,0,5);

        controlGridBagConstraints.gridy = 0;
        labelGridBagConstraints.gridy = 0;
        labelGridBagConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 3;
        add(edgeColorControl, controlGridBagConstraints);

        controlGridBagConstraints.gridy = 1;
        labelGridBagConstraints.gridy = 1;
        labelGridBagConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.facecolor")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 3;
        add(faceColorControl, controlGridBagConstraints);

        GridBagConstraints bottomSpacerGridBagConstraints = createBottomSpacerGBC();
        bottomSpacerGridBagConstraints.gridx = 0;
        // Row 4 puts the spacer below rows 0 and 1, leaving rows 2 and 3 empty.
        bottomSpacerGridBagConstraints.gridy = 4;
        add(new MJLabel(""), bottomSpacerGridBagConstraints);

        GridBagConstraints rightSpacerGridBagConstraints = createRightSpacerGBC();
        rightSpacerGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightSpacerGridBagConstraints.weightx = 1.0;
        // The spacer's column follows the last control column, 3 + 1 = 4, and the button panel
        // goes in column 5. This relies on running after the last control is placed. Weight 1.0
        // with horizontal fill lets the spacer take the spare width.
        rightSpacerGridBagConstraints.gridx = controlGridBagConstraints.gridx + 1;
        add(new MJLabel(""), rightSpacerGridBagConstraints);


        GridBagConstraints buttonGridBagConstraints = createButtonGBC();
        buttonGridBagConstraints.gridx = rightSpacerGridBagConstraints.gridx + 1;
        add(createButtonPanel(), buttonGridBagConstraints);

    }
}
