/*
 * Builds a fixed property panel for a line annotation in its constructor, on the panel's own
 * GridBagLayout. Line style, line width and colour controls stack in rows 0 to 2 of a single label
 * and control column pair. Spacers and the inherited button panel follow, with their columns
 * worked out from the last control column.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class ScribeLinePropPanel extends PropertyPanel
{
    public ScribeLinePropPanel()
    {
	// Set Layout manager
	this.setLayout(new GridBagLayout());

	////////////////////////////
	//   Create components    //
	////////////////////////////

	// LineStyle
	LineStyleControl lineStyleCtrl =
	    new LineStyleControl("LineStyle", this);

	// LineWidth
	SizeControl lineWidthCtrl = new SizeControl("LineWidth", this);

        // Color
	ColorControl colorCtrl =
	    new ColorControl("Color", this, ColorPicker.NO_OPTIONS,
		ColorPicker.LINE_ICON,
	    PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));

	////////////////////////////////////////////////////
	//   Set size/location of components that need it //
	////////////////////////////////////////////////////

	lineStyleCtrl.setWidth(100);
	// Style and width share 100 pixels so they align; the colour control keeps its own width.
	lineWidthCtrl.setWidth(100);

        // register all controls failing GridBagLayout sizing
        this.protectSizeFromGridBag(lineStyleCtrl);
        // Every control is registered, the colour control included, though it got no width above.
        this.protectSizeFromGridBag(lineWidthCtrl);
        this.protectSizeFromGridBag(colorCtrl);

	////////////////////////////
	//   Layout components    //
	////////////////////////////

	GridBagConstraints labels_gbc = PropertyPanel.createLabelGBC();
	GridBagConstraints controls_gbc = PropertyPanel.createControlGBC();

	// Add linestyle
	controls_gbc.fill = GridBagConstraints.NONE;
	// Zero weight and no fill keep each control at its own size within column 1.
	controls_gbc.weightx = 0;
	controls_gbc.gridy = 0;
	labels_gbc.gridy = 0;
	labels_gbc.gridx = 0;
	this.add(
	    new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")),
	    labels_gbc);
	controls_gbc.gridx = 1;
	this.add(lineStyleCtrl, controls_gbc);

	// Add linewidth
	controls_gbc.gridy = 1;
	labels_gbc.gridy = 1;
	labels_gbc.gridx = 0;
	this.add(
	    new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")),
	    labels_gbc);
	controls_gbc.gridx = 1;
	this.add(lineWidthCtrl, controls_gbc);

	// Add color
	controls_gbc.gridy = 2;
	labels_gbc.gridy = 2;
	labels_gbc.gridx = 0;
        this.add(
            new MJLabel(PropertyEditorResources.getBundle().getString("label.color")),
            labels_gbc);
        controls_gbc.gridx = 1;
	this.add(colorCtrl, controls_gbc);

// Add bottom spacer

	GridBagConstraints spacer_gbc = PropertyPanel.createBottomSpacerGBC();
	this.add(new MJLabel(""), spacer_gbc);

	spacer_gbc = PropertyPanel.createBottomSpacerGBC();
	spacer_gbc.gridx = 0;
	// Row 3 is the first row below the three control rows, so this spacer sits under the colour
	// control.
	spacer_gbc.gridy = 3;
	this.add(new MJLabel(""), spacer_gbc);

	// Add the right spacer

	spacer_gbc = PropertyPanel.createRightSpacerGBC();
	spacer_gbc.fill = GridBagConstraints.HORIZONTAL;
	spacer_gbc.weightx = 1;
	// controls_gbc.gridx is still 1 here, since every control in this panel uses column 1, so the
	// right spacer goes to column 2 and takes the spare width.
	spacer_gbc.gridx = controls_gbc.gridx + 1;
	this.add(new MJLabel(""), spacer_gbc);

	// Add button panel
	GridBagConstraints button_gbc = PropertyPanel.createButtonGBC();
	// The button panel goes one past the spacer, in column 3, at the right edge of the panel.
	button_gbc.gridx = spacer_gbc.gridx + 1;
	this.add(createButtonPanel(), button_gbc);
    }
}
