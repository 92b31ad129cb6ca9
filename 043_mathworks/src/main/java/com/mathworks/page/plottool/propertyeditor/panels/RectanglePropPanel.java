package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.CurvatureControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Panel for Rectangle.
 *
 */
public class RectanglePropPanel extends PropertyPanel
{
    /**
     * Every control on this panel is created with this name as its group name.
     */
    private final String OBJ_NAME = "Rectangle";

    /**
     * Lays out two label/control column pairs. Line style, line width and curvature fill rows 0 to
     * 2 in columns 0 and 1. Edge and face color fill rows 0 and 1 in columns 2 and 3. Spacers and
     * the button panel go to the right and below.
     */
    public RectanglePropPanel()
    {
        setLayout(new GridBagLayout());
    
        // create the property controls that we will lay out
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        CurvatureControl curvatureControl = new CurvatureControl("Curvature", this, OBJ_NAME);
        ColorControl edgeColorControl = new ColorControl("EdgeColor", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), OBJ_NAME);
        ColorControl faceColorControl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), OBJ_NAME);

        // set a preferred width of 120
        lineStyleControl.setWidth(120);
        lineWidthControl.setWidth(120);
        // Only the three non-color controls get the fixed 120 width. The color controls keep their
        // own size.
        curvatureControl.setWidth(120);
        
        // make sure all controls can get as narrow as preferred
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(curvatureControl);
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

        propertyGbc.gridy = 2;
        labelGbc.gridy = 2;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.curvature")), labelGbc);
        propertyGbc.gridx = 1;
        add(curvatureControl, propertyGbc);

        // The 30-pixel left inset separates the second label column from the first. It is set here
        // so it reaches only the labels in column 2.
        labelGbc.insets = new Insets(0, 30, 0, 5);
        // The rows restart at 0 so the color controls sit beside the line controls.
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
        // Row 4 is below every used row (0 to 2), so this filler takes the spare vertical space.
        gbcBottomFiller.gridy = 4;
        add(new MJLabel(""), gbcBottomFiller);
    
        // add a label thats pushes line, color and fill controls to left
        GridBagConstraints gbcRightFiller = PropertyPanel.createRightSpacerGBC();
        gbcRightFiller.fill = GridBagConstraints.HORIZONTAL;
        // Only this filler has horizontal weight, so it alone absorbs extra width.
        gbcRightFiller.weightx = 1.0;
        // propertyGbc.gridx is still 3 from the face color control, so the filler lands in column
        // 4 and the buttons in column 5. Changing the add order moves both.
        gbcRightFiller.gridx = propertyGbc.gridx + 1;
        add(new MJLabel(""), gbcRightFiller);
    
        // add button panel to the right of the filler
        GridBagConstraints gbcButton = PropertyPanel.createButtonGBC();
        gbcButton.gridx = gbcRightFiller.gridx + 1;
        add(createButtonPanel(), gbcButton);
    }
}
