package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Panel for Scribe Rectangle.
 *
 */
public class ScribeRectPropPanel extends PropertyPanel
{
    /**
     * Every control on this panel is created with this name as its group name.
     */
    private final String OBJ_NAME = "ScribeRect";

    /**
     * Line style and width sit in rows 0 and 1 of columns 0 and 1. Edge and face color sit beside
     * them in columns 2 and 3. A right filler and the button panel follow.
     */
    public ScribeRectPropPanel()
    {
        setLayout(new GridBagLayout());
        
        // create the property controls that we will lay out
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        // The edge color control edits the "Color" property, and both color controls use the NONE
        // picker option.
        ColorControl edgeColorControl = new ColorControl("Color", this, ColorPicker.NONE, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), OBJ_NAME);
        ColorControl faceColorControl = new ColorControl("FaceColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), OBJ_NAME);

        // set a preferred width of 100
        lineStyleControl.setWidth(100);
        // Only the line controls get the fixed 100 width. The color controls keep their own size.
        lineWidthControl.setWidth(100);
            
        // make sure all controls can get as narrow as preferred
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(faceColorControl);
        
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
        
        // The 30-pixel left inset is set only now, so it reaches just the labels in column 2.
        labelGbc.insets = new Insets(0, 30, 0, 5);
        // The rows restart at 0 to build the second column pair beside the first.
        propertyGbc.gridy = 0;
        labelGbc.gridy = 0;
        labelGbc.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGbc);
        propertyGbc.gridx = 3;
        add(edgeColorControl, propertyGbc);
        
        propertyGbc.gridy = 1;
        labelGbc.gridy = 1;
        labelGbc.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.facecolor")), labelGbc);
        propertyGbc.gridx = 3;
        add(faceColorControl, propertyGbc);
        
        // add a label that grows vertically to push elements to top
        GridBagConstraints gbcBottomFiller = PropertyPanel.createBottomSpacerGBC();
        gbcBottomFiller.gridx = 0;
        // Rows 0 and 1 are the only used rows, so this filler sits below them and absorbs the
        // spare height.
        gbcBottomFiller.gridy = 4;
        add(new MJLabel(""), gbcBottomFiller);
        
        // add a label thats pushes line, color and fill controls to left
        GridBagConstraints gbcRightFiller = PropertyPanel.createRightSpacerGBC();
        gbcRightFiller.fill = GridBagConstraints.HORIZONTAL;
        gbcRightFiller.weightx = 1.0;
        // propertyGbc.gridx is 3 from the face color control, so the filler takes column 4 and the
        // buttons column 5.
        gbcRightFiller.gridx = propertyGbc.gridx + 1;
        add(new MJLabel(""), gbcRightFiller);
        
        // add button panel to the right of the filler
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        gbcButton.gridx = gbcRightFiller.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
