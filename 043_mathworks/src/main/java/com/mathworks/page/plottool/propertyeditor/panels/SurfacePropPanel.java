/*
 * Builds the property editor for "Surface" objects entirely in its constructor. Ten controls for
 * face, edge and marker properties go into a three-row GridBagLayout, followed by a bottom spacer
 * and the button panel from createButtonPanel. Unlike SurfaceChartPropPanel, this class owns its
 * layout and also places the two alpha controls. As a result the Faces row has two controls, the
 * Edges row four and the Markers row four.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class SurfacePropPanel extends PropertyPanel {
    /**
     * Object name passed to every control in this panel.
     */
    private final String OBJ_NAME = "Surface";

    public SurfacePropPanel() {
        super();

        // All placement below is done through GridBagConstraints, which only take effect under
        // this GridBagLayout.
        this.setLayout(new GridBagLayout());
        // As in SurfaceChartPropPanel, faceColorControl edits "EdgeColor" and edgeColorControl
        // edits "FaceColor"; the layout places each by its property.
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

        // The line, marker and alpha controls get a fixed width of 70, while the four color
        // controls keep the size their constructors give them.
        lineStyleControl.setWidth(70);
        lineWidthControl.setWidth(70);
        markerStyleControl.setWidth(70);
        markerSizeControl.setWidth(70);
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

        // Both constraint objects are mutated and reused for each add; GridBagLayout takes a copy
        // at every add.
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints ctrlGBC = PropertyPanel.createControlGBC();
        ctrlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // A WEST anchor left-aligns the three row names in column 0.
        labelGBC.anchor = GridBagConstraints.WEST;
        // With zero weight and no fill, controls stay at their own size.
        ctrlGBC.weightx = 0;
        ctrlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelGBC);
        ctrlGBC.gridx = 1;
        // Faces row: the "FaceColor" picker goes in column 1 and FaceAlpha in column 2.
        this.add(edgeColorControl, ctrlGBC);
        ctrlGBC.gridx = 2;
        this.add(faceAlphaControl, ctrlGBC);

        // Edges row: LineStyle, LineWidth, the "EdgeColor" picker and EdgeAlpha fill columns 1 to
        // 4.
        ctrlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(lineStyleControl, ctrlGBC);
        ctrlGBC.gridx = 2;
        this.add(lineWidthControl, ctrlGBC);
        ctrlGBC.gridx = 3;
        this.add(faceColorControl, ctrlGBC);
        ctrlGBC.gridx = 4;
        this.add(edgeAlphaControl, ctrlGBC);

        // Markers row: Marker, MarkerSize, MarkerFaceColor and MarkerEdgeColor fill columns 1 to
        // 4.
        ctrlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        this.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelGBC);
        ctrlGBC.gridx = 1;
        this.add(markerStyleControl, ctrlGBC);
        ctrlGBC.gridx = 2;
        this.add(markerSizeControl, ctrlGBC);
        ctrlGBC.gridx = 3;
        this.add(markerFaceColorControl, ctrlGBC);
        ctrlGBC.gridx = 4;
        this.add(markerEdgeColorControl, ctrlGBC);

        // An empty label is placed with PropertyPanel's bottom spacer constraints; it has no
        // content and only occupies that cell.
        GridBagConstraints bottomSpacerGBC = PropertyPanel.createBottomSpacerGBC();
        this.add(new MJLabel(""), bottomSpacerGBC);

        GridBagConstraints buttonsGBC = PropertyPanel.createButtonGBC();
        // ctrlGBC.gridx is still 4 from the last marker control, so the buttons sit in column 4.
        // If any row gains a fifth column, this still follows whatever the last add left in gridx.
        buttonsGBC.gridx = ctrlGBC.gridx;
        this.add(createButtonPanel(), buttonsGBC);
    }
}
