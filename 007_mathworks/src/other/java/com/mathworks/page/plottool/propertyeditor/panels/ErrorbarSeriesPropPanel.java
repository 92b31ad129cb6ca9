/*
 * Supplies the errorbar-specific answers to the hooks that AbstractLineSeriesPropPanel lets
 * subclasses override: the argument signature of the errorbar call, a fixed plot type name, and a
 * flag that turns off the plot type control. The class holds no state of its own. Every call to
 * getPlotSignature therefore builds a new signature and looks each argument label up again from
 * the PlotWidgetsResources bundle. Nothing here depends on the selected objects, so all errorbar
 * panels give the same answers.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

/**
 * Handles property editor display for Errorbar series plots.
 */
public class ErrorbarSeriesPropPanel extends AbstractLineSeriesPropPanel {

    /**
     * Returns a Signature describing errorbar()'s call syntax.
     *
     */
    protected PlotSignature getPlotSignature() {
        // The six descriptors are listed in the order X, Y, XNeg, XPos, YNeg, YPos. Each pairs a
        // short argument name with a property name (XData, XNegativeDelta and so on), a data
        // source name, a localized label and its role. X is the only optional and the only
        // independent argument, so Y and all four deltas are required dependents. The delta
        // descriptors pass null for the data source name where X and Y pass their own names. Every
        // descriptor carries the same one-element array {1}.
        return new PlotSignature("errorbar", "errorbar",
                                 new PlotArgDescriptor[] {
                                     new PlotArgDescriptor("X",
                                                            "XData",   //NOI18N
                                                            "X",       //NOI18N
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.xdatasource"),
                                                            PlotArgDescriptor.RequiredType.OPTIONAL,
                                                            PlotArgDescriptor.DependentType.INDEPENDENT,
                                                            new int[]{1}),

                                     new PlotArgDescriptor("Y",
                                                            "YData",   //NOI18N
                                                            "Y",       //NOI18N
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.ydatasource"),
                                                            PlotArgDescriptor.RequiredType.REQUIRED,
                                                            PlotArgDescriptor.DependentType.DEPENDENT,
                                                            new int[]{1}),

                                     new PlotArgDescriptor("XNeg",
                                                            "XNegativeDelta",
                                                            null,
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.xnegativedelta"),
                                                            PlotArgDescriptor.RequiredType.REQUIRED,
                                                            PlotArgDescriptor.DependentType.DEPENDENT,
                                                            new int[]{1}),

                                     new PlotArgDescriptor("XPos",
                                                            "XPositiveDelta",
                                                            null,
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.xpositivedelta"),
                                                            PlotArgDescriptor.RequiredType.REQUIRED,
                                                            PlotArgDescriptor.DependentType.DEPENDENT,
                                                            new int[]{1}),

                                     new PlotArgDescriptor("YNeg",
                                                            "YNegativeDelta",
                                                            null,
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.ynegativedelta"),
                                                            PlotArgDescriptor.RequiredType.REQUIRED,
                                                            PlotArgDescriptor.DependentType.DEPENDENT,
                                                            new int[]{1}),

                                     new PlotArgDescriptor("YPos",
                                                            "YPositiveDelta",
                                                            null,
                                                            PlotWidgetsResources.getBundle()
                                                                        .getString("PlotMetadata.ypositivedelta"),
                                                            PlotArgDescriptor.RequiredType.REQUIRED,
                                                            PlotArgDescriptor.DependentType.DEPENDENT,
                                                            new int[]{1})
                                 });
    }

    /**
     * Get what type of plot this is.
     */
    protected String getPlotType() {
        // A constant string, so every errorbar panel reports the same type whatever objects are
        // selected.
        return "Errorbar";
    }

    /**
     * Returns false: this panel doesn't use the plot type control.
     */
    protected boolean usesPlotTypeControl() {
        return false;
    }
}
