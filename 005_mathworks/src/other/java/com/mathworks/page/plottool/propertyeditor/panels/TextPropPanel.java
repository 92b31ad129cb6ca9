/*
 * Builds a text property panel on a GridBagLayout with two groups of label and control rows, a
 * font panel, spacers and a button panel. The left group holds line style, line width, edge color
 * and background color in rows 0 to 3, with labels in column 0 and controls starting at column 1.
 * The right group, with labels in column 5 and controls starting at column 6, holds interpreter,
 * alignment and the font label, and the font panel spans three columns and two rows. A single pair
 * of label and control constraints is mutated and reused for every add.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TextPropPanel extends PropertyPanel {

    public TextPropPanel() {
        //
        //  Create a layout manager for this panel
        //
        setLayout(new GridBagLayout());

        //
        //  Create property controls for this panel
        //
        PropertyPanel.LineStyleControl lineStyle = new PropertyPanel.LineStyleControl("LineStyle", this);
        PropertyPanel.SizeControl      lineWidth = new PropertyPanel.SizeControl("LineWidth", this);
        ColorControl                   edgeColor = new ColorControl("EdgeColor", this, ColorPicker.NONE, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        ColorControl                   backgroundColor = new ColorControl("BackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));
        ComboControl                   interpreter = new PropertyPanel.InterpreterControl("Interpreter", this); 
        
        PropertyPanel.AlignmentControl alignment = new PropertyPanel.AlignmentControl ("HorizontalAlignment", this); 
        
        // force width of controls so they don't change size
        lineStyle.setWidth(100);
        lineWidth.setWidth(100);
        
        //
        //  Protect controls from size warnings
        //
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(edgeColor);
        protectSizeFromGridBag(backgroundColor);
        protectSizeFromGridBag(interpreter);
        protectSizeFromGridBag(alignment);

        //
        //  Instantiate the grid bag constraints for the property controls
        //
        final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;
        
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // In rows 0 and 1 the controls span two columns, 1 and 2; row 2 resets the span to 1, so
        // the color controls take column 1 only.
        controlGBC.gridwidth = 2;
    
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);
        controlGBC.gridx = 1;
        add(lineStyle, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);
        controlGBC.gridx = 1;
        add(lineWidth, controlGBC);
        
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        controlGBC.gridwidth = 1;
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGBC);
        controlGBC.gridx = 1;
        add(edgeColor, controlGBC);
        
        controlGBC.gridy = 3;
        labelGBC.gridy = 3;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelGBC);
        controlGBC.gridx = 1;
        add(backgroundColor, controlGBC);
        
        
        //
        // build second column of text panel
        //
        labelGBC.insets = new Insets(0,30,0,5);
        
        // The interpreter gets its current preferred width plus 20; e.g. a preferred width of 90
        // gives 110.
        interpreter.setWidth(interpreter.getPreferredSize().width + 20);
        
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Labels in the right group use a 30-pixel left inset and the EAST anchor; because
        // GridBagLayout copies constraints on add, the left-group labels keep their earlier
        // settings.
        labelGBC.anchor = GridBagConstraints.EAST;
        // Interpreter and alignment span columns 6 and 7.
        controlGBC.gridwidth = 2;
        labelGBC.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelGBC);
        controlGBC.gridx = 6;
        add(interpreter, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 5;        
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
        controlGBC.gridx = 6;
        add(alignment, controlGBC);
        
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);
        
        //
        // build font panel
        //
        
        controlGBC.gridwidth=3;
        controlGBC.gridheight=2;
        
        final MJPanel fontPanel = createFontPanel(this);
        
        controlGBC.gridx = 6;

        add(fontPanel, controlGBC);
        

        //
        // add bottom and side spacers
        //
        GridBagConstraints c = PropertyPanel.createBottomSpacerGBC();
        
        c.gridx = 0;
        // Row 4 is the first row below both the left group (rows 0 to 3) and the font panel.
        c.gridy = 4;
        add(new MJLabel(""), c);
        
        c = PropertyPanel.createRightSpacerGBC();
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        // Column 8 is the rightmost column in use; weightx 1.0 with horizontal fill gives it the
        // spare width.
        c.gridx = 8;
        add(new MJLabel(""), c);
        
        //
        //  Add button panel in grid bag
        //
        c = PropertyPanel.createButtonGBC();
        // The button panel covers columns 7 and 8.
        c.gridx = 7;
        c.gridwidth = 2;
        add(createButtonPanel(), c);
    }

}
