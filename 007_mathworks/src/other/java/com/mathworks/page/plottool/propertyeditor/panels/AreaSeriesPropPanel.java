/*
 * Property panel for area series. It reports the plot type "Area", takes its data source rows from
 * the area plot signature, and enables the plot type combo. Its appearance grid has a baseline row
 * with a BaseValue text field and an area row with line style, line width, face colour and edge
 * colour. Each control is bound to a named property of the "AreaSeries" series.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

public class AreaSeriesPropPanel extends AbstractSeriesPropPanel {
    /**
     * The base class builds one data source row from each primary argument of this signature.
     */
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.AREA);
    }
    
    protected String getPlotType() {
        // This value is matched to PLOTTYPE.AREA, ignoring case, to preselect the combo. It also
        // forms the names "AreaSeries" and "AreaGroup".
        return "Area";
    }

    /**
     * Read by the base constructor before this class's fields exist, so it must stay a constant.
     */
    protected boolean usesPlotTypeControl() { return true; }

    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {
        final CategoricalVariableComboControl lineStyle = new CategoricalVariableComboControl("LineStyle", this, getSeriesName());
        lineStyle.setPrototypeDisplayValue("no line");
        final SizeControl lineThickness = new SizeControl("LineWidth", 
                this, getSeriesName());

        // Face and edge colour both use the BARAREA option. They differ only in icon (fill or
        // line) and caption.
        final ColorControl face = new ColorControl("FaceColor", this, 
                ColorPicker.BARAREA, 
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString(
                "ColorControl.caption.facecolor"), getSeriesName());
        final ColorControl edge = new ColorControl("EdgeColor", this, 
                ColorPicker.BARAREA, 
                ColorPicker.LINE_ICON,
                PropertyEditorResources.getBundle().getString(
                "ColorControl.caption.edgecolor"), getSeriesName());

        final TextControl baseValue = new TextControl("BaseValue", this, getSeriesName());
        baseValue.setWidth(70);
        
        protectSizeFromGridBag(lineStyle);
        protectSizeFromGridBag(lineThickness);
        protectSizeFromGridBag(face);
        protectSizeFromGridBag(edge);
        protectSizeFromGridBag(baseValue);
        
        GridBagConstraints labelConst = createLabelGBC();
        GridBagConstraints ctrlConst  = createControlGBC();
        // Labels go in column 0 and controls in columns 1 to 4, reusing one constraints object
        // with gridx and gridy set before each add.
        ctrlConst.weightx = 0;
        ctrlConst.fill = GridBagConstraints.HORIZONTAL;
        
        labelConst.gridx = 0;
        // Row 0 holds only the baseline label and BaseValue field in column 1, so columns 2 to 4
        // of that row stay empty.
        ctrlConst.gridy = 0;
        labelConst.gridy = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.baseline")), labelConst);
        ctrlConst.gridx = 1;
        appearancePanel.add(baseValue, ctrlConst);
        
        // Row 1 labels the area's line style, line width, face colour and edge colour as one
        // group.
        ctrlConst.gridy = 1;
        labelConst.gridy = 1;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.area")), labelConst);
        ctrlConst.gridx = 1;
        appearancePanel.add(lineStyle, ctrlConst);
        ctrlConst.gridx = 2;
        appearancePanel.add(lineThickness, ctrlConst);
        ctrlConst.gridx = 3;
        appearancePanel.add(face, ctrlConst);
        ctrlConst.gridx = 4;
        appearancePanel.add(edge, ctrlConst);
    }
}
