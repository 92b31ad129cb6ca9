/*
 * Builds the property editor panel for a surface object: ten controls, each bound to one named
 * property of "Surface" and reporting edits to this panel, are laid out in a GridBagLayout as
 * three labelled rows for faces, edges and markers, followed by a bottom spacer and the shared
 * button panel. The colour choices offered by the face and edge colour controls come from
 * getFaceColorOptions and getEdgeColorOptions. The constructor calls both, so a subclass changes
 * them by overriding.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class SurfacePropPanel extends PropertyPanel {
    public SurfacePropPanel() {
        super();
        setLayout(new GridBagLayout());
        
        final String objName = "Surface";

        // The option set comes from an overridable method called during construction. An override
        // runs before its own class's field initializers, so it must return its value without
        // relying on those fields.
        ColorControl edgeColorControl = new ColorControl(
                "EdgeColor", this,
                getEdgeColorOptions(),
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                objName);
        
        ColorControl faceColorControl = new ColorControl(
                "FaceColor", this,
                getFaceColorOptions(),
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                objName);

        ComboControl lineStyleControl = new CategoricalVariableComboControl("LineStyle", this, objName);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, objName);

        ComboControl markerControl = new CategoricalVariableComboControl("Marker", this, objName);            
        SizeControl markerSizeControl = new SizeControl("MarkerSize", this, objName);
        
        // Marker face and edge colours use the fixed ColorPicker.MARKER set, not the overridable
        // options used for the surface's own face and edge colours.
        ColorControl markerFaceColorControl = new ColorControl(
                "MarkerFaceColor", this,
                ColorPicker.MARKER,
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                objName);
        
        ColorControl markerEdgeColorControl = new ColorControl(
                "MarkerEdgeColor", this,
                ColorPicker.MARKER,
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                objName);
        
        AlphaControl faceAlphaControl = new AlphaControl("FaceAlpha", this, objName);
        AlphaControl edgeAlphaControl = new AlphaControl("EdgeAlpha", this, objName);
        
        // The two combo boxes, two size controls and two alpha controls all get a width of 70, so
        // controls that share a grid column start from the same size.
        lineStyleControl.setWidth(70);
        lineWidthControl.setWidth(70);
        markerControl.setWidth(70);
        markerSizeControl.setWidth(70);
        faceAlphaControl.setWidth(70);
        edgeAlphaControl.setWidth(70);
        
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

        GridBagConstraints labelConstraints = createLabelGBC();
        GridBagConstraints controlConstraints = createControlGBC();

        // Both constraint objects are reused for every cell, so each add must set gridx and gridy
        // first. GridBagLayout copies the constraints when a component is added, so later changes
        // do not move cells already placed.
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        labelConstraints.anchor = GridBagConstraints.WEST;
        // Weight 0 keeps the control columns from taking spare width. Horizontal fill stretches a
        // narrower control to the widest one in its column; for example, face alpha, line width
        // and marker size all share column 2.
        controlConstraints.weightx = 0;
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        labelConstraints.gridx = 0;
        // Row 0 uses only columns 0 to 2, while the edge and marker rows reach column 4.
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.faces")), labelConstraints);
        controlConstraints.gridx = 1;
        add(faceColorControl, controlConstraints);
        controlConstraints.gridx = 2;
        add(faceAlphaControl, controlConstraints);
                
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edges")), labelConstraints);
        controlConstraints.gridx = 1;
        add(lineStyleControl, controlConstraints);

        controlConstraints.gridx = 2;
        add(lineWidthControl, controlConstraints);

        controlConstraints.gridx = 3;
        add(edgeColorControl, controlConstraints);

        controlConstraints.gridx = 4;
        add(edgeAlphaControl, controlConstraints);

        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.markers")), labelConstraints);
        controlConstraints.gridx = 1;
        add(markerControl, controlConstraints);                
        
        controlConstraints.gridx = 2;
        add(markerSizeControl, controlConstraints);                
        controlConstraints.gridx = 3;
        add(markerFaceColorControl, controlConstraints);
        controlConstraints.gridx = 4;
        add(markerEdgeColorControl, controlConstraints);
        
        // The empty label is placed with createBottomSpacerGBC after the three rows.
        add(new MJLabel(""), createBottomSpacerGBC());
        
        GridBagConstraints buttonConstraints = createButtonGBC();
        // controlConstraints.gridx is still 4 here, left over from the marker edge colour cell, so
        // the button panel lines up with the last control column. Adding a column to the marker
        // row moves the buttons with it.
        buttonConstraints.gridx = controlConstraints.gridx;
        add(createButtonPanel(), buttonConstraints);
    }
    
    /**
     * Public and called from the constructor; the default offers ColorPicker.SURFACE_AND_PATCH for
     * edges, while faces get ColorPicker.SURFACE_FACECOLOR below.
     */
    public int getEdgeColorOptions() {
        return ColorPicker.SURFACE_AND_PATCH;
    }
    
    public int getFaceColorOptions() {
        return ColorPicker.SURFACE_FACECOLOR;
    }
}
