/*
 * Supplies the bar-specific parts that AbstractSeriesPropPanel asks for: the BAR plot signature,
 * the type label "Bar", a true plot-type-control flag and the appearance controls.
 * createAndLayoutAppearanceControls builds six controls and binds each one by property name
 * ("FaceColor", "EdgeColor", "BarWidth", "BarLayout", "BaseValue", "ShowBaseLine"), with this
 * panel passed as the owner. It then places them in the caller's panel on a three-row grid:
 * baseline, then width and colours, then layout. The layout combo maps its two localized labels to
 * Integer 0 for stacked and 1 for grouped.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;

/**
 * BarSeriesPropPanel
 * 
 */
public class BarSeriesPropPanel extends AbstractSeriesPropPanel{
	/*
	 * These methods form our PanelStrategy for AbstractSeriesPropPanel
	 */
	protected PlotSignature getPlotSignature(){ return PlotMetadata.getPlotSignature( PlotCommandDescriptor.BAR );}
	protected String getPlotType(){ return "Bar";}
	/**
	 * The error bar panel returns false here, so this flag is what sets the bar panel apart on
	 * that point.
	 */
	protected boolean usesPlotTypeControl(){ return true;}
	
	/**
	 * Create the appearance controls and add them to the specified panel
	 */
	protected void createAndLayoutAppearanceControls(MJPanel targetPanel){
		//Face Color
		ColorControl fFaceColorCtrl = new ColorControl("FaceColor", this, ColorPicker.SURFACE_AND_PATCH,
				ColorPicker.FILL_ICON, 
				PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor") );
		
		//Edge Color
		ColorControl fEdgeColorCtrl = new ColorControl("EdgeColor", this,
				ColorPicker.SURFACE_AND_PATCH, ColorPicker.LINE_ICON,
				PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
		
		//Bar Width, editable combo box
		ComboControl fBarWidthCtrl = new ComboControl("BarWidth", this,
									new EnumPair[]{new EnumPair("0.2", new Double( 0.2 ) ),
													new EnumPair("0.4", new Double( 0.4 ) ),
													new EnumPair("0.6", new Double( 0.6 ) ),
													new EnumPair("0.8", new Double( 0.8 ) ),
													new EnumPair("1.0", new Double( 1.0 ) )});
		// The combo is editable, so values other than the five presets from 0.2 to 1.0 can be
		// typed in; these two flags are set to false for empty and negative entries.
		fBarWidthCtrl.setCanBeEmpty( false );
		fBarWidthCtrl.setCanBeNegative( false );
		fBarWidthCtrl.setEditable( true );
		
		//Layout
		ComboControl fLayoutCtrl = new ComboControl("BarLayout", this, new EnumPair[]{
				new EnumPair(PropertyEditorResources.getBundle().getString("value.stacked"), new Integer(0) ),
				new EnumPair(PropertyEditorResources.getBundle().getString("value.grouped"), new Integer(1) ) } );
		
		//BaseValue
		TextControl fBaseValueCtrl = new TextControl( "BaseValue", this );
		
		//ShowBaseLine
		BooleanControl fShowBaseLineCtrl = new BooleanControl( "ShowBaseLine", this, PropertyEditorResources.getBundle().getString("label.show") );
		// ShowBaseLine is written as a Boolean, unlike the figure panel's NumberTitle control,
		// which uses Integer 1 and 0.
		fShowBaseLineCtrl.setTrueValue( new Boolean(true) );
		fShowBaseLineCtrl.setFalseValue( new Boolean(false) );	
		
		
		// Fixed widths of 50 for the two narrow value fields, the text field and the editable
		// combo.
		fBaseValueCtrl.setWidth( 50 );
		fBarWidthCtrl.setWidth( 50 );
		
		// Every control goes through protectSizeFromGridBag before any of them is added to the
		// grid.
		protectSizeFromGridBag( fFaceColorCtrl );
		protectSizeFromGridBag( fEdgeColorCtrl );
		protectSizeFromGridBag( fBarWidthCtrl );
		protectSizeFromGridBag( fLayoutCtrl );
		protectSizeFromGridBag( fBaseValueCtrl );
		protectSizeFromGridBag( fShowBaseLineCtrl );
		
		//Add these controls to the target panel
		GridBagConstraints gbcLabels = createLabelGBC();
		GridBagConstraints gbcControls = createControlGBC();
		// With weightx 0 and fill NONE, GridBagLayout gives these controls no extra horizontal
		// space, so they stay at their own size.
		gbcControls.weightx = 0.00;
		gbcControls.fill = GridBagConstraints.NONE;
		
		//BaseValue
		gbcLabels.gridx = 0;gbcControls.gridy = 0;gbcLabels.gridy = 0;
		targetPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.baseline")), gbcLabels);
		gbcControls.gridx = 1;
		targetPanel.add( fBaseValueCtrl, gbcControls );
		gbcControls.gridwidth = 2;
		gbcControls.gridx = 2;
		// ShowBaseLine spans columns 2 to 3 because row 1 uses four columns, 0 to 3, for the
		// label, the width, the face colour and the edge colour.
		targetPanel.add( fShowBaseLineCtrl, gbcControls );
		// GridBagLayout copies the constraints on each add, but the same object is reused for
		// later rows, so the span has to go back to 1 here; otherwise the next controls would also
		// span two columns.
		gbcControls.gridwidth = 1;
		
		//Bar Width
		gbcControls.gridy = 1;gbcLabels.gridy = 1;
		targetPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.barwidth")),gbcLabels);
		gbcControls.gridx = 1;
		targetPanel.add( fBarWidthCtrl, gbcControls );
		gbcControls.gridx = 2;
		targetPanel.add(fFaceColorCtrl, gbcControls);	
		gbcControls.gridx = 3;
		targetPanel.add(fEdgeColorCtrl, gbcControls);
		
		//Layout
		gbcControls.gridy = 2;gbcLabels.gridy = 2;
		targetPanel.add(new MJLabel(PropertyEditorResources.getBundle().getString("label.layout")), gbcLabels);
		// The layout combo spans columns 1 to 3 so it lines up under the three controls in row 1.
		gbcControls.gridwidth = 3;
		gbcControls.gridx = 1;
		targetPanel.add(fLayoutCtrl, gbcControls);	
		gbcControls.gridwidth = 1;
	}
}
