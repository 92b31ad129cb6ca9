package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Panel for Scribe Line.
 *
 */
public class ScribeLinePropPanel extends PropertyPanel
{
    private final String OBJ_NAME = "ScribeLine";
    
    /**
     * Stacks line style, line width and line color in one label/control column, rows 0 to 2. The
     * filler and buttons follow.
     */
    public ScribeLinePropPanel()
    {
        setLayout(new GridBagLayout());
        
        // create the property controls that we will lay out
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        // Unlike the other scribe panels, the color control uses NO_OPTIONS and the linecolor
        // caption.
        ColorControl lineColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), OBJ_NAME);

        // make sure all controls can get as narrow as preferred
        protectSizeFromGridBag(lineStyleControl);
        // No widths are set on this panel, so each control keeps its own preferred width.
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(lineColorControl);
        
        // get the defaults for gridbag constraints, and reset to ignore horizontal fill
        GridBagConstraints labelGbc = PropertyPanel.createLabelGBC();
        GridBagConstraints propertyGbc = PropertyPanel.createControlGBC();
        propertyGbc.fill = GridBagConstraints.NONE;
        propertyGbc.weightx = 0.0;
        
        // go through all the controls and add them to the panel with appropriate labels
        propertyGbc.gridy = 0;
        labelGbc.gridy = 0;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGbc);
        propertyGbc.gridx = 1;
        add(lineStyleControl, propertyGbc);
        
        propertyGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGbc);
        propertyGbc.gridx = 1;
        add(lineWidthControl, propertyGbc);
        
        propertyGbc.gridy = 2;
        labelGbc.gridy = 2;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGbc);
        propertyGbc.gridx = 1;
        add(lineColorControl, propertyGbc);
        
        // add a label that grows vertically to push elements to top
        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());

        // add a vertically growing label below the controls
        GridBagConstraints gbcBottomFiller = PropertyPanel.createBottomSpacerGBC();
        gbcBottomFiller.gridx = 0;
        // Row 3 is directly below the color row, so this filler takes the spare vertical space.
        gbcBottomFiller.gridy = 3;
        add(new MJLabel(""), gbcBottomFiller);
        
        // add a label thats pushes line and color controls to left
        GridBagConstraints gbcRightFiller = PropertyPanel.createRightSpacerGBC();
        gbcRightFiller.fill = GridBagConstraints.HORIZONTAL;
        gbcRightFiller.weightx = 1.0;
        // propertyGbc.gridx is 1 here because all the controls share one column. That puts the
        // filler in column 2 and the buttons in column 3.
        gbcRightFiller.gridx = propertyGbc.gridx + 1;
        add(new MJLabel(""), gbcRightFiller);
        
        // add button panel to the right of the filler
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        gbcButton.gridx = gbcRightFiller.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
