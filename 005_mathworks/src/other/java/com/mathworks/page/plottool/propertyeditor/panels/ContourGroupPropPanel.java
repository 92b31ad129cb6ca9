/*
 * Supplies the contour-plot variant of the series property panel, giving the CONTOUR signature and
 * the type string "Contour". It lays out contour controls in two grid bag rows. Row 0 holds the
 * level-step combo and the show-text checkbox; row 1 holds line style, line width and the fill
 * checkbox. The level-step and text-step combos are each paired with a companion mode property.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.MixedComboControl;

import java.awt.GridBagConstraints;

public class ContourGroupPropPanel extends AbstractSeriesPropPanel {

    /**
     * @see AbstractSeriesPropPanel#getPlotSignature
     */
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.CONTOUR);
    }

    /**
     * @see AbstractSeriesPropPanel#getPlotType
     */
    protected String getPlotType() {
        return "Contour";
    }

    /**
     * Create and lay out the series-specific controls.
     * @param panel the panel the controls are laid out in
     */
    protected void createAndLayoutAppearanceControls(MJPanel panel) {
        // Create
        MixedComboControl level = new MixedComboControl("LevelStep", this);
        // Each mixed combo is linked to a second property name alongside the value property it
        // edits: LevelStepMode here, and TextStepMode for TextStep.
        level.setModePropertyName("LevelStepMode");
        MixedComboControl text = new MixedComboControl("TextStep", this);
        text.setModePropertyName("TextStepMode");
        BooleanControl fill = new BooleanControl("Fill", this, PropertyEditorResources.getBundle().getString("label.fill"));
        BooleanControl lt = new BooleanControl("ShowText", this, PropertyEditorResources.getBundle().getString("label.showtext"));

        LineStyleControl lc = new LineStyleControl("LineStyle", this);
        SizeControl swidth = new SizeControl("LineWidth", this);

        // Define sizes inflexibly
        protectSizeFromGridBag(level);
        protectSizeFromGridBag(text);
        protectSizeFromGridBag(fill);
        protectSizeFromGridBag(lt);
        protectSizeFromGridBag(lc);
        protectSizeFromGridBag(swidth);

        // Get bag constraints
        GridBagConstraints labelGBC   = PropertyPanel.createLabelGBC();
        GridBagConstraints compGBC    = PropertyPanel.createControlGBC();
        // Only the horizontal weight is zeroed here; fill keeps whatever createControlGBC supplies
        // until row 1 sets it explicitly.
        compGBC.weightx               = 0.0;

        // The level step controls
        compGBC.gridy = 0;  labelGBC.gridy = 0;
        labelGBC.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.levelstep")),labelGBC);
        compGBC.gridx = 1;
        panel.add(level, compGBC);
        // ShowText spans columns 2 and 3, matching the width and fill cells in the row below.
        compGBC.gridwidth = 2; compGBC.gridx = 2;
        panel.add(lt, compGBC);

        // The line style, width and fill controls
        compGBC.gridy = 1;  labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.lines")),labelGBC);
        // Undo the two-column span left over from row 0 before placing single-cell controls.
        compGBC.gridwidth = 1;
        // Only the line style control stretches horizontally in its cell. Fill goes back to NONE
        // right after, so the width control and the fill checkbox keep their own sizes.
        compGBC.fill = GridBagConstraints.HORIZONTAL;
        compGBC.gridx = 1;
        panel.add(lc, compGBC);
        compGBC.fill = GridBagConstraints.NONE;
        compGBC.gridx = 2;
        panel.add(swidth, compGBC);
        compGBC.gridx = 3;
        panel.add(fill, compGBC);
    }
}
