/*
 * Uses the line-series panel for error bars and supplies only the ERRORBAR signature, the type
 * label "Errorbar" and false for the plot-type control flag.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

public class ErrorbarSeriesPropPanel extends AbstractLineSeriesPropPanel{
	
	  protected PlotSignature getPlotSignature(){ 
		  return PlotMetadata.getPlotSignature( PlotCommandDescriptor.ERRORBAR );
	  }
	  protected String getPlotType(){ return "Errorbar";}
	  protected boolean usesPlotTypeControl(){ return false;}   
}
