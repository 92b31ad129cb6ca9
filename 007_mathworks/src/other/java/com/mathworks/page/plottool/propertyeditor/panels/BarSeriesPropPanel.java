/*
 * Supplies the bar-series form of the series property panel. Its overrides name the plot type
 * "Bar", report that a plot type control is used, and return the signature of the bar plot
 * command. createAndLayoutAppearanceControls builds the base value, base line, bar width, face
 * colour, edge colour and bar layout controls, and places them in three rows of the pane it is
 * given. Labels go in column 0 and controls in columns 1 to 3. Every control except bar layout is
 * tied to getSeriesName(); bar layout is tied to getGroupName().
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
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

public class BarSeriesPropPanel extends AbstractSeriesPropPanel {
    /**
     * Constructor, constructs Bar Series specific controls.
     */
    public BarSeriesPropPanel() {
        super();
    }

    /**
     * Returns the plot type name of this panel.
     * @return the plot type name "Bar".
     */
    @Override
    protected String  getPlotType() {
        return "Bar";
    }

    /**
     * Concrete classes which are "dual mode" return true to indicate that there
     * is one plot type control for modifying plot types between family related members
     *
     * @return always true for Bar Series
     */
    @Override
    protected boolean usesPlotTypeControl() {
        return true;
    }

    /**
     * Get the PlotSignature object for the bar plot command.
     * @return PlotSignature representing a bar type plot.
     */
    @Override
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.BAR);
    }

    /**
     * Method used to create and layout appearance controls
     *
     * @param pane - A MJPanel in which to layout controls
     */
    @Override
    protected void createAndLayoutAppearanceControls(MJPanel pane) {
        // Create controls
        ColorControl fFaceColor =
                new ColorControl("FaceColor", this,
                        ColorPicker.BARAREA, ColorPicker.FILL_ICON,
                        PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), getSeriesName());
        ColorControl fEdgeColor =
                new ColorControl("EdgeColor", this,
                        ColorPicker.BARAREA, ColorPicker.LINE_ICON,
                        PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), getSeriesName());

                // Five preset widths from 0.2 to 1.0 are offered, and each EnumPair pairs the
                // shown text with its double value. Because the combo is made editable below,
                // other widths can also be typed in.
                ComboControl fBarWidth = new ComboControl("BarWidth", this,
                new EnumPair[]{
                        new EnumPair("0.2", 0.2),
                        new EnumPair("0.4", 0.4),
                        new EnumPair("0.6", 0.6),
                        new EnumPair("0.8", 0.8),
                        new EnumPair("1.0", 1.0)},
                getSeriesName());
        // These two flags matter only for typed text, since every preset is a positive number.
        fBarWidth.setCanBeEmpty(false);
        fBarWidth.setCanBeNegative(false);
        fBarWidth.setEditable(true);
        CategoricalVariableComboControl fBarLayout =
                new CategoricalVariableComboControl("BarLayout", this, getGroupName());

        TextControl fBaseLine = 
                new TextControl("BaseValue", this, getSeriesName());
        BooleanControl fShowBaseLine = 
                new BooleanControl("ShowBaseLine", this,
                PropertyEditorResources.getBundle().getString("label.show"), getSeriesName());
        // ShowBaseLine is mapped to Boolean true and false, while the contour panel maps
        // LevelStepMode to 0 and 1. Each BooleanControl here is given its property's values
        // explicitly.
        fShowBaseLine.setTrueValue(true);
        fShowBaseLine.setFalseValue(false);
        // Both controls get a fixed width of 50. Because fill is NONE in their rows, the grid does
        // not stretch them.
        fBaseLine.setWidth(50);
        fBarWidth.setWidth(50);

        protectSizeFromGridBag(fFaceColor);
        protectSizeFromGridBag(fEdgeColor);
        protectSizeFromGridBag(fBarWidth);
        protectSizeFromGridBag(fBarLayout);
        protectSizeFromGridBag(fBaseLine);
        protectSizeFromGridBag(fShowBaseLine);

        GridBagConstraints labelGBC = createLabelGBC();
        GridBagConstraints controlGBC = createControlGBC();

                    // These settings hold for rows 0 and 1; only the bar layout row switches to
                    // HORIZONTAL fill.
                    controlGBC.weightx = 0;
                    controlGBC.fill = GridBagConstraints.NONE;
                    
                    // labelGBC.gridx is set only once, so every label stays in column 0.
                    labelGBC.gridx = 0;
                    controlGBC.gridy = 0;
                    labelGBC.gridy = 0;
                    pane.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")), labelGBC);
                    controlGBC.gridx = 1;
                    pane.add(fBaseLine, controlGBC);
                    // The Show check box spans columns 2 and 3, which the face and edge colours
                    // take in the next row. gridwidth goes straight back to 1 so that each row 1
                    // control takes one cell.
                    controlGBC.gridwidth = 2;
                    controlGBC.gridx = 2;
                    pane.add(fShowBaseLine, controlGBC);
                    controlGBC.gridwidth = 1;

                    // First row
                    controlGBC.gridy = 1;
                    labelGBC.gridy = 1;
                    pane.add(new MJLabel( PropertyEditorResources.getBundle().getString("label.barwidth") ), labelGBC);
                    controlGBC.gridx = 1;
                    pane.add(fBarWidth, controlGBC);
                    controlGBC.gridx = 2;
                    // The colour controls have no labels of their own. They share the bar width
                    // row, one column each.
                    pane.add(fFaceColor, controlGBC);
                    controlGBC.gridx = 3;
                    pane.add(fEdgeColor, controlGBC);

                    controlGBC.gridy = 2;
                    labelGBC.gridy = 2;
                    pane.add(new MJLabel( PropertyEditorResources.getBundle().getString("label.layout") ), labelGBC);
                    
                    // Bar layout spans columns 1 to 3 and fills them horizontally. It is as wide
                    // as the bar width control and the two colour controls above it together.
                    controlGBC.gridwidth = 3;
                    controlGBC.fill = GridBagConstraints.HORIZONTAL;
                    controlGBC.gridx = 1;
                    pane.add(fBarLayout, controlGBC);

                    controlGBC.gridwidth = 1;
    }
}
