/*
 * Supplies the bar-plot variant of the series property panel. It answers the base class's hooks
 * with the BAR plot signature, the type string "Bar" and true for the plot-type control. It fills
 * the appearance area with bar controls, each bound by name to one graphics property (FaceColor,
 * EdgeColor, BarWidth, BarLayout, BaseValue, ShowBaseLine) with this panel as owner. The controls
 * go into the caller's panel on a three-row grid bag: a label column plus up to three control
 * columns.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

/**
 * Property panel for bar series
 */
public class BarSeriesPropPanel extends AbstractSeriesPropPanel {

    /**
     * @see AbstractSeriesPropPanel#getPlotSignature
     */
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.BAR);
    }

    /**
     * @see AbstractSeriesPropPanel#getPlotType
     */
    protected String getPlotType() {
        return "Bar";
    }

    /**
      * @see AbstractSeriesPropPanel#usesPlotTypeControl
      */
    protected boolean usesPlotTypeControl() {
        return true;
    }

    /**
     * Create and lay out the bar-specific controls.
     * @param panel the panel the controls are laid out in
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel) {
        // Create
        ColorControl cdata = new ColorControl("FaceColor",
                                              this,
                                              ColorPicker.SURFACE_AND_PATCH,
                                              ColorPicker.FILL_ICON,
                                              PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));
        ColorControl edata = new ColorControl("EdgeColor",
                                              this,
                                              ColorPicker.SURFACE_AND_PATCH,
                                              ColorPicker.LINE_ICON,
                                              PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
        // The five presets span 0.2 to 1.0, and each display string matches its numeric value.
        // Because the combo is made editable below, values outside this list can also be typed.
        ComboControl width = new ComboControl("BarWidth", this,
            new EnumPair[] {
                new EnumPair("0.2", 0.2),
                new EnumPair("0.4", 0.4),
                new EnumPair("0.6", 0.6),
                new EnumPair("0.8", 0.8),
                new EnumPair("1.0", 1.0)
            }
        );
        width.setCanBeEmpty(false);
        width.setCanBeNegative(false);
        width.setEditable(true);

        // Layout choices show localized text but carry the numbers 0 for stacked and 1 for grouped
        // as their values.
        ComboControl layout = new ComboControl("BarLayout", this,
            new EnumPair[] {
                new EnumPair(PropertyEditorResources.getBundle().getString("value.stacked"), 0),
                new EnumPair(PropertyEditorResources.getBundle().getString("value.grouped"), 1)
            }
        );

        TextControl base = new TextControl("BaseValue", this);
        BooleanControl showBL = new BooleanControl("ShowBaseLine", this, PropertyEditorResources.getBundle().getString("label.show"));
        // ShowBaseLine maps its checked and unchecked states to Boolean objects, unlike the
        // Integer 1/0 mapping used for NumberTitle in FigurePropPanel.
        showBL.setTrueValue(new Boolean(true));
        showBL.setFalseValue(new Boolean(false));

        // Set widths
        base.setWidth(50);
        width.setWidth(50);

        // Define sizes inflexibly
        protectSizeFromGridBag(cdata);
        protectSizeFromGridBag(edata);
        protectSizeFromGridBag(width);
        protectSizeFromGridBag(layout);
        protectSizeFromGridBag(base);
        protectSizeFromGridBag(showBL);

        // Get bag constraints
        GridBagConstraints labelGBC   = PropertyPanel.createLabelGBC();
        GridBagConstraints compGBC    = PropertyPanel.createControlGBC();
        // Zero horizontal weight and no fill keep every control at its own size, so extra panel
        // width is not spread into these cells.
        compGBC.weightx               = 0.0;
        compGBC.fill                  = GridBagConstraints.NONE;

        // The base line label and controls
        labelGBC.gridx = 0;  compGBC.gridy = 0;  labelGBC.gridy = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")),labelGBC);
        compGBC.gridx     = 1;
        panel.add(base, compGBC);
        // The show-baseline checkbox spans columns 2 and 3 so row 0 covers the same four cells as
        // row 1. gridwidth goes back to 1 right after, because compGBC is reused for every later
        // add and would otherwise keep the span.
        compGBC.gridwidth = 2;
        compGBC.gridx     = 2;
        panel.add(showBL, compGBC);
        compGBC.gridwidth = 1;

        // The bar widths, facecolor and edgecolor
        compGBC.gridy = 1;  labelGBC.gridy = 1;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.barwidth")),labelGBC);
        compGBC.gridx     = 1;
        panel.add(width, compGBC);
        compGBC.gridx     = 2;
        panel.add(cdata, compGBC);
        compGBC.gridx     = 3;
        panel.add(edata, compGBC);

        // The bar layout
        compGBC.gridy = 2;  labelGBC.gridy = 2;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.layout")),labelGBC);
        // The layout combo spans columns 1 to 3, under all three row-1 controls. gridwidth is
        // reset afterwards so the shared constraints are left at single width.
        compGBC.gridwidth = 3; compGBC.gridx = 1;
        panel.add(layout, compGBC);
        compGBC.gridwidth = 1;
    }

}
