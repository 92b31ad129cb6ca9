/*
 * Builds the property editor panel for ellipse annotations in its constructor. Line style and line
 * width sit in rows 0 and 1 of the left label-and-control pair. Edge and face colour sit in the
 * same rows of a right pair that starts at column 2, and both use the NONE picker option. Spacer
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

public class ScribeEllipsePropPanel extends PropertyPanel {
    public ScribeEllipsePropPanel() {
        super();
        // The layout is set before any add, so the GridBagConstraints passed with each component
        // take effect.
        setLayout(new GridBagLayout());
        
        
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        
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
        
        
        // Only the two line controls get a width, 100 each, so they line up in column 1. The
        // colour controls keep their own size.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(100);        
            
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(faceColorControl);
        
        GridBagConstraints labelGridBagConstraints = createLabelGBC();        
        GridBagConstraints controlGridBagConstraints = createControlGBC();
        controlGridBagConstraints.fill = GridBagConstraints.NONE;
        // No fill and zero weight stop the controls from stretching, which leaves spare width for
        // the right spacer.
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


        // The 30-unit left inset opens a gap before the second label column. It is set after the
        // column 0 labels have been added, and since each add copies the constraints, those labels
        // keep the earlier insets.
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
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.facecolor")),
                                  labelGridBagConstraints);
        controlGridBagConstraints.gridx = 3;
        add(faceColorControl, controlGridBagConstraints);

        GridBagConstraints bottomSpacerGridBagConstraints = createBottomSpacerGBC();
        bottomSpacerGridBagConstraints.gridx = 0;
        // Row 4 leaves rows 2 and 3 empty between the last control row and the spacer.
        bottomSpacerGridBagConstraints.gridy = 4;
        add(new MJLabel(""), bottomSpacerGridBagConstraints);

        GridBagConstraints rightSpacerGridBagConstraints = createRightSpacerGBC();
        rightSpacerGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightSpacerGridBagConstraints.weightx = 1.0;
        // The spacer's column comes from the last control column, 3 + 1 = 4, and the button panel
        // lands in column 5. This line therefore has to come after the last control is placed.
        // Weight 1.0 with horizontal fill gives the spacer the spare width.
        rightSpacerGridBagConstraints.gridx = controlGridBagConstraints.gridx + 1;
        add(new MJLabel(""), rightSpacerGridBagConstraints);

        GridBagConstraints buttonGridBagConstraints = createButtonGBC();
        buttonGridBagConstraints.gridx = rightSpacerGridBagConstraints.gridx + 1;
        add(createButtonPanel(), buttonGridBagConstraints);
    }
}
