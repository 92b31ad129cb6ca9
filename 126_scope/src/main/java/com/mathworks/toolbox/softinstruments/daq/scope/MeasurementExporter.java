/*
 * Builds a checkbox table of a scope's exportable measurements and sends the chosen values to
 * MATLAB, either as base-workspace variables, as overlaid plots or as one MAT-file save. The
 * constructor reads the first measurement pane's children and keeps every measurement whose type
 * is not None, Horiz or Vert. For each one it records a table row and, in a parallel list, the
 * MeasurementUI panel. The selection is read back as a flat list alternating variable name and
 * panel. That list is checked for empty values and pruned before each export method passes names
 * and values to MATLAB through Matlab.mtFeval.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.util.Vector;

public class MeasurementExporter extends Exporter {
    /**
     * Panels in the same order as the rows of data, so row i's panel is element i; filled only by
     * defineTableData.
     */
    private Vector measurementUIs;
    private Vector allMeasurementPanes;
    private MeasurementPane measurement;

    public MeasurementExporter(Scope scope,
                               Vector _allMeasurementPanes) {
        super(scope, "softscope_measurement_exporter");
        title = "Measurement Exporter";

        allMeasurementPanes = _allMeasurementPanes;

        // Four columns: include checkbox, channel, measurement type and the MATLAB variable name.
        columnNames = new String[4];
        columnNames[0] = " ";
        columnNames[1] = "Channel";
        columnNames[2] = "Type";
        columnNames[3] = "Variable Name";

        // Only the checkbox and variable name columns can be edited; channel and type are for
        // display.
        editableColumnIndices = new int[2];
        editableColumnIndices[0] = 0;
        editableColumnIndices[1] = 3;

        if (allMeasurementPanes != null &&
                allMeasurementPanes.size() > 0) {
            // Only the first pane in the list is used for export; any further panes are ignored.
            measurement = (MeasurementPane) allMeasurementPanes.elementAt(0);

            defineTableData();
            // defineTableData may clear isvalid, in which case no panel is laid out.
            if (valid()) layoutPanel();
        }
        else {
            TMStringUtil.error("No Measurements",
                    "There are no measurements.");
            isvalid = false;
        }
    }

    private void defineTableData() {
        Object[] children = measurement.getChildren();

        // getChildren returns null when the pane has never had a measurement added.
        if (children == null) {
            TMStringUtil.error("No Measurements",
                    "There are no measurements.");
            isvalid = false;
            return;
        }
        // The first pass only counts rows so the table array can be sized exactly before the
        // second pass fills it.
        int cnt = 0;

        for (int i = 0; i < children.length; i++) {
            MeasurementUI panel = (MeasurementUI) children[i];
            String type = panel.getSelectedType();

            if (!(type.equals("None") ||
                    type.equals("Horiz") ||
                    type.equals("Vert"))) {
                cnt++;
            }
        }

        if (cnt == 0) {
            TMStringUtil.error("No Exportable Measurements",
                    "There are no measurements to export." +
                    TMStringUtil.LINESEP +
                    "None, Horizontal and Vertical Measurements cannot be exported.");
            isvalid = false;
            return;
        }

        data = new Object[cnt][columnNames.length];
        measurementUIs = new Vector();
        int index = 0;

        for (int i = 0; i < children.length; i++) {
            MeasurementUI panel = (MeasurementUI) children[i];
            String type = panel.getSelectedType();

            if (!(type.equals("None") ||
                    type.equals("Horiz") ||
                    type.equals("Vert"))) {

                data[index][0] = new Boolean(true);
                data[index][1] = panel.getSelectedChannel();
                data[index][2] = type;
                // Default names number the exported rows, not the pane's children: if child 0 is
                // Max, child 1 is Horiz and child 2 is Mean, the rows are named m0 and m1.
                data[index][3] = "m" + index;
                index++;

                measurementUIs.addElement(panel);
            }
        }
    }

    private void layoutPanel() {
        createSelectionComponents(false);
        createTable("Select the measurements to export:",
                columnNames.length, 10, 90);
        createButtonPanel();
    }

    /**
     * Builds a flat vector with a variable name then a panel for each checked row. For example, m0
     * checked, m1 unchecked and m2 checked give [m0, panel0, m2, panel2]. The name is read from
     * the table cell, so a user edit in the variable name column is used.
     */
    public Vector getSelectedInfo() {
        int rows = data.length;
        Vector selectedPanels = new Vector();

        for (int i = 0; i < rows; i++) {
            if (((Boolean) data[i][0]).booleanValue()) {
                selectedPanels.addElement(data[i][3]);
                selectedPanels.addElement(measurementUIs.elementAt(i));
            }
        }

        return selectedPanels;
    }

    /**
     * Fails only when every selected measurement lacks values; a partial set only warns. An empty
     * selection produces an empty invalid list and returns true.
     */
    public boolean verifyExport() {
        Vector selectedData = getSelectedInfo();
        Vector invalidData = verifyDataToExport(selectedData);

        if (invalidData.size() > 0) {
            if (selectedData.size() == invalidData.size()) {
                TMStringUtil.error("Export Error",
                        "There is no data to export.");
                return false;
            }
            else {
                TMStringUtil.warn("Export Warning",
                        "Some measurements do not have data to export.");
            }
        }

        return true;
    }

    /**
     * Returns the selected pairs whose panel reports null or zero-length values, keeping the same
     * name-then-panel layout.
     */
    protected Vector verifyDataToExport(Vector selectedData) {
        Vector invalidData = new Vector();

        for (int i = 0; i < selectedData.size(); i += 2) {
            String name = (String) selectedData.elementAt(i);
            MeasurementUI panel = (MeasurementUI) selectedData.elementAt(i + 1);

            double[] data = panel.getMeasurementValues();
            if (data == null || data.length == 0) {
                invalidData.addElement(name);
                invalidData.addElement(panel);

            }
        }

        return invalidData;
    }

    /**
     * Prunes selectedData in place and returns that same vector, so the caller's vector loses the
     * invalid pairs too; pairs are matched by variable name.
     */
    protected Vector getValidMeasurementsToExport(Vector selectedData) {
        Vector invalidData = verifyDataToExport(selectedData);

        for (int i = 0; i < invalidData.size(); i += 2) {
            String name = (String) invalidData.elementAt(i);

            for (int j = 0; j < selectedData.size(); j += 2) {
                String nameInSelectedData = (String) selectedData.elementAt(j);

                if (nameInSelectedData.equals(name)) {
                    // The first removal shifts the panel into slot j, so removing j twice drops
                    // the whole name-panel pair.
                    selectedData.removeElementAt(j);
                    selectedData.removeElementAt(j);
                }
            }

        }

        return selectedData;
    }

    /**
     * Each valid pair becomes assignin('base', name, values) in MATLAB; a failure on one pair
     * shows an error and the loop goes on with the next.
     */
    public void exportToWorkspace(Vector selectedData, int format) {
        Vector validData = getValidMeasurementsToExport(selectedData);

        for (int i = 0; i < validData.size(); i += 2) {
            Object[] argsIn = new Object[3];
            argsIn[0] = "base";
            argsIn[1] = (String) validData.elementAt(i);
            argsIn[2] = ((MeasurementUI) validData.elementAt(i + 1)).getMeasurementValues();

            try {
                Matlab.mtFeval("assignin", argsIn, 0);
            } catch (Exception e) {
                TMStringUtil.error("Export Error",
                        "An error occurred while saving the data to the MATLAB workspace." +
                        TMStringUtil.LINESEP +
                        e.getMessage());
            }
        }
    }

    public void plot(Vector selectedData, int format) {
        Vector validData = getValidMeasurementsToExport(selectedData);
        Object[] argsIn = new Object[1];
        boolean holdOn = false;

        for (int i = 0; i < validData.size(); i += 2) {
            argsIn[0] = ((MeasurementUI) validData.elementAt(i + 1)).getMeasurementValues();

            try {
                Matlab.mtFeval("plot", argsIn, 0);

                // MATLAB's hold with no arguments toggles the hold state. It is toggled once,
                // after the first successful plot, so later measurements draw on the same axes. If
                // that plot throws, holdOn stays false and the next plot tries again.
                if (!holdOn) {

                    Matlab.mtFeval("hold", null, 0);
                    holdOn = true;
                }
            } catch (Exception e) {
                TMStringUtil.error("Export Error",
                        "An error occurred while plotting the data." +
                        TMStringUtil.LINESEP +
                        e.getMessage());
            }
        }

        try {
            // Toggles hold a second time so it returns to the state it had before the export.
            if (holdOn) {
                Matlab.mtFeval("hold", null, 0);
            }
        } catch (Exception e) {
            TMStringUtil.error("Export Error",
                    "An error occurred while plotting the data." +
                    TMStringUtil.LINESEP +
                    e.getMessage());
        }
    }

    public void save(Vector selectedData, String fileName, int format) {
        Vector validData = getValidMeasurementsToExport(selectedData);
        // Two leading slots hold the command name and file name, then the name-values pairs
        // follow; two valid measurements give [command, file, m0, values0, m1, values1].
        Object[] argsIn = new Object[validData.size() + 2];
        argsIn[0] = "privateExportToMatFile";
        argsIn[1] = fileName;

        for (int i = 0; i < validData.size(); i += 2) {
            argsIn[i + 2] = (String) validData.elementAt(i);
            argsIn[i + 3] = ((MeasurementUI) validData.elementAt(i + 1)).getMeasurementValues();
        }

        try {
            // All measurements go to the file in one call, so any failure skips the whole save and
            // shows a single error.
            Matlab.mtFeval("daqguisgate", argsIn, 0);
        } catch (Exception e) {
            TMStringUtil.error("Export Error",
                    "An error occurred while saving the data to a MAT-file." +
                    TMStringUtil.LINESEP +
                    e.getMessage());
        }
    }
}
