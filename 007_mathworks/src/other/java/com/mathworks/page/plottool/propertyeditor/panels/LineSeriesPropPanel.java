/*
 * Configures the property panel for line series objects. It supplies a plot signature with X, Y
 * and Z arguments and names the plot type "Line". When the edited object changes and the plot type
 * control is in use, it decides whether to show that control, then rebuilds its combo on the event
 * thread. Lines that MATLAB reports as datetime or polar, by the presence of the XTimePlotData or
 * ThetaData property, hide the combo and its label.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;

import javax.swing.SwingUtilities;

public class LineSeriesPropPanel extends AbstractLineSeriesPropPanel {

    /**
     * Each argument takes the size {1}. X may be omitted, Y is required, and Z is required and
     * marked dependent while X and Y are independent. Descriptions come from the widget resource
     * bundle.
     */
    @Override
    protected PlotSignature getPlotSignature() {
        return new PlotSignature("Plot",
                "plot",
                new PlotArgDescriptor[] { new PlotArgDescriptor("X",
                        "X",
                        PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                        PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1 }),
                        new PlotArgDescriptor("Y",
                                "Y",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                PlotArgDescriptor.RequiredType.REQUIRED,
                                PlotArgDescriptor.DependentType.INDEPENDENT,
                                new int[] { 1 }),
                        new PlotArgDescriptor("Z",
                                "Z",
                                PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                PlotArgDescriptor.RequiredType.REQUIRED,
                                PlotArgDescriptor.DependentType.DEPENDENT,
                                new int[] { 1 })});
    }

    @Override
    protected String getPlotType() {
        return "Line";
    }

    @Override
    public void setObject(Object o) {
        super.setObject(o);
        if (usesPlotTypeControl()) {
            // Visibility is decided from the new object first, and both steps run only when the
            // plot type control is in use.
            setPlotTypeInvisibleIfDatetimeLineOrPolar(o);

            // The rebuild is queued on the event thread, and the flag is raised before
            // removeAllItems and lowered after updatePlotTypeCombo, so every item change made here
            // happens while it is set.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fIgnorePlotTypeChangeEvents = true;
                    fPlotTypeCB.removeAllItems();
                    // Passes the number of selected objects, or 0 when none are set.
                    updatePlotTypeCombo(fPlotTypeCB,
                            getPlotType(),
                            fObjects == null ? 0 : fObjects.length);
                    fIgnorePlotTypeChangeEvents = false;
                }
            });
        }
    }

    private void setPlotTypeInvisibleIfDatetimeLineOrPolar(Object o) {
        // The MATLAB query runs on the calling thread and its result is captured as a final local
        // for the runnable: true shows the combo and label, false hides both.
        final boolean state = !isDatetimeOrPolarLine(o);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fPlotTypeCB.setVisible(state);
                fPlotTypeLabel.setVisible(state);
            }
        });
    }

    /**
     * A non-array argument fails the cast and is wrapped as a one-element array. Returns true as
     * soon as any line has either property. Returns false for an empty array, when no line has
     * them, or, after logging, when any MATLAB call throws.
     */
    protected boolean isDatetimeOrPolarLine(Object o) {
        Object[] objects;
        try {
            objects = (Object[]) o;
        } catch (ClassCastException ce) {
            objects = new Object[]{o};
        }

        try {
            for (Object line: objects) {
                boolean[] output = (boolean[]) Matlab.mtFeval("isprop", new Object[]{line, "XTimePlotData"}, 1);
                if (output[0]) {
                    return true;
                }

                output = (boolean[]) Matlab.mtFeval("isprop", new Object[]{line, "ThetaData"}, 1);
                if (output[0]) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Log.log("Matlab.mtFeval 'isprop' called failed.");
            return false;
        }
    }
}
