/*
 * Builds the property editor for arrows entirely in its constructor, using a grid of two
 * label/control column pairs. Line style, width and color sit in columns 0–1 and head style, width
 * and length in columns 2–3, each group on rows 0–2. Empty labels then act as spacers that take up
 * leftover height and width. A button panel is placed in the column just after the horizontal
 * spacer. Every control is given its property name and this panel.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ArrowPropPanel extends PropertyPanel {
    public ArrowPropPanel() {   
        
        // A GridBagLayout is required because every later add passes GridBagConstraints.
        setLayout(new GridBagLayout());
        //construct all the tools
        
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this);        
        ColorControl lineColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS,
            ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));
        
        ArrowheadControl headStyleControl = new ArrowheadControl("HeadStyle", this);        
        SizeControl headWidthControl = new SizeControl("HeadWidth", this);        
        SizeControl headLengthControl = new SizeControl("HeadLength", this);
               
        //fix the sizes for this group
        lineStyleControl.setWidth(70);
        lineWidthControl.setWidth(70);
        headStyleControl.setWidth(80);
        headWidthControl.setWidth(80);
        headLengthControl.setWidth(80);
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);                
        protectSizeFromGridBag(lineColorControl);
        protectSizeFromGridBag(headStyleControl);
        protectSizeFromGridBag(headWidthControl);
        protectSizeFromGridBag(headLengthControl);
        
        GridBagConstraints labelConstraint =  createLabelGBC();
        GridBagConstraints controlConstraint =  createControlGBC();
        
        // Fill NONE and weightx 0 keep the controls at their preferred size; the spare width goes
        // to the right spacer instead.
        controlConstraint.fill = GridBagConstraints.NONE;
        controlConstraint.weightx = 0;
        
        //create line style controls
        controlConstraint.gridy = 0; labelConstraint.gridy = 0;
        labelConstraint.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelConstraint);
        controlConstraint.gridx = 1;
        add(lineStyleControl, controlConstraint);
        
        controlConstraint.gridy = 1; labelConstraint.gridy = 1;
        labelConstraint.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelConstraint);
        controlConstraint.gridx = 1;
        add(lineWidthControl, controlConstraint);        
                   
        controlConstraint.gridy = 2; labelConstraint.gridy = 2;
        labelConstraint.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelConstraint);
        controlConstraint.gridx = 1;
        add(lineColorControl,controlConstraint);    
        
        // The 25-pixel left inset is set only after the left group's labels are added, so it
        // applies only to the head labels and separates the two groups.
        labelConstraint.insets = new Insets(0,25,0,0);
        // The row index goes back to 0 so the head controls line up row by row with the line
        // controls.
        controlConstraint.gridy = 0; labelConstraint.gridy = 0;
        labelConstraint.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelConstraint);
        controlConstraint.gridx = 3;
        add(headStyleControl, controlConstraint);
        
        controlConstraint.gridy = 1; labelConstraint.gridy = 1;
        labelConstraint.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelConstraint);
        controlConstraint.gridx = 3;
        add(headWidthControl, controlConstraint);
        
        controlConstraint.gridy = 2; labelConstraint.gridy = 2;
        labelConstraint.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelConstraint);
        controlConstraint.gridx = 3;
        add(headLengthControl, controlConstraint);
               
        GridBagConstraints glueConstraint = createBottomSpacerGBC();
        glueConstraint.gridx = 0;
        // The spacer is placed at row 4, leaving row 3 empty, and takes up the leftover vertical
        // space so the rows stay at the top.
        glueConstraint.gridy = 4;
        add(new MJLabel(""), glueConstraint);
        
        glueConstraint = createRightSpacerGBC();
        glueConstraint.fill = GridBagConstraints.HORIZONTAL;
        glueConstraint.weightx = 1;
        // At this point controlConstraint.gridx is still 3, so the spacer lands in column 4. Its
        // weightx of 1 makes it absorb all extra width.
        glueConstraint.gridx = controlConstraint.gridx+1;
        add(new MJLabel(""), glueConstraint);
        
        GridBagConstraints buttonConstraint = createButtonGBC();
        // This puts the button panel in column 5, to the right of the stretching spacer, so extra
        // width pushes it to the right edge.
        buttonConstraint.gridx = glueConstraint.gridx+1;
        add(createButtonPanel(), buttonConstraint);
    }
    
}
