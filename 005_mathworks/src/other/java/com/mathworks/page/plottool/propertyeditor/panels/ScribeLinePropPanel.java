/*
 * Builds the property editor panel for line annotations in its constructor, as a single
 * label-and-control column pair in a GridBagLayout. Rows 0 to 2 hold line style, line width and
 * line colour, each bound to the property named in its constructor. Two bottom spacer labels, a
 * right spacer and the button panel from createButtonPanel follow the controls.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class ScribeLinePropPanel extends PropertyPanel {
    public ScribeLinePropPanel() {
        super();

        setLayout(new GridBagLayout());

        LineStyleControl lineStyleControl = 
            new LineStyleControl("LineStyle", this);

        SizeControl lineWidthControl = 
            new SizeControl("LineWidth", this);        

        ColorControl lineColorControl = 
            new ColorControl("Color", this,
                             ColorPicker.NO_OPTIONS,
                             ColorPicker.LINE_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        // The style and width controls both get 100, so they line up in column 1. The colour
        // control gets no explicit width.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(100);        
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);

        GridBagConstraints labelGridBagConstraints = createLabelGBC();        
        GridBagConstraints controlGridBagConstraints = createControlGBC();

        // No fill and zero weight keep the controls at their own size instead of spreading over
        // spare width.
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
        
        controlGridBagConstraints.gridy = 2;
        labelGridBagConstraints.gridy = 2;
        labelGridBagConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 1;
        add(lineColorControl, controlGridBagConstraints);

        // This first bottom spacer is added at whatever position createBottomSpacerGBC returns,
        // untouched. The second one is then placed explicitly in row 3, just below the colour row.
        GridBagConstraints bottomSpacerGridBagConstraints = createBottomSpacerGBC();
        add(new MJLabel(""), bottomSpacerGridBagConstraints);

        bottomSpacerGridBagConstraints = createBottomSpacerGBC();
        bottomSpacerGridBagConstraints.gridx = 0;
        bottomSpacerGridBagConstraints.gridy = 3;
        add(new MJLabel(""), bottomSpacerGridBagConstraints);
        
        GridBagConstraints rightSpacerGridBagConstraints = createRightSpacerGBC();
        rightSpacerGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightSpacerGridBagConstraints.weightx = 1.0;
        // The spacer's column comes from the last control column, 1 + 1 = 2, so the button panel
        // lands in column 3. Weight 1.0 with horizontal fill gives the spacer the spare width, so
        // the line must run after the last control is placed.
        rightSpacerGridBagConstraints.gridx = controlGridBagConstraints.gridx + 1;
        add(new MJLabel(""), rightSpacerGridBagConstraints);
        
        GridBagConstraints buttonGridBagConstraints = createButtonGBC();
        buttonGridBagConstraints.gridx = rightSpacerGridBagConstraints.gridx + 1;
        add(createButtonPanel(), buttonGridBagConstraints);

    }
}
