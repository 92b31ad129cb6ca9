/*
 * Builds the property panel for area plots. It supplies the base series panel with the area plot
 * signature, the "Area" type string and a flag for the plot type control. It then lays out the
 * appearance controls on a grid: a baseline value field in row 0, and line style, line width, face
 * color and edge color across row 1. Each control is given its property name and this panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

/**
 * Property panel for area objects
 */
public class AreaSeriesPropPanel extends AbstractSeriesPropPanel {
    /**
     * Fetches the signature registered for the area plot command from the shared plot metadata.
     */
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.AREA);
    }
    
    protected String getPlotType() {
        return "Area";
    }
    
    /**
     * Returning true tells the base class to include its plot type control for area plots.
     */
    protected boolean usesPlotTypeControl() {
        return true;
    }
    
    protected void createAndLayoutAppearanceControls(MJPanel controlPanel) {
        
        LineStyleControl areaStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl areaWidthControl = new SizeControl("LineWidth", this);
        ColorControl areaFaceColorControl = 
            new ColorControl("FaceColor", this, ColorPicker.SURFACE_AND_PATCH, 
                             ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl areaEdgeColorControl = 
            new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, 
                             ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        TextControl areaBaseLineControl = new TextControl("BaseValue",this);
        // The text field is fixed at 70 so the baseline field keeps a set size inside the grid.
        areaBaseLineControl.setWidth(70);
        
        protectSizeFromGridBag(areaStyleControl);
        protectSizeFromGridBag(areaWidthControl);                
        protectSizeFromGridBag(areaFaceColorControl);
        protectSizeFromGridBag(areaEdgeColorControl);
        protectSizeFromGridBag(areaBaseLineControl);
        
        GridBagConstraints labelConstraint = createLabelGBC();
        GridBagConstraints controlConstraint = createControlGBC();
        // With weightx 0 and fill NONE, controls take no spare width and keep their preferred size
        // instead of stretching across their cells.
        controlConstraint.weightx = 0;
        controlConstraint.fill = GridBagConstraints.NONE;
        
        // The two constraint objects are reused for every add, which works because GridBagLayout
        // copies the constraints at add time. Labels stay in column 0 throughout.
        labelConstraint.gridx = 0; controlConstraint.gridy = 0;
        labelConstraint.gridy = 0;
        controlPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")), labelConstraint);
        controlConstraint.gridx = 1;
        controlPanel.add(areaBaseLineControl, controlConstraint);
             
        
        controlConstraint.gridy = 1;
        labelConstraint.gridy = 1;
        controlPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.area")), labelConstraint);
        // Row 1 fills columns 1 to 4 with style, width, face color and edge color, so it is wider
        // than row 0, which uses only columns 0 and 1.
        controlConstraint.gridx = 1;
        controlPanel.add(areaStyleControl,controlConstraint);
        controlConstraint.gridx = 2;
        controlPanel.add(areaWidthControl, controlConstraint);
        
        controlConstraint.gridx = 3;
        controlPanel.add(areaFaceColorControl, controlConstraint);
        controlConstraint.gridx = 4;
        controlPanel.add(areaEdgeColorControl,controlConstraint);
        
    }    
}
