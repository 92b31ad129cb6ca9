/*
 * Lays out every arrow property control in the constructor. Line style, width and color fill rows
 * 0 to 2 of columns 0 and 1. Head style, width and length fill the same rows of columns 2 and 3,
 * set apart by a 25-pixel left inset on their labels. A bottom spacer sits below the rows, a right
 * spacer follows the last control column, and the button panel comes after that. Each control is
 * bound to a property name and to the object name "Arrow".
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class ArrowPropPanel
    extends PropertyPanel {

    /**
     * Passed to every control as the name of the object its property belongs to.
     */
    private final String OBJ_NAME = "Arrow";

    public ArrowPropPanel() {
        super();

        // create main panel layout
        setLayout(new GridBagLayout());

        // create controls
        LineStyleControl lineStyleCtrl          = new LineStyleControl("LineStyle", this, OBJ_NAME);
        SizeControl lineWidthCtrl               = new SizeControl("LineWidth", this, OBJ_NAME);
        ColorControl lineColorCtrl              = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), OBJ_NAME);
        ArrowheadControl headStyleCtrl          = new ArrowheadControl("HeadStyle", this, OBJ_NAME);
        SizeControl headWidthCtrl               = new SizeControl("HeadWidth", this, OBJ_NAME);
        SizeControl headLengthCtrl              = new SizeControl("HeadLength", this, OBJ_NAME);

        // override default GridBagLayout size protection
        protectSizeFromGridBag(lineStyleCtrl);
        protectSizeFromGridBag(lineWidthCtrl);
        protectSizeFromGridBag(lineColorCtrl);
        protectSizeFromGridBag(headStyleCtrl);
        protectSizeFromGridBag(headWidthCtrl);
        protectSizeFromGridBag(headLengthCtrl);

        // layout controls
        GridBagConstraints gbc_Label = PropertyPanel.createLabelGBC();
        GridBagConstraints gbc_Control = PropertyPanel.createControlGBC();
        gbc_Control.fill = GridBagConstraints.NONE;
        // Zero weight and no fill keep each control at its own width. The constraints are copied
        // on each add, so later changes to them do not affect components already placed.
        gbc_Control.weightx = 0;

        gbc_Control.gridy = 0;
        gbc_Label.gridy = 0;

        // Line panel
        gbc_Label.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), gbc_Label);
        gbc_Control.gridx = 1;
        add(lineStyleCtrl, gbc_Control);

        gbc_Control.gridy = 1;
        gbc_Label.gridy = 1;

        gbc_Label.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), gbc_Label);
        gbc_Control.gridx = 1;
        add(lineWidthCtrl, gbc_Control);

        gbc_Control.gridy = 2;
        gbc_Label.gridy = 2;

        gbc_Label.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), gbc_Label);
        gbc_Control.gridx = 1;
        add(lineColorCtrl, gbc_Control);

        // Arrowhead panel
        gbc_Label.insets = new Insets(0,25,0,0);
        // Rows restart at 0 so each head control sits beside the matching line control.
        gbc_Control.gridy = 0;
        gbc_Label.gridy = 0;

        gbc_Label.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), gbc_Label);
        gbc_Control.gridx = 3;
        add(headStyleCtrl, gbc_Control);

        gbc_Control.gridy = 1;
        gbc_Label.gridy = 1;

        gbc_Label.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), gbc_Label);
        gbc_Control.gridx = 3;
        add(headWidthCtrl, gbc_Control);

        gbc_Control.gridy = 2;
        gbc_Label.gridy = 2;

        gbc_Label.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), gbc_Label);
        gbc_Control.gridx = 3;
        add(headLengthCtrl, gbc_Control);

        // Bottom spacer.
        GridBagConstraints gbc_Spacer = PropertyPanel.createBottomSpacerGBC();
        gbc_Spacer.gridx = 0;
        // Row 4 lies below the last control row, which is row 2.
        gbc_Spacer.gridy = 4;
        add(new MJLabel(""), gbc_Spacer);

        // Right spacer.
        gbc_Spacer = PropertyPanel.createRightSpacerGBC();
        gbc_Spacer.fill = GridBagConstraints.HORIZONTAL;
        gbc_Spacer.weightx = 1;
        // gbc_Control.gridx is 3 here, so the spacer takes column 4, and its weight of 1 lets that
        // column take up extra width.
        gbc_Spacer.gridx = gbc_Control.gridx + 1;
        add(new MJLabel(""), gbc_Spacer);

        // Buttons.
        GridBagConstraints gbc_Button = PropertyPanel.createButtonGBC();
        // Column 5, just right of the spacer.
        gbc_Button.gridx = gbc_Spacer.gridx + 1;
        JPanel buttonPanel = createButtonPanel();
        add(buttonPanel, gbc_Button);
    }
}
