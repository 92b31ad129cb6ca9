/*
 * Builds the property editor page for a line as two labelled rows. The first row holds line style,
 * width and color, and the second holds marker style, size, face color and edge color. Every
 * control is bound to a named property and tagged with the object name. The constructor fixes
 * widths and passes each control to protectSizeFromGridBag. It then places them through two
 * constraint objects updated between adds, finishing with a spacer and the button panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class LinePropPanel extends PropertyPanel
{
    /**
     * Object name shared by all seven controls.
     */
    private final String OBJ_NAME = "Line";
    
    public LinePropPanel()
    {
        super();
        
        setLayout(new GridBagLayout());        

        LineStyleControl lineStyle  = new LineStyleControl(
                                                           "LineStyle",   
                                                           this,
                                                           OBJ_NAME);
       
        SizeControl lineWidth  = new SizeControl(
                                                 "LineWidth",   
                                                 this,
                                                 OBJ_NAME);
      

        ColorControl lineColor  = new ColorControl("Color",  this, 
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
        

        // Both marker color controls pass the MARKER option to the picker, while the line color
        // passes NO_OPTIONS.
        final ColorControl markerFaceColor  = new ColorControl("MarkerFaceColor",  this, 
                                                                ColorPicker.MARKER,
                                                                ColorPicker.FILL_ICON,
                                                                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"),
                                                                OBJ_NAME);

        final ColorControl markerEdgeColor  = new ColorControl("MarkerEdgeColor",  this,
                                                                ColorPicker.MARKER,
                                                                ColorPicker.LINE_ICON,
                                                                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                                                OBJ_NAME);


        // Style controls get 100 and size controls 70 in both rows, so columns 1 and 2 hold
        // controls of matching width on the line and marker rows.
        lineStyle.setWidth(100);
        lineWidth.setWidth(70);
        
        markerStyle.setWidth(100);
        markerSize.setWidth(70);

        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(lineColor);
        protectSizeFromGridBag(markerStyle);
        protectSizeFromGridBag(markerSize);
        protectSizeFromGridBag(markerFaceColor);
        protectSizeFromGridBag(markerEdgeColor);

        GridBagConstraints glc = PropertyPanel.createLabelGBC();
        GridBagConstraints gcc = PropertyPanel.createControlGBC();

        // The first row contains model line style controls.
        gcc.gridy = 0;
        glc.gridy = 0;
        // Right-anchors the row labels in column 0 against their first control.
        glc.anchor = GridBagConstraints.EAST; 
        // With no fill and zero weight, the controls keep their set widths instead of stretching.
        gcc.weightx = 0.0;
        gcc.fill    = GridBagConstraints.NONE;
        glc.gridx = 0;
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.line")), glc);

        gcc.gridx = 1;
        add (lineStyle,  gcc);
        
        // gridy stays 0, so only the column changes. GridBagLayout copies the constraints on add,
        // so reusing gcc does not move the controls already placed.
        gcc.gridx = 2;
        add (lineWidth,  gcc);

        gcc.gridx = 3;
        add (lineColor,  gcc);

        
        // The second row contains marker style controls.
        gcc.gridy = 1;
        glc.gridy = 1;
        
        glc.gridx = 0;        
        add(new MJLabel (PropertyEditorResources.getBundle().getString("label.marker")), glc);

        gcc.gridx = 1;
        add (markerStyle,  gcc);

        gcc.gridx = 2;
        add (markerSize,  gcc);

        gcc.gridx = 3;
        add (markerFaceColor,  gcc);

        // Only the marker row uses column 4, because the line row has three controls.
        gcc.gridx = 4;
        add (markerEdgeColor,  gcc);

        this.add (new MJLabel(""), PropertyPanel.createBottomSpacerGBC ());

        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        // gcc.gridx is still 4 after the marker edge color, so the button panel lands in column 5,
        // past every control.
        gbcButton.gridx = gcc.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
