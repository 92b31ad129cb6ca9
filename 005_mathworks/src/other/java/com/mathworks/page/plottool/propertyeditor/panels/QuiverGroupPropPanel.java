/*
 * Supplies the appearance section for quiver series on top of AbstractSeriesPropPanel.
 * getPlotSignature hands over the shared QUIVER3 signature, getPlotType names the plot "Quiver",
 * and createAndLayoutAppearanceControls builds the editing controls and places them on the panel
 * it is given. Each control is bound to one graphics property by the string passed as its first
 * constructor argument, with this panel as its owner. The controls fill a three-row GridBagLayout
 * grid, each row headed by a localized label in column 0: line settings, then marker settings,
 * then arrow length and arrowhead display.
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
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;

import java.awt.GridBagConstraints;

/**
 * QuiverGroupPropPanel is the property panel for Quiver.
 */
public class QuiverGroupPropPanel extends AbstractSeriesPropPanel {
    
    protected PlotSignature getPlotSignature() {
        // Takes the signature from the shared plot metadata for the three-dimensional quiver
        // command instead of building one here.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.QUIVER3);
    }
    
    protected String getPlotType() {
        return "Quiver";
    }
    
    /**
     * Implements abstract method which is responsible for creating the controls and adding
     * them to the parent panel
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel) {

        PropertyPanel.LineStyleControl lineStyleControl = 
            new PropertyPanel.LineStyleControl("LineStyle", this);
        
        PropertyPanel.SizeControl lineWidthControl = 
            new PropertyPanel.SizeControl("LineWidth", this);
        
        // Line colour uses the NO_OPTIONS picker with a line icon, while the two marker colours
        // below use the MARKER picker, with a fill icon for the face and a line icon for the edge.
        ColorControl lineColorControl = new ColorControl("Color", this,
            ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));
        
        PropertyPanel.MarkerStyleControl markerControl =
            new PropertyPanel.MarkerStyleControl("Marker", this);

        PropertyPanel.SizeControl markerSizeControl = 
            new PropertyPanel.SizeControl("MarkerSize", this);        

        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
            ColorPicker.MARKER, ColorPicker.FILL_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
            ColorPicker.MARKER, ColorPicker.LINE_ICON,
            PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
                                                                
        // AutoScaleFactor is edited over an integer range of 0 to 100. With the 0.01 multiplier
        // set on the next line, a slider position of 80 corresponds to 0.8.
        SliderControl autoScaleFactorControl = 
            new SliderControl("AutoScaleFactor", this, 0, 100);
        
        autoScaleFactorControl.setMultiplier((float) 0.01);
        
        BooleanControl showArrowHeadControl =
            new BooleanControl("ShowArrowHead", this, 
                PropertyEditorResources.getBundle().getString("label.showarrowhead"));

        // The checkbox writes Boolean objects for its checked and unchecked states, so
        // ShowArrowHead is always given a Boolean value.
        showArrowHeadControl.setTrueValue(new Boolean(true));
        showArrowHeadControl.setFalseValue(new Boolean(false));
        
        // Only the chooser and slider controls get explicit widths. Style and marker choosers both
        // get 70 and both size controls get 55, so the line row and the marker row line up in
        // columns 1 and 2.
        lineStyleControl.setWidth(70);
        lineWidthControl.setWidth(55);        
        markerControl.setWidth(70);
        markerSizeControl.setWidth(55);        
        autoScaleFactorControl.setWidth(70);
        
        // Every control goes through protectSizeFromGridBag before it is added to the grid, and a
        // new control should take the same step.
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);        
        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(autoScaleFactorControl);
        protectSizeFromGridBag(showArrowHeadControl);

        // Both constraint objects are reused for every add. GridBagLayout copies the constraints
        // on each add, so a later change to gridx, gridy or gridwidth affects only the components
        // added after it.
        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();
        
        // At grid 0,0 place an MJLabel for the line row
        controlConstraints.gridy = 0;        
        labelConstraints.gridy = 0;              
        // Labels anchor to the east edge of column 0, so they sit right next to their controls.
        labelConstraints.anchor = GridBagConstraints.EAST;
        // With zero horizontal weight and no fill, the controls stay at their own size instead of
        // stretching over spare width.
        controlConstraints.weightx = 0.0;
        controlConstraints.fill = GridBagConstraints.NONE;
        
        labelConstraints.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.line")),
                  labelConstraints);
        
        controlConstraints.gridx = 1;
        panel.add(lineStyleControl, controlConstraints);
        controlConstraints.gridx = 2;
        panel.add(lineWidthControl, controlConstraints);
        controlConstraints.gridx = 3;
        panel.add(lineColorControl, controlConstraints);

        // The marker row uses one more column than the line row: marker style in 1, size in 2,
        // face colour in 3 and edge colour in 4.
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        
        labelConstraints.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), 
                  labelConstraints);
        
        controlConstraints.gridx = 1;
        panel.add(markerControl, controlConstraints);
        
        controlConstraints.gridx = 2;
        panel.add(markerSizeControl, controlConstraints);

        controlConstraints.gridx = 3;
        panel.add(markerFaceColorControl, controlConstraints);
        controlConstraints.gridx = 4;
        panel.add(markerEdgeColorControl, controlConstraints);

        // Row 2 holds the arrow length slider under the style choosers and the arrowhead checkbox
        // beside it.
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        labelConstraints.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.length")),
                                                  labelConstraints);
        
        controlConstraints.gridx = 1;
        panel.add(autoScaleFactorControl, controlConstraints);

        // gridwidth is raised only here, after every other control has been placed, so only the
        // arrowhead checkbox spans columns 2 to 4. Raising it earlier would widen the cells of the
        // size and colour controls as well.
        controlConstraints.gridwidth = 3;
        controlConstraints.gridx = 2;
        panel.add(showArrowHeadControl, controlConstraints);
    }
}
