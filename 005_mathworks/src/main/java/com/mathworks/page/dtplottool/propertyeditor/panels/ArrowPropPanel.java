/*
 * Builds the property panel for arrows entirely in its constructor, placing six controls as two
 * three-row columns of label and control pairs. The left pair of columns edits LineStyle,
 * LineWidth and Color, and the right pair edits HeadStyle, HeadWidth and HeadLength. Each control
 * is bound to its property name and this panel. Spacer labels below and to the right take up extra
 * space, and the button panel ends the grid on the right.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ArrowPropPanel extends PropertyPanel {

    public ArrowPropPanel() {

        setLayout(new GridBagLayout());

        final LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this);
        final SizeControl lineWidthControl = new SizeControl("LineWidth", this);
        final ColorControl lineColorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS,
                                          ColorPicker.LINE_ICON,
                                          PropertyEditorResources.getBundle().getString("ColorControl" +
                                                                        ".caption.linecolor"));        
        final ArrowheadControl headStyleControl = new ArrowheadControl("HeadStyle", this);
        final SizeControl headWidthControl = new SizeControl("HeadWidth", this);
        final SizeControl headLengthControl = new SizeControl("HeadLength", this);
        // Line style and width controls get width 70 and head controls 80; the color control keeps
        // its default width.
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

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        // No fill and zero weight keep every control at its own size. The same two constraints
        // objects are reused, and only gridx and gridy change for each pair.
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0.0;
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);
        controlGBC.gridx = 1;
        add(lineStyleControl, controlGBC);
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);
        controlGBC.gridx = 1;
        add(lineWidthControl, controlGBC);
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);
        controlGBC.gridx = 1;
        add(lineColorControl, controlGBC);

        // This left inset is set only after the left column is added, so it separates just the
        // head labels in column 2 from the line controls.
        labelGBC.insets = new Insets(0, 25, 0, 0);
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC);
        controlGBC.gridx = 3;
        add(headStyleControl,controlGBC);
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC);
        controlGBC.gridx = 3;
        add(headWidthControl,controlGBC);
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC);
        controlGBC.gridx = 3;
        add(headLengthControl,controlGBC);

        // An empty label in row 4, below the three rows, acts as the bottom spacer.
        GridBagConstraints sgbc = PropertyPanel.createBottomSpacerGBC();
        sgbc.gridx = 0;
        sgbc.gridy = 4;
        add(new MJLabel(""), sgbc);

        sgbc = PropertyPanel.createRightSpacerGBC();
        sgbc.fill = GridBagConstraints.HORIZONTAL;
        sgbc.weightx = 1.0;
        // controlGBC.gridx is still 3 from the last head control, so this spacer takes column 4
        // and, with weight 1, absorbs all extra width.
        sgbc.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), sgbc);

        GridBagConstraints bgc = PropertyPanel.createButtonGBC();
        // The buttons follow in column 5, after the right spacer.
        bgc.gridx = sgbc.gridx + 1;
        add(createButtonPanel(), bgc);
    }
}
