/*
 * Builds the property editor page for a patch as three labelled rows. The face row holds color and
 * alpha, the edge row holds line style, width, color and alpha, and the markers row holds style,
 * size, face color and edge color. Each control is bound to a named property and tagged with the
 * object name. The constructor creates and sizes the controls and passes most of them to
 * protectSizeFromGridBag. It then places them by updating two reused constraint objects between
 * adds, ending with a bottom spacer and the button panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class PatchPropPanel extends PropertyPanel
{
    /**
     * Object name given to every control on this page.
     */
    private final String OBJ_NAME = "Patch";
    
    public PatchPropPanel()
    {
        super();
        
        setLayout(new GridBagLayout());        

        TextControl vertices = new TextControl("Vertices",   this, OBJ_NAME);
        
        // The face color uses the SURFACE_AND_PATCH picker option, the edge color NO_OPTIONS and
        // the two marker colors MARKER, so each picker gets its own option set.
        ColorControl faceColor = new ColorControl("FaceColor",   
                                                   this,
                                                   ColorPicker.SURFACE_AND_PATCH,
                                                   ColorPicker.FILL_ICON,
                                                   PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                   OBJ_NAME);

        LineStyleControl edgeLineStyle = new LineStyleControl("LineStyle",   
                                                       this,
                                                       OBJ_NAME);

        SizeControl edgeLineWidth = new SizeControl("LineWidth",   
                                                     this,
                                                     OBJ_NAME);

        ColorControl edgeColor  = new ColorControl("EdgeColor",  this, 
                                                    ColorPicker.NO_OPTIONS,
                                                    ColorPicker.LINE_ICON,
                                                    PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"),
                                                    OBJ_NAME);

        MarkerStyleControl markerStyle  = new MarkerStyleControl(
                                                                 "Marker",   
                                                                 this,
                                                                 OBJ_NAME);

        SizeControl markerSize  = new SizeControl(
                                                  "MarkerSize",   
                                                  this,
                                                  OBJ_NAME);
        

        ColorControl markerFaceColor  = new ColorControl("MarkerFaceColor",  this, 
                                                          ColorPicker.MARKER,
                                                          ColorPicker.FILL_ICON,
                                                          PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                          OBJ_NAME);

        ColorControl markerEdgeColor  = new ColorControl("MarkerEdgeColor",  this,
                                                          ColorPicker.MARKER,
                                                          ColorPicker.LINE_ICON,
                                                          PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                          OBJ_NAME);

        // Separate controls for "FaceAlpha" and "EdgeAlpha", each set to width 100 below.
        AlphaControl faceAlpha  = new AlphaControl("FaceAlpha",  this,  OBJ_NAME);
        AlphaControl edgeAlpha  = new AlphaControl("EdgeAlpha",  this,  OBJ_NAME);
        
        // Style controls get 100 and size controls 70, the same widths as on the line page.
        vertices.setWidth(100);
        edgeLineStyle.setWidth(100);
        edgeLineWidth.setWidth(70);


        markerStyle.setWidth(100);
        markerSize.setWidth(70);
        
        faceAlpha.setWidth(100);
        edgeAlpha.setWidth(100);

        protectSizeFromGridBag(edgeLineStyle);
        protectSizeFromGridBag(edgeLineWidth);
        protectSizeFromGridBag(edgeColor);
        
        protectSizeFromGridBag(markerStyle);
        protectSizeFromGridBag(markerSize);
        protectSizeFromGridBag(markerFaceColor);
        protectSizeFromGridBag(markerEdgeColor);
        
        protectSizeFromGridBag(faceAlpha);
        protectSizeFromGridBag(edgeAlpha);
  
        GridBagConstraints glc = PropertyPanel.createLabelGBC();
        GridBagConstraints gcc = PropertyPanel.createControlGBC();

        // The first row contains the face color
        // The default is to fill a control to the right, this changes the Label and location to act as the
        //  a leftmost control in the panel.
        gcc.gridy = 0;
        glc.gridy = 0;
        // Unlike the line page, labels here are left-anchored in column 0.
        glc.anchor = GridBagConstraints.WEST; 
        // No fill and zero weight keep each control at its own width. These settings stay in force
        // for all three rows because gcc is reused.
        gcc.weightx = 0.0;
        gcc.fill    = GridBagConstraints.NONE;
        glc.gridx = 0;
        add (new MJLabel(PropertyEditorResources.getBundle().getString("label.patchface")), glc);

        gcc.gridx = 1;
        add (faceColor,  gcc);

        // faceAlpha shares column 2 with the edge width and marker size controls below it, while
        // edgeAlpha sits in column 4 above the marker edge color.
        gcc.gridx = 2;
        add (faceAlpha,  gcc);

        // The second row contains model line style controls.
        gcc.gridy = 1;
        glc.gridy = 1;
        glc.gridx = 0;
        add (new MJLabel(PropertyEditorResources.getBundle().getString("label.patchedge")), glc);

        // Only gridx changes within a row because gridy was already set. GridBagLayout keeps its
        // own copy of each constraint set, so reusing gcc leaves earlier controls in place.
        gcc.gridx = 1;
        add (edgeLineStyle,  gcc);
        
        gcc.gridx = 2;
        add (edgeLineWidth,  gcc);
        
        gcc.gridx = 3;
        add (edgeColor,  gcc);

        gcc.gridx = 4;
        add (edgeAlpha,  gcc);
        
        // The third row contains marker style controls.
        gcc.gridy = 2;
        glc.gridy = 2;
        
        glc.gridx = 0;        
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.patchmarkers")), glc);

        gcc.gridx = 1;
        add (markerStyle,  gcc);

        gcc.gridx = 2;
        add (markerSize,  gcc);

        gcc.gridx = 3;
        add (markerFaceColor,  gcc);

        gcc.gridx = 4;
        add (markerEdgeColor,  gcc);
        
        // The spacer has its own constraints from createBottomSpacerGBC rather than glc or gcc.
        add (new MJLabel(""), PropertyPanel.createBottomSpacerGBC ());
        
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        // gcc.gridx is still 4 from the marker edge color, so the buttons go in column 5, right of
        // the widest rows.
        gbcButton.gridx = gcc.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
