/*
 * Supplies the contour-specific parts that AbstractSeriesPropPanel asks for: the CONTOUR plot
 * signature, the type label "Contour" and the appearance controls.
 * createAndLayoutAppearanceControls builds step, boolean, line style and line width controls, each
 * bound by property name with this panel as the owner. It then lays them out on two rows in the
 * caller's panel, level step with ShowText on the first, and lines with Fill on the second.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.MixedComboControl;

import java.awt.GridBagConstraints;

/**
 * ContourGroupPropPanel
 * 
 */
public class ContourGroupPropPanel extends AbstractSeriesPropPanel{
	/*
	 * These methods form our PanelStrategy for AbstractSeriesPropPanel
	 */
	protected PlotSignature getPlotSignature(){ return PlotMetadata.getPlotSignature( PlotCommandDescriptor.CONTOUR );}
	protected String getPlotType(){ return "Contour";}
	
	/**
	 * Create the appearance controls and add them to the specified panel
	 */
	protected void createAndLayoutAppearanceControls( MJPanel targetPanel ){
		// Each step combo is also given a companion mode property name ("LevelStepMode",
		// "TextStepMode") in addition to the value property it edits.
		MixedComboControl fLevelStepCtrl = new MixedComboControl( "LevelStep", this );
		fLevelStepCtrl.setModePropertyName( "LevelStepMode" );
		MixedComboControl fTextStepCtrl = new MixedComboControl( "TextStep", this );
		fTextStepCtrl.setModePropertyName( "TextStepMode" );
		
		BooleanControl fFillControl = new BooleanControl( "Fill", this, PropertyEditorResources.getBundle().getString("label.fill") );
		BooleanControl fShowTextCtrl = new BooleanControl( "ShowText", this, PropertyEditorResources.getBundle().getString("label.showtext") );
		LineStyleControl fLineStyleCtrl = new LineStyleControl( "LineStyle", this );
		SizeControl fLineWidthCtrl = new SizeControl( "LineWidth", this );		
		
		protectSizeFromGridBag( fLevelStepCtrl );
		protectSizeFromGridBag( fTextStepCtrl );
		protectSizeFromGridBag( fFillControl );
		protectSizeFromGridBag( fShowTextCtrl );
		protectSizeFromGridBag( fLineStyleCtrl );
		protectSizeFromGridBag( fLineWidthCtrl );
		
		//Add these controls to the target panel
		GridBagConstraints gbcLabels = createLabelGBC();
		GridBagConstraints gbcControls = createControlGBC();
		// Only weightx is zeroed here; fill is left as createControlGBC sets it and is changed
		// just for the line style control below.
		gbcControls.weightx = 0.00;
		
		//LevelStep
		gbcControls.gridy = 0;gbcLabels.gridy = 0;
		gbcLabels.gridx = 0;
		targetPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.levelstep")), gbcLabels);
		gbcControls.gridx = 1;
		targetPanel.add( fLevelStepCtrl, gbcControls );
		// ShowText spans columns 2 to 3 to match row 1, where line width sits in column 2 and Fill
		// in column 3.
		gbcControls.gridwidth = 2;
		gbcControls.gridx = 2;
		targetPanel.add( fShowTextCtrl, gbcControls );		
		
		//LineStyle / LineWidth
		gbcControls.gridy = 1;gbcLabels.gridy = 1;
		gbcLabels.gridx = 0;
		targetPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.lines")), gbcLabels);
		// The constraints object still carries the span of 2 from row 0, so it is set back to 1
		// before the line controls are added.
		gbcControls.gridwidth =1;
		// Only the line style control stretches to fill its column; the fill is set back to NONE
		// right after so that the controls added later keep their own size.
		gbcControls.fill = GridBagConstraints.HORIZONTAL;
		gbcControls.gridx = 1;
		targetPanel.add( fLineStyleCtrl, gbcControls );
		gbcControls.fill = GridBagConstraints.NONE;//resume the default
		gbcControls.gridx = 2;
		targetPanel.add( fLineWidthCtrl, gbcControls );
		gbcControls.gridx = 3;
		targetPanel.add( fFillControl, gbcControls );		
	}
}
