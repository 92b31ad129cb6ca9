/*
 * Builds the property page for quiver plot groups. It reports the QUIVER3 plot signature and the
 * Quiver type name, and fills the appearance panel it is given. Every control receives this panel
 * as its CellEditorListener, so finished edits are reported to this panel, and getGroupName() is
 * their undo name. The layout is three labeled rows on one GridBagLayout grid: line, marker, and
 * length with the arrow-head option.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;

import java.awt.GridBagConstraints;

public class QuiverGroupPropPanel extends AbstractSeriesPropPanel {

    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.QUIVER3);
    }

    protected String getPlotType() {
        return "Quiver";
    }
    
    protected void createAndLayoutAppearanceControls(final MJPanel appearanceControlPanel) {

        // "Line" 
        final ComboControl lineStyleCombo = new CategoricalVariableComboControl("LineStyle", this, getGroupName());
        final SizeControl lineWidthControl = new SizeControl("LineWidth", this, getGroupName());
        final ColorControl lineColorControl = 
            new ColorControl("Color",
                             this, 
                             ColorPicker.NO_OPTIONS, 
                             ColorPicker.LINE_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"),
                             getGroupName());

        // "Marker"
        final ComboControl markerCombo = new CategoricalVariableComboControl("Marker", this, getGroupName());
        final SizeControl markerSizeControl = new SizeControl("MarkerSize", this, getGroupName());
        final ColorControl markerFaceColorControl = 
            new ColorControl("MarkerFaceColor", 
                             this, 
                             ColorPicker.MARKER,
                             ColorPicker.FILL_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                             getGroupName());
        final ColorControl markerEdgeColorControl = 
            new ColorControl("MarkerEdgeColor",
                             this, 
                             ColorPicker.MARKER, 
                             ColorPicker.LINE_ICON,
                             PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                             getGroupName());

        // "Length"
        final SliderControl lengthControl = new SliderControl("AutoScaleFactor", this, 0, 100, getGroupName());
        // Example: slider position 75 becomes an AutoScaleFactor of 0.75.
        lengthControl.setMultiplier(0.01f); //int val can be scaled to 0..1

        final BooleanControl arrowHeadControl = new BooleanControl("ShowArrowHead", this, 
                                                PropertyEditorResources.getBundle().getString("label.showarrowhead"), getGroupName());
        // The checkbox maps directly to the Java booleans true and false for ShowArrowHead.
        arrowHeadControl.setTrueValue(true);
        arrowHeadControl.setFalseValue(false);

        // Widths are set before protectSizeFromGridBag, which copies each preferred size as the
        // minimum.
        lineStyleCombo.setWidth(70);
        lineWidthControl.setWidth(55);
        
        markerCombo.setWidth(70);
        markerSizeControl.setWidth(55);
        
        lengthControl.setWidth(70);
        
        protectSizeFromGridBag(lineStyleCombo);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(markerCombo);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(lengthControl);
        protectSizeFromGridBag(arrowHeadControl);
        
        final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Labels are right-aligned against their controls, and the controls keep a fixed size with
        // no stretch or extra width.
        labelGBC.anchor = GridBagConstraints.EAST;

        controlGBC.weightx = 0;
        controlGBC.fill = GridBagConstraints.NONE;

        // Column 0 holds labels; the line row fills columns 1-3, and the marker row fills 1-4 with
        // both face and edge color. One constraint object is reused because GridBagLayout copies
        // it on each add.
        labelGBC.gridx = 0;
		appearanceControlPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), labelGBC);
        controlGBC.gridx = 1;
        appearanceControlPanel.add(lineStyleCombo, controlGBC);
        controlGBC.gridx = 2;
        appearanceControlPanel.add(lineWidthControl, controlGBC);
        controlGBC.gridx = 3;
        appearanceControlPanel.add(lineColorControl, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 0;
        appearanceControlPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), labelGBC);
        controlGBC.gridx = 1;
        appearanceControlPanel.add(markerCombo, controlGBC);
        controlGBC.gridx = 2;
        appearanceControlPanel.add(markerSizeControl, controlGBC);
        controlGBC.gridx = 3;
        appearanceControlPanel.add(markerFaceColorControl, controlGBC);
        controlGBC.gridx = 4;
        appearanceControlPanel.add(markerEdgeColorControl, controlGBC);

        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        
        labelGBC.gridx = 0;
        appearanceControlPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.length")), labelGBC);
        controlGBC.gridx = 1;
        appearanceControlPanel.add(lengthControl, controlGBC);
        // gridwidth 3 is set last, so only the arrow-head checkbox spans columns 2-4, reaching the
        // marker row's width.
        controlGBC.gridwidth = 3;
        controlGBC.gridx = 2;
        appearanceControlPanel.add(arrowHeadControl, controlGBC);
    }

}
