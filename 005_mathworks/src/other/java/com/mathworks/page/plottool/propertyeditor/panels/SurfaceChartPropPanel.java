/*
 * Supplies the surface-plot variant of a series property panel: it reports the plot signature for
 * the SURF plot command and the type string "Surface", and fills the appearance panel it is handed
 * with controls. That panel gets a grid of three rows, each a text label in column 0 followed by
 * its controls: face color; edge line style, line width and edge color; then marker style, marker
 * size, marker face color and marker edge color. Every control is built with a property-name
 * string and this panel, and each one is passed to protectSizeFromGridBag before any layout
 * happens.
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

import java.awt.GridBagConstraints;

public class SurfaceChartPropPanel extends AbstractSeriesPropPanel {

    public SurfaceChartPropPanel() {
    }

    protected PlotSignature getPlotSignature() {
        // The signature is looked up from PlotMetadata by the SURF descriptor rather than built
        // here.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SURF);
    }

    protected String getPlotType() {
        return "Surface";
    }

    /**
    * Custom layout method for SurfPlot, adds controls in non-standard manner
    */
    protected void createAndLayoutAppearanceControls(final MJPanel appearancePanel) {
        // Edge and face colors use different picker option sets (SURFACE_AND_PATCH with a line
        // icon, SURFACE_FACECOLOR with a fill icon); the marker colors further down share the
        // MARKER set and differ only by icon and caption.
        ColorControl edgeColor = new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        ColorControl faceColor = new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        PropertyPanel.LineStyleControl lineStyle = new PropertyPanel.LineStyleControl("LineStyle", this);
        PropertyPanel.SizeControl lineWidth = new PropertyPanel.SizeControl("LineWidth", this);
        PropertyPanel.MarkerStyleControl markerStyle = new PropertyPanel.MarkerStyleControl("Marker", this);
        PropertyPanel.SizeControl markerSize = new PropertyPanel.SizeControl("MarkerSize", this);
        ColorControl markerFaceColor = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl markerEdgeColor = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        PropertyPanel.AlphaControl faceAlpha = new PropertyPanel.AlphaControl("FaceAlpha", this);
        PropertyPanel.AlphaControl edgeAlpha = new PropertyPanel.AlphaControl("EdgeAlpha", this);
        
        faceAlpha.setWidth(70);
        edgeAlpha.setWidth(70);
        
        protectSizeFromGridBag(edgeColor);
        protectSizeFromGridBag(faceColor);
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(markerStyle);
        protectSizeFromGridBag(markerSize);
        protectSizeFromGridBag(markerFaceColor);
        protectSizeFromGridBag(markerEdgeColor);
        protectSizeFromGridBag(faceAlpha);
        protectSizeFromGridBag(edgeAlpha);
        
        // The same two constraint objects are mutated and reused for every add; this works with
        // GridBagLayout, which copies the constraints when a component is added, so later
        // gridx/gridy changes do not move earlier components.
        final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        // With zero horizontal weight and no fill, each control stays at its preferred width
        // instead of stretching across its cell.
        controlGBC.weightx = 0;
        controlGBC.fill = GridBagConstraints.NONE;

        // Row 0 holds only the faces label at (0,0) and the face color control at (1,0).
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelGBC);
        controlGBC.gridx = 1;
        appearancePanel.add(faceColor, controlGBC);

        // Row 1: edges label at (0,1), then line style at (1,1), line width at (2,1) and edge
        // color at (3,1).
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;

        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelGBC);
        controlGBC.gridx = 1;
        appearancePanel.add(lineStyle, controlGBC);
        controlGBC.gridx = 2;
        appearancePanel.add(lineWidth, controlGBC);
        controlGBC.gridx = 3;
        appearancePanel.add(edgeColor, controlGBC);

        // The markers row is the widest, reaching column 4, so the grid is five columns wide and
        // the faces row leaves columns 2 to 4 empty.
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;

        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelGBC);
        controlGBC.gridx = 1;
        appearancePanel.add(markerStyle, controlGBC);
        controlGBC.gridx = 2;
        appearancePanel.add(markerSize, controlGBC);
        controlGBC.gridx = 3;
        appearancePanel.add(markerFaceColor, controlGBC);
        controlGBC.gridx = 4;
        appearancePanel.add(markerEdgeColor, controlGBC);
        
    }

}
