package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

/**
 * The <code>PropertyPanel</code> used for Errorbar type series objects in the Property Editor.
 */
public class ErrorbarSeriesPropPanel extends AbstractLineSeriesPropPanel {

    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.ERRORBAR);
    }

    protected String getPlotType() {
        return "Errorbar"; //NON-NLS
    }

    /**
     * No plot type control for errorbar series, unlike the bar panel, which returns true.
     */
    protected boolean usesPlotTypeControl() {
        return false;
    }

}
