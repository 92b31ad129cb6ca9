/*
 * Builds a fixed property panel for rectangles in its constructor, with five controls bound to
 * LineStyle, LineWidth, Curvature, EdgeColor and FaceColor on the panel's own GridBagLayout. The
 * left block stacks line style, line width and curvature in rows 0 to 2 of columns 0 and 1. The
 * right block puts edge and face colour in rows 0 and 1 of columns 2 and 3. The right spacer and
 * the inherited button panel take their columns from the control column left by the last colour
 * add.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.CurvatureControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RectanglePropPanel extends PropertyPanel
{

    public RectanglePropPanel()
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

        // Curvature
        CurvatureControl curvatureCtrl = new CurvatureControl("Curvature", this);

        // EdgeColor
	ColorControl edgeColorCtrl =
	    new ColorControl("EdgeColor", this, ColorPicker.NO_OPTIONS,
		ColorPicker.LINE_ICON,
		PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        // FaceColor
	ColorControl faceColorCtrl =
	    new ColorControl("FaceColor", this, ColorPicker.SURFACE_FACECOLOR,
		ColorPicker.FILL_ICON,
		PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

	////////////////////////////////////////////////////
	//   Set size/location of components that need it //
	////////////////////////////////////////////////////

	lineStyleCtrl.setWidth(120);
	// The three left-block controls share a width of 120 so that column lines up. The two colour
	// controls keep their own width.
	lineWidthCtrl.setWidth(120);
	curvatureCtrl.setWidth(120);

        // register all controls failing GridBagLayout sizing
        this.protectSizeFromGridBag(lineStyleCtrl);
        // All five controls are registered, including the two colour controls that got no explicit
        // width.
        this.protectSizeFromGridBag(lineWidthCtrl);
        this.protectSizeFromGridBag(curvatureCtrl);
        this.protectSizeFromGridBag(edgeColorCtrl);
        this.protectSizeFromGridBag(faceColorCtrl);
	////////////////////////////
	//   Layout components    //
	////////////////////////////

	GridBagConstraints labels_gbc = PropertyPanel.createLabelGBC();
	GridBagConstraints controls_gbc = PropertyPanel.createControlGBC();

	// Add linestyle
	controls_gbc.fill = GridBagConstraints.NONE;
	// Zero weight and no fill keep each control at its own size instead of stretching across its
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

        // Add curvature
        controls_gbc.gridy = 2;
        labels_gbc.gridy = 2;
        labels_gbc.gridx = 0;
        this.add(
            new MJLabel(PropertyEditorResources.getBundle().getString("label.curvature")),
            labels_gbc);
        controls_gbc.gridx = 1;
        this.add(curvatureCtrl, controls_gbc);

	// Add edgecolor
	labels_gbc.insets = new Insets(0,30,0,5);
	// The right block goes back to row 0. The 30-pixel left inset set just above on the label
	// constraints separates it from the left block, and it stays in force for the face colour
	// label as well.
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
	// Row 4 lies below every control row (the lowest is row 2), so the bottom spacer sits under
	// all the controls.
	spacer_gbc.gridx = 0;
	spacer_gbc.gridy = 4;
	this.add(new MJLabel(""), spacer_gbc);

	// Add the right spacer
	spacer_gbc = PropertyPanel.createRightSpacerGBC();
	spacer_gbc.fill = GridBagConstraints.HORIZONTAL;
	spacer_gbc.weightx = 1;
	// controls_gbc.gridx is 3 after the face colour add, so the spacer lands in column 4. With
	// weight 1 and horizontal fill it takes the panel's spare width, which keeps the controls
	// packed to the left.
	spacer_gbc.gridx = controls_gbc.gridx + 1;
	this.add(new MJLabel(""), spacer_gbc);

	// Add button panel
	GridBagConstraints button_gbc = PropertyPanel.createButtonGBC();
	// The buttons go one column past the spacer, column 5, so they sit at the right edge after the
	// stretching spacer.
	button_gbc.gridx = spacer_gbc.gridx + 1;
	this.add(createButtonPanel(), button_gbc);
    }
}
