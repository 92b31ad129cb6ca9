/*
 * Supplies the quiver-series parts of a series property panel: a plot signature looked up for
 * QUIVER3 in the shared plot metadata, the type string "Quiver", and the controls for the
 * appearance group. The appearance method works in three passes. It first creates every control,
 * each bound to a property name with this panel passed as the owner. It then fixes widths and
 * registers each control with protectSizeFromGridBag, and last places them in three rows of the
 * given group. The layout reuses two constraint objects and changes gridx and gridy before each
 * add, so a field that is not reset carries over to later adds.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.SliderControl;

import java.awt.GridBagConstraints;

public class QuiverGroupPropPanel extends AbstractSeriesPropPanel
{
    // accessor for plot metadata

    protected PlotSignature getPlotSignature()
    {
        // The signature is looked up, not built here, so it follows whatever the shared plot
        // metadata defines for QUIVER3.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.QUIVER3);
    }

    // accessor for plot type
    protected String getPlotType()
    {
        return "Quiver";
    }

    // This method is called when creating controls for the appearance group.
    protected void createAndLayoutAppearanceControls(MJPanel appearanceGrp)
    {
        ///////////////////////////////////
        //   Create component controls   //
        ///////////////////////////////////

        // LineStyle
        LineStyleControl lineStyleCtrl =
            new LineStyleControl("LineStyle", this);

        // LineWidth
        SizeControl lineWidthCtrl = new SizeControl("LineWidth", this);

        // Color
        ColorControl colorCtrl = new ColorControl("Color",
	    this,
	    ColorPicker.NO_OPTIONS,
	    ColorPicker.LINE_ICON,
	    PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

        // Marker
        MarkerStyleControl markerCtrl =
	    new MarkerStyleControl("Marker", this);

        // MarkerSize
        SizeControl markerSizeCtrl =
            new SizeControl("MarkerSize", this);

        // MarkerFaceColor
        ColorControl markerFaceColorCtrl =
            new ColorControl("MarkerFaceColor",
	        this,
	        ColorPicker.MARKER,
	        ColorPicker.FILL_ICON,
	        PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        // MarkerEdgeColor
        ColorControl markerEdgeColorCtrl =
            new ColorControl("MarkerEdgeColor",
	        this,
	        ColorPicker.MARKER,
	        ColorPicker.LINE_ICON,
	        PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

	// AutoScaleFactor
	SliderControl ctrAutoScaleFactor = new SliderControl("AutoScaleFactor",
		this, 0, 100);
	// The slider's integer range of 0 to 100 is paired with a multiplier of 0.01. If the
	// multiplier is applied to the slider position, a position of 50 corresponds to 0.5, and the
	// full range covers 0 to 1 in steps of 0.01.
	ctrAutoScaleFactor.setMultiplier(.01f);

	// ShowArrowHead
	BooleanControl ctrShowArrowHead =
	    new BooleanControl("ShowArrowHead", this,
		PropertyEditorResources.getBundle().getString("label.showarrowhead"));
	// The checkbox is given the objects that stand for its checked and unchecked states, here
	// Boolean true and Boolean false.
	ctrShowArrowHead.setTrueValue(new Boolean(true));
	ctrShowArrowHead.setFalseValue(new Boolean(false));

	////////////////////////////////////////////
        //   Set size of controls that need it    //
        ////////////////////////////////////////////

	lineStyleCtrl.setWidth(70);
	// Widths pair up by kind: the two style pickers and the slider get 70, the two size fields get
	// 55. The colour controls and the checkbox are left at their own width.
	lineWidthCtrl.setWidth(55);
	markerCtrl.setWidth(70);
	markerSizeCtrl.setWidth(55);
	ctrAutoScaleFactor.setWidth(70);

        // register all controls failing GridBagLayout sizing
        this.protectSizeFromGridBag(lineStyleCtrl);
        // All nine controls are registered, not only the five given a width above. A control added
        // to this method should be added to this list too.
        this.protectSizeFromGridBag(lineWidthCtrl);
        this.protectSizeFromGridBag(colorCtrl);
        this.protectSizeFromGridBag(markerCtrl);
        this.protectSizeFromGridBag(markerSizeCtrl);
        this.protectSizeFromGridBag(markerFaceColorCtrl);
        this.protectSizeFromGridBag(markerEdgeColorCtrl);
        this.protectSizeFromGridBag(ctrAutoScaleFactor);
        this.protectSizeFromGridBag(ctrShowArrowHead);

        /////////////////////////////
        //   Layout all controls   //
        /////////////////////////////

        GridBagConstraints label_gbc = PropertyPanel.createLabelGBC();
        // Labels and controls use separate constraint objects from the panel's factories, so each
        // can keep its own anchor and column.
        GridBagConstraints controls_gbc = PropertyPanel.createControlGBC();
        controls_gbc.gridy = 0;
        label_gbc.gridy = 0;
        // East anchoring right-aligns each label in column 0, so it sits against its row's first
        // control.
        label_gbc.anchor = GridBagConstraints.EAST;
        // Zero weight and no fill keep each control at its own size instead of stretching to fill
        // its cell.
        controls_gbc.weightx = 0; // default is 0
        controls_gbc.fill = GridBagConstraints.NONE; // default is NONE
        label_gbc.gridx = 0; // first column is for labels
        appearanceGrp.add(
	    new MJLabel(PropertyEditorResources.getBundle().getString("label.line")), label_gbc);
        controls_gbc.gridx = 1; // second column is for controls
        appearanceGrp.add(lineStyleCtrl, controls_gbc);
        controls_gbc.gridx = 2;
        appearanceGrp.add(lineWidthCtrl, controls_gbc);
        controls_gbc.gridx = 3;
        appearanceGrp.add(colorCtrl, controls_gbc);

        // Row 1 reuses the same two objects with only gridx and gridy changed. The marker row
        // reaches column 4, one column further than the line row.
        controls_gbc.gridy = 1;
        label_gbc.gridy = 1;
        label_gbc.gridx = 0; // first column is for labels
        appearanceGrp.add(
	    new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), label_gbc);
        controls_gbc.gridx = 1; // second column is for controls
        appearanceGrp.add(markerCtrl, controls_gbc);
        controls_gbc.gridx = 2;
        appearanceGrp.add(markerSizeCtrl, controls_gbc);
        controls_gbc.gridx = 3;
        appearanceGrp.add(markerFaceColorCtrl, controls_gbc);
        controls_gbc.gridx = 4;
        appearanceGrp.add(markerEdgeColorCtrl, controls_gbc);

        // Row 2 holds the length label and the scale slider in column 1.
        controls_gbc.gridy = 2;
        label_gbc.gridy = 2;
        label_gbc.gridx = 0; // first column is for labels
        appearanceGrp.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.length")), label_gbc);
        controls_gbc.gridx = 1; // second column is for controls
        appearanceGrp.add(ctrAutoScaleFactor, controls_gbc);

        // The checkbox starts at column 2 and spans three cells, columns 2 to 4, which matches the
        // widest row above. Gridwidth is set only here, so no earlier add in this method spans
        // more than one cell.
        controls_gbc.gridwidth = 3; // let show arrow head span the remaining width
        controls_gbc.gridx = 2;
        appearanceGrp.add(ctrShowArrowHead, controls_gbc);
    }
}
