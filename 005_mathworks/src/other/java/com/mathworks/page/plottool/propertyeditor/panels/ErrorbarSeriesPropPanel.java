/*
 * Supplies the errorbar variant of the line-series property panel. It answers the three hooks with
 * the ERRORBAR plot signature, the type string "Errorbar", and false for the plot-type control,
 * and adds no controls of its own.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

public class ErrorbarSeriesPropPanel extends AbstractLineSeriesPropPanel {

    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.ERRORBAR);
    }

    protected String getPlotType() {
        return "Errorbar";
    }

    protected boolean usesPlotTypeControl() {
        return false;
    }
}
