/*
 * Builds the appearance section of the Property Editor for bar series. The series panel base class
 * receives the bar plot signature and type name from this class, and then calls
 * createAndLayoutAppearanceControls with the panel to fill. Each control is bound to one bar
 * property, to this panel and to the name from getSeriesName. The controls are placed on a grid of
 * three rows: base line, then bar width with the face and edge colors, then layout.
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
 * The <code>PropertyPanel</code> used for Bar type series objects in the Property Editor.
 */
public class BarSeriesPropPanel extends AbstractSeriesPropPanel {

    protected PlotSignature getPlotSignature() {
        // Returns the signature that the plot metadata holds for the bar command. The base class
        // decides how that signature is used.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.BAR);
    }

    protected String getPlotType() {
        return "Bar"; //NON-NLS
    }

    protected boolean usesPlotTypeControl() {
        // Returns true, so the base class treats bar series as using the plot type control. The
        // errorbar panel returns false here.
        return true;
    }

    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {

        // Both color controls use the surface-and-patch color options. The fill icon marks the
        // face color and the line icon marks the edge color.
        ColorControl faceColorControl = new ColorControl("FaceColor", //NON-NLS
                this,
                ColorPicker.SURFACE_AND_PATCH,
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"), //NON-NLS
                getSeriesName());
        ColorControl edgeColorControl = new ColorControl("EdgeColor", //NON-NLS
                this,
                ColorPicker.SURFACE_AND_PATCH,
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), //NON-NLS
                getSeriesName());
        // Offers widths from 0.2 to 1.0 in steps of 0.2. Each label is paired with its numeric
        // value, so picking "0.6" stands for 0.6 in BarWidth.
        ComboControl widthControl = new ComboControl("BarWidth", //NON-NLS
                this,
                new EnumPair[]{
                        new EnumPair("0.2", 0.2), //NON-NLS
                        new EnumPair("0.4", 0.4), //NON-NLS
                        new EnumPair("0.6", 0.6), //NON-NLS
                        new EnumPair("0.8", 0.8), //NON-NLS
                        new EnumPair("1.0", 1.0)}, //NON-NLS
                getSeriesName());

        widthControl.setCanBeEmpty(false);
        widthControl.setCanBeNegative(false);
        // The combo is editable, so a width outside the five listed ones can be typed in. The two
        // flags above mark empty and negative entries as not allowed.
        widthControl.setEditable(true);

        // The labels are read from the resource bundle, while the values paired with them are 0
        // for stacked and 1 for grouped.
        ComboControl layoutControl = new ComboControl("BarLayout", //NON-NLS
                this,
                new EnumPair[]{
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.stacked"), 0), //NON-NLS
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.grouped"), 1)}, //NON-NLS
                getSeriesName());
        TextControl baseValueControl = new TextControl("BaseValue", //NON-NLS
                this,
                getSeriesName());
        BooleanControl baseLineControl = new BooleanControl("ShowBaseLine", //NON-NLS
                this,
                PropertyEditorResources.getBundle().getString("label.show"), //NON-NLS
                getSeriesName());

        // ShowBaseLine is mapped to Boolean true and false. The contour and figure panels use
        // Integer 1 and 0 for their check boxes instead.
        baseLineControl.setTrueValue(new Boolean(true));
        baseLineControl.setFalseValue(new Boolean(false));

        // A width of 50 keeps the base value text box and the width combo narrow next to the label
        // column.
        baseValueControl.setWidth(50);
        widthControl.setWidth(50);

        // Protect controls
        protectSizeFromGridBag(faceColorControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(widthControl);
        protectSizeFromGridBag(layoutControl);
        protectSizeFromGridBag(baseValueControl);
        protectSizeFromGridBag(baseLineControl);

        //  Add controls
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        // Zero weight and no fill keep each control at its own size instead of stretching into
        // spare width.
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        controlGBC.weightx = 0;
        controlGBC.fill = GridBagConstraints.NONE;

        // Labels stay in column 0 on every row; only gridy changes below.
        labelGBC.gridx = 0;

        // Base Line:  Text Box, Checkbox
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")),  //NON-NLS
                labelGBC);
        controlGBC.gridx = 1;
        appearancePanel.add(baseValueControl, controlGBC);
        // The base line check box spans columns 2 and 3, under which the face and edge color
        // controls sit in the next row. Setting gridwidth back to 1 afterwards stops the next row
        // from inheriting the span.
        controlGBC.gridwidth = 2;
        controlGBC.gridx = 2;
        appearancePanel.add(baseLineControl, controlGBC);
        controlGBC.gridwidth = 1;

        // Bar Width:  Combo Box, Face Color, Edge Color
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.barwidth")),  //NON-NLS
                labelGBC);
        controlGBC.gridx = 1;
        appearancePanel.add(widthControl, controlGBC);
        controlGBC.gridx = 2;
        appearancePanel.add(faceColorControl, controlGBC);
        controlGBC.gridx = 3;
        appearancePanel.add(edgeColorControl, controlGBC);

        // Layout Combo Box
        controlGBC.gridy = 2;
        labelGBC.gridy = 2;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.layout")),  //NON-NLS
                labelGBC);
        // The layout combo spans columns 1 to 3, the full width used by the width and color
        // controls above. Gridwidth is then reset to 1.
        controlGBC.gridwidth = 3;
        controlGBC.gridx = 1;
        appearancePanel.add(layoutControl, controlGBC);
        controlGBC.gridwidth = 1;
    }
}
