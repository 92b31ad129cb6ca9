/*
 * Configures the inherited line-series panel for stem plots and names the plot type "Stem".
 * Instead of looking up shared metadata, getPlotSignature builds its own signature with three data
 * arguments.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

public class StemSeriesPropPanel extends AbstractLineSeriesPropPanel {	
    protected PlotSignature getPlotSignature() {
        // Builds a new signature on each call. X is optional and independent, Y is required and
        // independent, and Z is required and dependent. Each has a localized data-source caption
        // and the single value 1 in its int array.
        return new PlotSignature("Stem", "stem", new PlotArgDescriptor[]{
                new PlotArgDescriptor("X", "X", 
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL, 
                        PlotArgDescriptor.DependentType.INDEPENDENT, 
                        new int[] {1}),
                new PlotArgDescriptor("Y", "Y", 
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                        PlotArgDescriptor.RequiredType.REQUIRED, 
                        PlotArgDescriptor.DependentType.INDEPENDENT, 
                        new int[] {1}),
				new PlotArgDescriptor("Z", "Z", 
						PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
						PlotArgDescriptor.RequiredType.REQUIRED,
						PlotArgDescriptor.DependentType.DEPENDENT,
						new int[] {1})	});
	}
    
    protected String getPlotType() {
        return "Stem";
    }
}
