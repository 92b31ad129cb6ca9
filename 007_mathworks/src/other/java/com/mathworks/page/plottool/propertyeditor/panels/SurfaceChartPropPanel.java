/*
 * Supplies the surface-specific parts of a series property panel based on AbstractSeriesPropPanel.
 * These are the plot signature for the SURF command, the plot type name "Surface", and the
 * appearance controls. The appearance controls are bound to the fixed object name "SurfaceChart"
 * and laid out on the given panel in three labelled rows. Faces has the face color swatch; Edges
 * has line style, line width and edge color; Markers has marker style, marker size and marker face
 * and edge colors. Columns are shared across rows, so column 1 holds the face swatch, the line
 * style combo and the marker combo.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

/**
 * A Property Panel that shows property controls for SurfaceChart.
 */
public class SurfaceChartPropPanel extends AbstractSeriesPropPanel {

    /**
     * Fixed object name given to every control, whereas the scatter panel uses getGroupName().
     */
    private static final String OBJ_NAME = "SurfaceChart";

    //==================================================================================================================
    // Methods overridden from AbstractSeriesPropPanel
    //==================================================================================================================

    @Override
    protected PlotSignature getPlotSignature() {
        // The signature is looked up from the SURF command descriptor.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SURF);
    }

    @Override
    protected String getPlotType() {
        // Type name reported for this series panel.
        return "Surface";
    }

    @Override
    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {
        // Locals are declared up front and assigned below; each becomes a new control for one
        // surface property.
        ColorControl edgeColorControl;
        ColorControl faceColorControl;
        CategoricalVariableComboControl lineStyleControl;
        SizeControl lineWidthControl;
        CategoricalVariableComboControl markerControl;
        SizeControl markerSizeControl;
        ColorControl markerFaceColorControl;
        ColorControl markerEdgeColorControl;
        AlphaControl faceAlphaControl;
        AlphaControl edgeAlphaControl;

        // Create controls and set widths:
        edgeColorControl = new ColorControl("EdgeColor", this,
                                                ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON,
                                                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                OBJ_NAME);
        // The face swatch uses the SURFACE_FACECOLOR picker option, the edge swatch above uses
        // SURFACE_AND_PATCH, and both marker swatches below use MARKER.
        faceColorControl = new ColorControl("FaceColor", this,
                                                ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON,
                                                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                OBJ_NAME);
        // The combo and size controls get no explicit width here, so horizontal fill in the grid
        // decides their final width.
        lineStyleControl = new CategoricalVariableComboControl("LineStyle",   this, OBJ_NAME);
        lineWidthControl = new SizeControl("LineWidth",   this, OBJ_NAME);
        markerControl    = new CategoricalVariableComboControl("Marker",      this, OBJ_NAME);
        markerSizeControl= new SizeControl("MarkerSize", this, OBJ_NAME);
        markerFaceColorControl = new ColorControl("MarkerFaceColor", this,
                                                     ColorPicker.MARKER, ColorPicker.FILL_ICON,
                                                     PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                     OBJ_NAME);
        markerEdgeColorControl = new ColorControl("MarkerEdgeColor", this,
                                                    ColorPicker.MARKER, ColorPicker.LINE_ICON,
                                                    PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                    OBJ_NAME);
        faceAlphaControl = new AlphaControl("FaceAlpha", this, OBJ_NAME);
        edgeAlphaControl = new AlphaControl("EdgeAlpha", this, OBJ_NAME);
        faceAlphaControl.setWidth(70);
        edgeAlphaControl.setWidth(70);


        // Protect controls from LayoutManager size sabotage:
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(faceColorControl);
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(markerControl);
        protectSizeFromGridBag(markerSizeControl);
        protectSizeFromGridBag(markerFaceColorControl);
        protectSizeFromGridBag(markerEdgeColorControl);
        protectSizeFromGridBag(faceAlphaControl);
        protectSizeFromGridBag(edgeAlphaControl);

        // Lay out controls
        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        // The label and control constraints come from static PropertyPanel factories, since this
        // class lays out on the given appearancePanel rather than on itself.
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();
        controlConstraints.weightx = 0;
        // weightx 0 with HORIZONTAL means the controls take no spare panel width but do widen to
        // the widest cell in their column.
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;

        // add faces label
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        labelConstraints.gridx = 0;
        // Row 0 holds only the Faces label and the face color swatch.
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelConstraints);
        // Add FaceColor control
        controlConstraints.gridx = 1;
        // The clone with fill NONE keeps the face swatch at its own size even though column 1
        // widens to fit the line style and marker combos. controlConstraints itself stays
        // HORIZONTAL for those combos.
        GridBagConstraints colorGBC = (GridBagConstraints)controlConstraints.clone();
        colorGBC.fill = GridBagConstraints.NONE;
        appearancePanel.add(faceColorControl, colorGBC);

        // add edges label
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        labelConstraints.gridx = 0;
        // The Edges label starts row 1; its three controls follow in columns 1 to 3.
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelConstraints);

        // add line style control
        controlConstraints.gridx = 1;
        // Line style shares column 1 with the marker combo below, so both stretch to the wider of
        // the two.
        appearancePanel.add(lineStyleControl, controlConstraints);

        // add line width control
        controlConstraints.gridx = 2;
        // Line width shares column 2 with marker size and is filled to the same width.
        appearancePanel.add(lineWidthControl, controlConstraints);

        // add edge color control
        controlConstraints.gridx = 3;
        // Edge color shares column 3 with marker face color and, unlike the face swatch, is filled
        // horizontally to that column's width.
        appearancePanel.add(edgeColorControl, controlConstraints);

        // add markers label
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        labelConstraints.gridx = 0;
        // The Markers label starts row 2, which uses columns 1 to 4.
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelConstraints);

        // add marker control
        controlConstraints.gridx = 1;
        appearancePanel.add(markerControl, controlConstraints);

        // add marker size control
        controlConstraints.gridx = 2;
        // Marker size sits under line width in column 2.
        appearancePanel.add(markerSizeControl, controlConstraints);

        // add marker face color control
        controlConstraints.gridx = 3;
        appearancePanel.add(markerFaceColorControl, controlConstraints);

        // add marker edge color control
        controlConstraints.gridx = 4;
        // Column 4 is used only by marker edge color, so no control above it affects its width.
        appearancePanel.add(markerEdgeColorControl, controlConstraints);
    }
}
