/*
 * Builds the property editor panel for patch objects. The constructor creates controls for face,
 * edge and marker properties, each bound to a property name and tagged with the key "Patch", and
 * fixes their widths. It then lays them out in a grid bag with one labelled row per group. A
 * bottom spacer and a button panel placed after the last control column finish the panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * PatchPropPanel: Create a panel for Patch objects.
 * 
 */
@SuppressWarnings("serial")
public class PatchPropPanel extends PropertyPanel {
    /**
     * The whole layout is built once here, and controls are held only as locals, not in fields.
     */
    public PatchPropPanel() {
        super();

        setLayout(new GridBagLayout());

        // Every control below receives this same key.
        String key = "Patch";

        // Create all the controls
        TextControl vertsC = new TextControl("Vertices", this, key);
        ColorControl colorC = new ColorControl("FaceColor", this,
                ColorPicker.SURFACE_AND_PATCH, ColorPicker.FILL_ICON, 
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), key);
        ComboControl lineStyleC = new CategoricalVariableComboControl("LineStyle", this, key);
        SizeControl lineWidthC = new SizeControl("LineWidth", this, key);
        ColorControl edgeColorC = new ColorControl("EdgeColor", this, 
                ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), key);
        ComboControl markerStyleC = new CategoricalVariableComboControl("Marker", this, key);
        SizeControl markerSizeC = new SizeControl("MarkerSize", this, key);
        ColorControl mfcolorC = new ColorControl("MarkerFaceColor", this,
                ColorPicker.MARKER, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), key);
        ColorControl medgecolorC = new ColorControl("MarkerEdgeColor", this,
                ColorPicker.MARKER, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), key);
        AlphaControl faceAlphaC = new AlphaControl("FaceAlpha", this, key);
        AlphaControl edgeAlphaC = new AlphaControl("EdgeAlpha", this, key);
        
        // Set the control widths.
        vertsC.setWidth(100);
        // Combo and alpha controls get a width of 100, and size controls get 70.
        lineStyleC.setWidth(100);
        lineWidthC.setWidth(70);
        markerStyleC.setWidth(100);
        markerSizeC.setWidth(70);
        faceAlphaC.setWidth(100);
        edgeAlphaC.setWidth(100);

        // Shields these controls' sizes from the grid bag layout so they keep the widths set
        // above.
        protectSizeFromGridBag(lineStyleC);
        protectSizeFromGridBag(lineWidthC);
        protectSizeFromGridBag(edgeColorC);
        protectSizeFromGridBag(markerStyleC);
        protectSizeFromGridBag(markerSizeC);
        protectSizeFromGridBag(mfcolorC);
        protectSizeFromGridBag(medgecolorC);
        protectSizeFromGridBag(faceAlphaC);
        protectSizeFromGridBag(edgeAlphaC);

        // Constraints for labels and controls, reused for every row
        GridBagConstraints gbcL = createLabelGBC();
        GridBagConstraints gbcC = createControlGBC();

        // Patch Face
        gbcC.gridy = 0;
        // Row 0 holds the face controls. Labels sit in column 0 anchored west, and controls get
        // weight 0 and no fill so they keep their own size instead of stretching into spare width.
        gbcL.gridy = 0;
        gbcL.anchor = GridBagConstraints.WEST;
        gbcC.weightx = 0;
        gbcC.fill = GridBagConstraints.NONE;
        gbcL.gridx = 0;
        
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchface")), gbcL);
        gbcC.gridx = 1;
        add(colorC, gbcC);
        gbcC.gridx = 2;
        add(faceAlphaC, gbcC);
        
        // Patch Edge
        gbcC.gridy = 1;
        // The same two constraint objects are reused for every row, so only gridx and gridy change
        // and the anchor, weight and fill set for row 0 carry over.
        gbcL.gridy = 1;
        gbcL.gridx = 0;
        
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchedge")), gbcL);
        gbcC.gridx = 1;
        add(lineStyleC, gbcC);
        gbcC.gridx = 2;
        add(lineWidthC, gbcC);
        gbcC.gridx = 3;
        add(edgeColorC, gbcC);
        gbcC.gridx = 4;
        add(edgeAlphaC, gbcC);

        // Patch Markers
        gbcC.gridy = 2;
        // Row 2 mirrors the edge row's column order, with style, size and two colors in columns 1
        // to 4.
        gbcL.gridy = 2;
        gbcL.gridx = 0;
        
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.patchmarkers")), gbcL);
        gbcC.gridx = 1;
        add(markerStyleC, gbcC);
        gbcC.gridx = 2;
        add(markerSizeC, gbcC);
        gbcC.gridx = 3;
        add(mfcolorC, gbcC);
        gbcC.gridx = 4;
        add(medgecolorC, gbcC); 

        // Filler, then create buttons
        add(new MJLabel(""), createBottomSpacerGBC());
        
        // The buttons go one column past the last control: gbcC.gridx is 4 after the marker row,
        // so gbcB.gridx becomes 5.
        GridBagConstraints gbcB = createButtonGBC();
        gbcB.gridx = gbcC.gridx + 1;
        add(createButtonPanel(), gbcB);
    }

}
