/*
 * Builds a property panel for a two-headed arrow, placing its controls directly on itself with a
 * grid bag. Columns 0 and 1 hold labels and controls for line style, width and color in rows 0 to
 * 2. Columns 2 to 4 hold head style, width and length labels, with the first head's control in
 * column 3 and the second head's in column 4. A bottom spacer, a stretching right spacer and the
 * button panel finish the layout.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class DoubleArrowPropPanel extends PropertyPanel {

    public DoubleArrowPropPanel() {
        // This panel lays out its controls contained directly inside,
        // because it has more unique controls.
        setLayout(new GridBagLayout());

        // Create
        LineStyleControl sc = new LineStyleControl("LineStyle", this);
        SizeControl swc = new SizeControl("LineWidth", this);
        ColorControl scolor = new ColorControl("Color", this,
                            ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON,
                            PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));
        ArrowheadControl ahsc = new ArrowheadControl("Head1Style", this);
        SizeControl ahwc = new SizeControl("Head1Width", this);
        SizeControl ahlc = new SizeControl("Head1Length", this);
        ArrowheadControl ta = new ArrowheadControl("Head2Style", this);
        SizeControl tw = new SizeControl("Head2Width", this);
        SizeControl tl = new SizeControl("Head2Length", this);

        // Define sizes inflexibly
        sc.setWidth(70);  swc.setWidth(70);
        ahsc.setWidth(80);  ahwc.setWidth(80);
        ahlc.setWidth(80);  ta.setWidth(80);
        tw.setWidth(80);  tl.setWidth(80);
        protectSizeFromGridBag(sc);    protectSizeFromGridBag(swc);
        protectSizeFromGridBag(scolor);
        protectSizeFromGridBag(ahsc);  protectSizeFromGridBag(ahwc);
        protectSizeFromGridBag(ahlc);  protectSizeFromGridBag(ta);
        protectSizeFromGridBag(tw);  protectSizeFromGridBag(tl);

        // Get bag constraints
        GridBagConstraints labelGBC   = PropertyPanel.createLabelGBC();
        GridBagConstraints compGBC    = PropertyPanel.createControlGBC();
        // No fill and zero weight keep every control at its set width inside its cell.
        compGBC.fill     = GridBagConstraints.NONE;
        compGBC.weightx  = 0.0;

        // The style, width and color labels and controls
        compGBC.gridy = 0;  labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")),labelGBC);
        compGBC.gridx = 1;
        add(sc,compGBC);
        compGBC.gridy = 1;  labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")),labelGBC);
        compGBC.gridx = 1;
        add(swc,compGBC);
        compGBC.gridy = 2;  labelGBC.gridy = 2;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")),labelGBC);
        compGBC.gridx = 1;
        add(scolor,compGBC);

        // The head style label and controls
        labelGBC.insets = new Insets(0, 25, 0, 0);
        compGBC.gridy = 0;  labelGBC.gridy = 0;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")),labelGBC);
        // On every head row, Head1 controls go in column 3 and Head2 controls in column 4.
        compGBC.gridx = 3;
        add(ahsc,compGBC);
        compGBC.gridx = 4;
        add(ta,compGBC);

        // The head width label and controls
        compGBC.gridy = 1;  labelGBC.gridy = 1;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")),labelGBC);
        compGBC.gridx = 3;
        add(ahwc,compGBC);
        compGBC.gridx = 4;
        add(tw,compGBC);

        // The head length label and controls
        compGBC.gridy = 2;  labelGBC.gridy = 2;
        labelGBC.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")),labelGBC);
        compGBC.gridx = 3;
        add(ahlc,compGBC);
        compGBC.gridx = 4;
        add(tl,compGBC);

        // Now add the spacers and the button panel
        GridBagConstraints bgc = PropertyPanel.createBottomSpacerGBC();
        // Row 3 is left empty, and the bottom spacer sits in row 4 below all control rows.
        bgc.gridx = 0; bgc.gridy = 4;
        add(new MJLabel(""), bgc);

        GridBagConstraints rgc = PropertyPanel.createRightSpacerGBC();
        rgc.fill = GridBagConstraints.HORIZONTAL;
        rgc.weightx = 1.0;
        // The right spacer's column comes from compGBC's last gridx, 4, so the spacer lands in
        // column 5 and the button panel in column 6; changing the last control add shifts both.
        // Its weight of 1.0 gives spare horizontal width to this column.
        rgc.gridx = compGBC.gridx + 1;
        add(new MJLabel(""), rgc);

        GridBagConstraints buttonGBC = PropertyPanel.createButtonGBC();
        buttonGBC.gridx              = rgc.gridx + 1;
        add(createButtonPanel(), buttonGBC);

    }
}
