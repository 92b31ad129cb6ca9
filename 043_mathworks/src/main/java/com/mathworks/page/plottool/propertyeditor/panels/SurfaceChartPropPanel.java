/*
 * Supplies the surface-specific pieces that AbstractSeriesPropPanel asks for: the plot signature
 * that PlotMetadata holds for the SURF command, the type string "Surface", and the controls for
 * the appearance area. createAndLayoutAppearanceControls receives a panel owned by the caller and
 * adds labelled rows to it. This class adds no buttons and sets no layout, so the row and column
 * placement below only takes effect if that panel uses a GridBagLayout. Every control is created
 * with this panel as owner and "SurfaceChart" as its object name.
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
    /**
     * Passed as the last argument to every control built below; SurfacePropPanel passes "Surface"
     * for the same property names.
     */
    private final String OBJ_NAME = "SurfaceChart";

    /**
     * Looks the signature up by the SURF command descriptor rather than building one, so it
     * follows whatever PlotMetadata registers for that command.
     */
    @Override
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SURF);
    }

    @Override
    protected String getPlotType() {
        return "Surface";
    }

    /**
     * Builds one control per surface property and places them in three rows of the caller's panel.
     * Faces uses column 1, Edges columns 1 to 3 and Markers columns 1 to 4, and the row label is
     * in column 0 in every row.
     */
    @Override
    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {
        // faceColorControl is bound to the "EdgeColor" property with the line icon, and
        // edgeColorControl to "FaceColor" with the fill icon. The rows below place each one by its
        // property string, so when editing, follow the string and not the variable name.
        ColorControl faceColorControl = new ColorControl("EdgeColor", this, ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "edgecolor"), OBJ_NAME);
        ColorControl edgeColorControl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "facecolor"), OBJ_NAME);
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        MarkerStyleControl markerStyleControl = new MarkerStyleControl("Marker", this, OBJ_NAME);
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this, OBJ_NAME);
        ColorControl markerFaceColorControl = new ColorControl("MarkerFaceColor", this, ColorPicker.MARKER, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "facecolor"), OBJ_NAME);
        ColorControl markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this, ColorPicker.MARKER, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption." + "edgecolor"), OBJ_NAME);
        AlphaControl faceAlphaControl = new AlphaControl("FaceAlpha", this, OBJ_NAME);
        AlphaControl edgeAlphaControl = new AlphaControl("EdgeAlpha", this, OBJ_NAME);

        faceAlphaControl.setWidth(70);
        edgeAlphaControl.setWidth(70);
        protectSizeFromGridBag(faceColorControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(markerStyleControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(faceAlphaControl);
        protectSizeFromGridBag(edgeAlphaControl);

        // The same label and control constraint objects are reused for every add. GridBagLayout
        // copies the constraints when a component is added, so changing gridx or gridy afterwards
        // does not move components that are already placed.
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints ctrlGBC = PropertyPanel.createControlGBC();
        // With fill NONE and weightx 0, each control keeps its own size and the control columns
        // receive no extra width.
        ctrlGBC.fill = GridBagConstraints.NONE;
        ctrlGBC.weightx = 0;
        ctrlGBC.gridy = 0;
        labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelGBC);
        ctrlGBC.gridx = 1;
        // The Faces row holds only the "FaceColor" picker, which is the variable named
        // edgeColorControl.
        appearancePanel.add(edgeColorControl, ctrlGBC);

        // Each row sets gridy on both constraint objects, because values carry over between adds;
        // if one were skipped, that label or control would land on the previous row.
        ctrlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelGBC);
        ctrlGBC.gridx = 1;
        appearancePanel.add(lineStyleControl, ctrlGBC);
        ctrlGBC.gridx = 2;
        appearancePanel.add(lineWidthControl, ctrlGBC);
        ctrlGBC.gridx = 3;
        // The "EdgeColor" picker, the variable faceColorControl, ends the Edges row in column 3.
        appearancePanel.add(faceColorControl, ctrlGBC);

        // The Markers row is the widest, so column 4 holds only MarkerEdgeColor.
        ctrlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelGBC);
        ctrlGBC.gridx = 1;
        appearancePanel.add(markerStyleControl, ctrlGBC);
        ctrlGBC.gridx = 2;
        appearancePanel.add(markerSizeControl, ctrlGBC);
        ctrlGBC.gridx = 3;
        appearancePanel.add(markerFaceColorControl, ctrlGBC);
        ctrlGBC.gridx = 4;
        appearancePanel.add(markerEdgeColorControl, ctrlGBC);
    }
}
