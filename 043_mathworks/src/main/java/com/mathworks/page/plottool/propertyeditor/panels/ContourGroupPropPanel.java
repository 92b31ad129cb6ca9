/*
 * Builds the appearance section for contour groups. The series panel base class receives the
 * contour signature and type name, then calls createAndLayoutAppearanceControls to fill the given
 * panel. Controls are bound to the name from getGroupName rather than a series name. They are laid
 * out in two rows: level step settings first, then line settings with the fill check box.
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
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

/**
 * The <code>PropertyPanel</code> used for contour type series objects in the Property Editor.
 */
public class ContourGroupPropPanel extends AbstractSeriesPropPanel {

    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.CONTOUR);
    }

    protected String getPlotType() {
        return "Contour"; //NON-NLS
    }

    protected void createAndLayoutAppearanceControls(MJPanel appearancePanel) {

        // The level step text box and its Auto check box edit LevelStep and LevelStepMode, and
        // they sit side by side in row 0.
        TextControl stepControl = new TextControl("LevelStep", this, getGroupName()); //NON-NLS

        BooleanControl stepModeControl = new BooleanControl("LevelStepMode", this, //NON-NLS
                PropertyEditorResources.getBundle().getString("label.auto"), //NON-NLS
                getGroupName());
        // LevelStepMode maps a checked box to Integer 1 and an unchecked box to 0, not to Boolean
        // values.
        stepModeControl.setTrueValue(new Integer(1));
        stepModeControl.setFalseValue(new Integer(0));

        MixedComboControl textStepControl = new MixedComboControl("TextStep", this, getGroupName()); //NON-NLS
        // setModePropertyName ties the TextStepMode property to this combo, alongside the TextStep
        // property named in its constructor.
        textStepControl.setModePropertyName("TextStepMode"); //NON-NLS

        BooleanControl filledControl = new BooleanControl("Fill", this, //NON-NLS
                PropertyEditorResources.getBundle().getString("label.fill"), //NON-NLS
                getGroupName());
        BooleanControl showTextControl = new BooleanControl("ShowText", this, //NON-NLS
                PropertyEditorResources.getBundle().getString("label.showtext"), //NON-NLS
                getGroupName());
        LineStyleControl lineStyleControl = new LineStyleControl("LineStyle", this, getGroupName()); //NON-NLS
        SizeControl lineWidthControl = new SizeControl("LineWidth", this, getGroupName()); //NON-NLS

        // Protect controls from being hidden during grid bag layout
        protectSizeFromGridBag(stepControl);
        protectSizeFromGridBag(textStepControl);
        protectSizeFromGridBag(filledControl);
        protectSizeFromGridBag(showTextControl);
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);

        // Layout Panels for Contours
        GridBagConstraints gbcLabel = PropertyPanel.createLabelGBC();
        GridBagConstraints gbcControl = PropertyPanel.createControlGBC();
        // Zero weight keeps controls from taking spare width. Fill stays as createControlGBC set
        // it until the line style control needs something different.
        gbcControl.weightx = 0;

        gbcControl.gridy = 0;
        gbcLabel.gridy = 0;

        // Level step panel
        gbcLabel.gridx = 0;
        // The label goes in column 0, the step box in column 1, Auto in column 2 and the show-text
        // check box in column 3.
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.levelstep")), gbcLabel); //NON-NLS
        gbcControl.gridx = 1;
        appearancePanel.add(stepControl, gbcControl);
        gbcControl.gridwidth = 1;
        gbcControl.gridx = 2;
        appearancePanel.add(stepModeControl, gbcControl);
        gbcControl.gridx = 3;
        appearancePanel.add(showTextControl, gbcControl);

        // Line Properties panel (line style, line width)
        gbcControl.gridy = 1;
        gbcLabel.gridy = 1;
        gbcLabel.gridx = 0;
        appearancePanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.lines")), gbcLabel); //NON-NLS
        gbcControl.gridwidth = 1;
        // Only the line style control fills its cell horizontally. Fill goes back to NONE right
        // after, so the width and fill controls keep their own size.
        gbcControl.fill = GridBagConstraints.HORIZONTAL;
        gbcControl.gridx = 1;
        appearancePanel.add(lineStyleControl, gbcControl);
        gbcControl.fill = GridBagConstraints.NONE;
        gbcControl.gridx = 2;
        // The line width sits in column 2, under the Auto check box in row 0, and the fill check
        // box sits in column 3, under show text.
        appearancePanel.add(lineWidthControl, gbcControl);
        gbcControl.gridx = 3;
        appearancePanel.add(filledControl, gbcControl);
    }
}
