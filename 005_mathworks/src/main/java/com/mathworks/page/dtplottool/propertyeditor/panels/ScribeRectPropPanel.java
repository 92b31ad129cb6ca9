/*
 * Builds a fixed property panel for a rectangle annotation in its constructor, with four controls
 * for LineStyle, LineWidth, EdgeColor and FaceColor on the panel's own GridBagLayout. The line
 * controls stack in rows 0 and 1 of columns 0 and 1, and the colour controls sit in the same rows
 * of columns 2 and 3. Unlike the rectangle panel above, it has no curvature control. The right
 * spacer and button panel take their columns from the control column left after the last add.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ScribeRectPropPanel extends PropertyPanel
{
    public ScribeRectPropPanel()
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

        // EdgeColor
	ColorControl edgeColorCtrl;
	edgeColorCtrl = new ColorControl("EdgeColor",
	    this, ColorPicker.NONE,
	    ColorPicker.LINE_ICON,
	    PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // FaceColor
	ColorControl faceColorCtrl;
	faceColorCtrl = new ColorControl("FaceColor", this, ColorPicker.NONE,
	    ColorPicker.FILL_ICON,
	    PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

	////////////////////////////////////////////////////
	//   Set size/location of components that need it //
	////////////////////////////////////////////////////

	lineStyleCtrl.setWidth(100);
	// Both line controls share a width of 100 so they align in column 1.
	lineWidthCtrl.setWidth(100);

        // register all controls failing GridBagLayout sizing
        this.protectSizeFromGridBag(lineStyleCtrl);
        // All four controls are registered, including the colour controls that got no explicit
        // width.
        this.protectSizeFromGridBag(lineWidthCtrl);
        this.protectSizeFromGridBag(edgeColorCtrl);
        this.protectSizeFromGridBag(faceColorCtrl);

	////////////////////////////
	//   Layout components    //
	////////////////////////////

	GridBagConstraints labels_gbc = PropertyPanel.createLabelGBC();
	GridBagConstraints controls_gbc = PropertyPanel.createControlGBC();

	// Add linestyle
	controls_gbc.fill = GridBagConstraints.NONE;
	// Zero weight and no fill keep each control at its own size rather than stretching across its
	// cell.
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

	// Add edgecolor
	labels_gbc.insets = new Insets(0,30,0,5);
	// The colour block goes back to row 0. The 30-pixel left inset set just above separates it
	// from the line block and stays on the label constraints for the face colour label as well.
	controls_gbc.gridy = 0;
	labels_gbc.gridy = 0;
	labels_gbc.gridx = 2;
        this.add(
            new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")),
            labels_gbc);
        controls_gbc.gridx = 3;
	this.add(edgeColorCtrl, controls_gbc);

	// Add facecolor
	controls_gbc.gridy = 1;
	labels_gbc.gridy = 1;
	labels_gbc.gridx = 2;
        this.add(
            new MJLabel(PropertyEditorResources.getBundle().getString("label.facecolor")),
            labels_gbc);
        controls_gbc.gridx = 3;
	this.add(faceColorCtrl, controls_gbc);

	// Add bottom spacer
	GridBagConstraints spacer_gbc = PropertyPanel.createBottomSpacerGBC();
	spacer_gbc.gridx = 0;
	// Row 4 is below both control rows (0 and 1), so the bottom spacer sits under every control.
	spacer_gbc.gridy = 4;
	this.add(new MJLabel(""), spacer_gbc);

	// Add the right spacer
	spacer_gbc = PropertyPanel.createRightSpacerGBC();
	spacer_gbc.fill = GridBagConstraints.HORIZONTAL;
	spacer_gbc.weightx = 1;
	// controls_gbc.gridx is 3 after the face colour add, so the spacer lands in column 4. Its
	// weight of 1 and horizontal fill take the spare width, keeping the controls at the left.
	spacer_gbc.gridx = controls_gbc.gridx + 1;
	this.add(new MJLabel(""), spacer_gbc);

	// Add button panel
	GridBagConstraints button_gbc = PropertyPanel.createButtonGBC();
	// The buttons go one column past the spacer, column 5, so they sit at the right edge.
	button_gbc.gridx = spacer_gbc.gridx + 1;
	this.add(createButtonPanel(), button_gbc);
    }
}
