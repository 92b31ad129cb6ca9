/*
 * Builds the property panel for a legend with GridBagLayout. It holds a location control, an
 * orientation combo, edge and background color buttons, and a font panel built by createFontPanel.
 * The location control sits in column 1 and spans four rows. The labels for the other sections go
 * in column 2, and their controls start in column 3, so a stack of rows sits to the right of the
 * location block. Two constraint objects are reused for every section, so each section resets the
 * fields it changes before adding.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.LegendPositionControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

// Legend Property panel

public class LegendPropPanel extends PropertyPanel {

    public LegendPropPanel() {
        super();
        setLayout(new GridBagLayout());

        // The orientation entries map localized horizontal text to 0 and vertical text to 1.
        ComboControl orientControl = new ComboControl("Orientation", this,
                                                      new EnumPair[] {new EnumPair(PropertyEditorResources.getBundle().getString("value.horizontal"), 0),
                                                                      new EnumPair(PropertyEditorResources.getBundle().getString("value.vertical"), 1)});

        ColorControl tColorControl = new ColorControl("TextColor", this, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"));

        ColorControl eColorControl = new ColorControl("EdgeColor", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        ColorControl bkgrndColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));

        LegendPositionControl posControl = new LegendPositionControl("Location", this);

        protectSizeFromGridBag(tColorControl);
        protectSizeFromGridBag(eColorControl);
        protectSizeFromGridBag(bkgrndColorControl);
        protectSizeFromGridBag(posControl);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();

        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0.0;

        // Top-left anchors keep labels and controls at the top of their cells, which matters
        // beside the four-row location control.
        labelGBC.anchor = GridBagConstraints.NORTHWEST;
        controlGBC.anchor = GridBagConstraints.NORTHWEST;

        // A top inset of 4 and a right inset of 5 apply to every label, since labelGBC.insets is
        // never reassigned.
        labelGBC.insets = new Insets(4, 0, 0, 5);

        // Position
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;
        // Rows 0 through 3 match the orientation, colors and font rows on the right; the font
        // panel itself covers rows 2 and 3.
        controlGBC.gridheight = 4; // Spans the rows beside it
        // The wider right inset LG_HORIZ_SPACE separates the location block from the labels in
        // column 2.
        controlGBC.insets = new Insets(VERT_SPACE, HORIZ_SPACE, 0, LG_HORIZ_SPACE);
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.location")), labelGBC);
        controlGBC.gridx = 1;
        add(posControl, controlGBC);

        // Orientation
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // The combo spans columns 3 through 5, the same span the font panel uses below.
        controlGBC.gridwidth = 3;
        controlGBC.gridheight = 1; // because Position used it
        controlGBC.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        // Right-aligns this label against its control. The anchor stays set for the Colors and
        // Font labels too.
        labelGBC.anchor = GridBagConstraints.NORTHEAST;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.orientation")), labelGBC);
        controlGBC.gridx = 3;
        add(orientControl, controlGBC);

        // Colors
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        // Width goes back to one column, so edge color lands in column 3 and background color in
        // column 4; gridheight is already 1 from the orientation row.
        controlGBC.gridwidth = 1;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), labelGBC);
        // LG_VERT_SPACE adds a larger gap below the color buttons, before the font row.
        controlGBC.insets = new Insets(VERT_SPACE, HORIZ_SPACE, LG_VERT_SPACE, HORIZ_SPACE);
        controlGBC.gridx = 3;
        add(eColorControl, controlGBC);
        controlGBC.gridx = 4;
        add(bkgrndColorControl, controlGBC);

        // Font
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);
        controlGBC.gridwidth = 3;
        // The font panel covers columns 3 to 5 and rows 2 to 3, with no top or bottom inset.
        controlGBC.gridheight = 2;
        controlGBC.insets = new Insets(0, HORIZ_SPACE, 0, HORIZ_SPACE);
        controlGBC.gridx = 3;
        add(createFontPanel(this, "TextColor"), controlGBC);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints buttongbc = PropertyPanel.createButtonGBC();
        // controlGBC.gridx is still 3 from the font row, so the button panel goes in column 4.
        buttongbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), buttongbc);
    }

}
