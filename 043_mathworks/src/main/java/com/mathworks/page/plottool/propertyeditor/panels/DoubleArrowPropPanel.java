/*
 * Builds the Property Editor panel for double arrows. Each control is bound to one DoubleArrow
 * property and placed directly on this panel's grid. Line style, width and color fill columns 0
 * and 1. The two arrowheads share label column 2 across the same three rows, with head 1 controls
 * in column 3 and head 2 controls in column 4. Spacer labels and the shared button panel finish
 * the grid.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * The <code>PropertyPanel</code> used for DoubleArrow objects in the Property Editor.
 */
public class DoubleArrowPropPanel extends PropertyPanel {

    /**
     * This object name is handed to every control together with its property name.
     */
    private final String OBJ_NAME = "DoubleArrow"; //NON-NLS

    public DoubleArrowPropPanel() {
        super();

        setLayout(new GridBagLayout());

        LineStyleControl lineStyle = new LineStyleControl("LineStyle", this, OBJ_NAME); //NON-NLS
        SizeControl lineWidth = new SizeControl("LineWidth", this, OBJ_NAME); //NON-NLS

        // The line color control uses no extra color-picker options, unlike the surface-and-patch
        // set in the bar panel.
        ColorControl lineColor = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, //NON-NLS
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), //NON-NLS
                OBJ_NAME);

        // Each head has its own style, width and length properties, numbered 1 and 2, and each
        // head gets its own controls.
        ArrowheadControl headStyle1 = new ArrowheadControl("Head1Style", //NON-NLS
                this,
                OBJ_NAME);
        SizeControl headWidth1 = new SizeControl("Head1Width", this, OBJ_NAME); //NON-NLS
        SizeControl headLength1 = new SizeControl("Head1Length", this, OBJ_NAME); //NON-NLS
        ArrowheadControl headStyle2 = new ArrowheadControl("Head2Style", //NON-NLS
                this,
                OBJ_NAME);
        SizeControl headWidth2 = new SizeControl("Head2Width", this, OBJ_NAME); //NON-NLS
        SizeControl headLength2 = new SizeControl("Head2Length", this, OBJ_NAME); //NON-NLS

        // Protect controls
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineWidth);
        protectSizeFromGridBag(lineColor);
        protectSizeFromGridBag(headStyle1);
        protectSizeFromGridBag(headWidth1);
        protectSizeFromGridBag(headLength1);
        protectSizeFromGridBag(headStyle2);
        protectSizeFromGridBag(headWidth2);
        protectSizeFromGridBag(headLength2);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        // No fill and zero weight keep every control at its own size.
        controlGBC.fill = GridBagConstraints.NONE;
        controlGBC.weightx = 0;

        controlGBC.gridy = 0;
        labelGBC.gridy = 0;

        // Line Style
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC); //NON-NLS
        controlGBC.gridx = 1;
        add(lineStyle, controlGBC);

        //  Line Width.
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC); //NON-NLS
        controlGBC.gridx = 1;
        add(lineWidth, controlGBC);

        //  Line Color
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC); //NON-NLS
        controlGBC.gridx = 1;
        add(lineColor, controlGBC);

        // Head Style
        labelGBC.insets = new Insets(0, 25, 0, 0);
        // Rows restart at 0, so the head style, width and length rows line up with the line style,
        // width and color rows.
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC); //NON-NLS
        controlGBC.gridx = 3;
        add(headStyle1, controlGBC);
        controlGBC.gridx = 4;
        add(headStyle2, controlGBC);

        // Head Width
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC); //NON-NLS
        controlGBC.gridx = 3;
        add(headWidth1, controlGBC);
        controlGBC.gridx = 4;
        add(headWidth2, controlGBC);

        // Head Length 
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC); //NON-NLS
        controlGBC.gridx = 3;
        add(headLength1, controlGBC);
        controlGBC.gridx = 4;
        add(headLength2, controlGBC);

        GridBagConstraints gbcSpacer = PropertyPanel.createBottomSpacerGBC();
        gbcSpacer.gridx = 0;
        // The bottom spacer goes in row 4, below the last control row, which is row 2.
        gbcSpacer.gridy = 4;
        add(new MJLabel(""), gbcSpacer);

        gbcSpacer = PropertyPanel.createRightSpacerGBC();
        gbcSpacer.fill = GridBagConstraints.HORIZONTAL;
        gbcSpacer.weightx = 1;
        // At this point controlGBC.gridx is 4, so the right spacer takes column 5 and, with weight
        // 1, absorbs spare width. The buttons then go to column 6 at the far right.
        gbcSpacer.gridx = controlGBC.gridx + 1;
        add(new MJLabel(""), gbcSpacer);

        GridBagConstraints gbcButtons = PropertyPanel.createButtonGBC();
        gbcButtons.gridx = gbcSpacer.gridx + 1;
        add(createButtonPanel(), gbcButtons);
    }
}
