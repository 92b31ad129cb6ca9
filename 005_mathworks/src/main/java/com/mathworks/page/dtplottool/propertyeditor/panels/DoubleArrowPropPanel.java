/*
 * Builds, in its constructor, the editing panel for an arrow with two heads. The line style, line
 * width and colour controls go in rows 0 to 2 of columns 0 and 1. The arrowhead style, width and
 * length controls use the same rows, with their labels in column 2, head 1 in column 3 and head 2
 * in column 4. Each control is bound by a property name such as "Head1Width" or "Head2Length".
 * After the controls come an empty bottom spacer, an empty right spacer and the button panel on
 * the far right.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * DoubleArrowPropPanel
 */
public class DoubleArrowPropPanel extends PropertyPanel {
	public DoubleArrowPropPanel(){
		//Setup the layout manager for this panel
		setLayout( new GridBagLayout() );
		
		LineStyleControl lineStyleCtrl = new LineStyleControl("LineStyle", this);
		SizeControl lineWidthCtrl = new SizeControl("LineWidth", this);
		ColorControl lineColorCtrl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, 
				PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor") );		
		
		ArrowheadControl headStyle1Ctrl = new ArrowheadControl("Head1Style", this);
		SizeControl headWidth1Ctrl = new SizeControl("Head1Width", this);
		SizeControl headLength1Ctrl = new SizeControl("Head1Length", this);
		
		ArrowheadControl headStyle2Ctrl = new ArrowheadControl("Head2Style", this);
		SizeControl headWidth2Ctrl = new SizeControl("Head2Width", this);
		SizeControl headLength2Ctrl = new SizeControl("Head2Length", this);
		
		// Line controls get a width of 70 and all six head controls get 80, so the two head
		// columns line up.
		lineStyleCtrl.setWidth( 70 );
		lineWidthCtrl.setWidth( 70 );
		headStyle1Ctrl.setWidth( 80 );
		headWidth1Ctrl.setWidth( 80 );
		headLength1Ctrl.setWidth( 80 );
		
		headStyle2Ctrl.setWidth( 80 );
		headWidth2Ctrl.setWidth( 80 );
		headLength2Ctrl.setWidth( 80 );
		
		protectSizeFromGridBag( lineStyleCtrl );
		protectSizeFromGridBag( lineWidthCtrl );
		protectSizeFromGridBag( lineColorCtrl );
		
		protectSizeFromGridBag( headStyle1Ctrl );
		protectSizeFromGridBag( headWidth1Ctrl );
		protectSizeFromGridBag( headLength1Ctrl );
		
		protectSizeFromGridBag( headStyle2Ctrl );
		protectSizeFromGridBag( headWidth2Ctrl );
		protectSizeFromGridBag( headLength2Ctrl );
		
		//Add these controls to the target panel
		GridBagConstraints gbcLabels = createLabelGBC();
		GridBagConstraints gbcControls = createControlGBC();
		gbcControls.fill = GridBagConstraints.NONE;
		// fill NONE and weightx 0 keep every control at its set width; only the right spacer below
		// takes any extra width.
		gbcControls.weightx = 0.00;
		
		//The Line Controls
		gbcControls.gridy = 0;gbcLabels.gridy = 0;
		gbcLabels.gridx = 0;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), gbcLabels);
		gbcControls.gridx = 1;
		add(lineStyleCtrl, gbcControls);
		gbcControls.gridy = 1;gbcLabels.gridy = 1;
		gbcLabels.gridx = 0;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), gbcLabels);
		gbcControls.gridx = 1;
		add(lineWidthCtrl, gbcControls);
		gbcControls.gridy = 2;gbcLabels.gridy = 2;
		gbcLabels.gridx = 0;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), gbcLabels);
		gbcControls.gridx = 1;
		add(lineColorCtrl, gbcControls);
		
		//The Arrowhead Controls
		gbcLabels.insets = new Insets( 0,25,0,0 );
		// The arrowhead group starts again at row 0 beside the line group. The 25-pixel left inset
		// set on the labels just before this opens a gap between the two groups.
		gbcControls.gridy = 0;gbcLabels.gridy = 0;
		gbcLabels.gridx = 2;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), gbcLabels);
		gbcControls.gridx = 3;
		// Head 1 and head 2 share one row, so a single label in column 2 describes both columns.
		add(headStyle1Ctrl, gbcControls);
		gbcControls.gridx = 4;
		add(headStyle2Ctrl, gbcControls);
		
		gbcControls.gridy = 1;gbcLabels.gridy = 1;
		gbcLabels.gridx = 2;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), gbcLabels);
		gbcControls.gridx = 3;
		add(headWidth1Ctrl, gbcControls);
		gbcControls.gridx = 4;
		add(headWidth2Ctrl, gbcControls);
		
		gbcControls.gridy = 2;gbcLabels.gridy = 2;
		gbcLabels.gridx = 2;
		add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), gbcLabels);
		gbcControls.gridx = 3;
		add(headLength1Ctrl, gbcControls);
		gbcControls.gridx = 4;
		add(headLength2Ctrl, gbcControls);
		
		
		//Add the PADDING Label -- no modifications to this stuff
		GridBagConstraints gbcForceSpacing = PropertyPanel.createBottomSpacerGBC();
		// An empty label in row 4, below the three control rows, gets the bottom spacer
		// constraints.
		gbcForceSpacing.gridx = 0;
		gbcForceSpacing.gridy = 4;
		add(new MJLabel(""), gbcForceSpacing);
		gbcForceSpacing = PropertyPanel.createRightSpacerGBC();
		gbcForceSpacing.fill = GridBagConstraints.HORIZONTAL;
		gbcForceSpacing.weightx = 1.00;
		// gbcControls.gridx is still 4 from the last head length control, so the spacer lands in
		// column 5. Its weightx of 1 and horizontal fill take up the extra width, which keeps the
		// controls packed to the left.
		gbcForceSpacing.gridx = gbcControls.gridx + 1;
		add(new MJLabel(""), gbcForceSpacing);
		
		//Add the command buttons
		GridBagConstraints gbcCommandButtonPanel = PropertyPanel.createButtonGBC();
		// The button panel goes one column past the spacer, in column 6, so it sits at the right
		// edge.
		gbcCommandButtonPanel.gridx = gbcForceSpacing.gridx +1;
		add( createButtonPanel(), gbcCommandButtonPanel ); 
	}
}
