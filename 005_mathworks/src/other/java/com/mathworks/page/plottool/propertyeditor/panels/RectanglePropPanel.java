/*
 * Builds the property editor panel for rectangle objects entirely in its constructor. It binds
 * line style, line width, curvature, edge colour and face colour controls to the properties named
 * in their constructors and places them in a GridBagLayout grid of two label-and-control column
 * pairs. The left pair holds line style, width and curvature in rows 0 to 2. The right pair holds
 * edge and face colour in rows 0 and 1. Spacer labels and the button panel from createButtonPanel
 * fill out the grid to the bottom and the right.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.CurvatureControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RectanglePropPanel extends PropertyPanel {
    public RectanglePropPanel() {

        // The layout is set before any component is added, so each add's GridBagConstraints are
        // applied to it.
        setLayout(new GridBagLayout());

        LineStyleControl lineStyleControl = 
            new LineStyleControl("LineStyle", this);
        
        SizeControl lineWidthControl = 
            new SizeControl("LineWidth", this);        

        CurvatureControl curvatureControl = 
            new CurvatureControl("Curvature", this);

        ColorControl edgeColorControl = 
            new ColorControl("EdgeColor", this,
                             ColorPicker.NO_OPTIONS,
                             ColorPicker.LINE_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // Face colour uses the SURFACE_FACECOLOR picker options with a fill icon, while edge
        // colour uses NO_OPTIONS with a line icon.
        ColorControl faceColorControl = 
            new ColorControl("FaceColor", this,
                             ColorPicker.SURFACE_FACECOLOR,
                             ColorPicker.FILL_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
                                                                
        // The three controls of the left pair share a width of 120, so they line up in column 1.
        // The colour controls get no explicit width.
        lineStyleControl.setWidth(120);
        lineWidthControl.setWidth(120);        
        curvatureControl.setWidth(120);
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(curvatureControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(faceColorControl);
        
        GridBagConstraints labelGridBagConstraints = createLabelGBC();        
        GridBagConstraints controlGridBagConstraints = createControlGBC();
        // No fill and zero weight keep each control at its own size, so spare width goes to the
        // right spacer added at the end.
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
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.curvature")), labelGridBagConstraints);
        controlGridBagConstraints.gridx = 1;
        add(curvatureControl, controlGridBagConstraints);
        
        // The 30-unit left inset opens a gap before the second label column. It is set only after
        // the column 0 labels have been added, and because each add copies the constraints, those
        // labels keep their original insets.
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
        
        // The bottom spacer goes in row 4, below row 2, which is the last row used by a control.
        GridBagConstraints bottomSpacerGridBagConstraints = createBottomSpacerGBC();
        bottomSpacerGridBagConstraints.gridx = 0;
        bottomSpacerGridBagConstraints.gridy = 4;
        add(new MJLabel(""), bottomSpacerGridBagConstraints);

        GridBagConstraints rightSpacerGridBagConstraints = createRightSpacerGBC();
        rightSpacerGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightSpacerGridBagConstraints.weightx = 1.0;
        // The spacer's column comes from the last control column, 3 + 1 = 4, and the button panel
        // takes column 5. This must be computed after the last control is placed. With weight 1.0
        // and horizontal fill, the spacer takes the spare width ahead of the button panel.
        rightSpacerGridBagConstraints.gridx = controlGridBagConstraints.gridx + 1;
        add(new MJLabel(""), rightSpacerGridBagConstraints);

        GridBagConstraints buttonGridBagConstraints = createButtonGBC();
        buttonGridBagConstraints.gridx = rightSpacerGridBagConstraints.gridx + 1;
        add(createButtonPanel(), buttonGridBagConstraints);
        
    }
}
