/*
 * Lists every child of the "Measurements" pane as a "channel - type" row and marks the chosen
 * rows' measurement channels as selected in the object registry. Row i always stands for pane
 * child i, so names and selections rely on the children keeping their order.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.util.Vector;

import javax.swing.event.ListSelectionEvent;

public class MeasurementPropertyPage extends PropertyPage {
    private Vector allMeasurementPanes;
    private MeasurementPane measurementPane;
    private ObjectRegistry registry;

    public MeasurementPropertyPage(Vector allMeasurementPanes, ObjectRegistry registry) {
        this.allMeasurementPanes = allMeasurementPanes;
        this.registry = registry;

        measurementPane = (MeasurementPane) getPane("Measurements", allMeasurementPanes);

        createPropertyPage("measurements",getListedNames(),this.registry);
    }

    /**
     * Returns null, not an empty array, when the pane reports no children array.
     */
    protected String[] getListedNames() {
        Object []c = measurementPane.getChildren();
        if (c == null)
            return null;

        String [] names = new String [c.length];
        for (int i = 0; i < c.length; i++) {
            MeasurementUI ui = (MeasurementUI) c [i];
            names[i] = ui.getSelectedChannel() + " - " + ui.getSelectedType();
        }
        return names;
    }

    public void valueChanged (ListSelectionEvent e) {
        if (listBox.getSelectedIndex() == -1)
            return;

        // A cleared selection (index -1) is ignored above; otherwise all selected rows are sent to
        // the registry in one call.
        Object o[] = getMeasurementObjectArray(listBox.getSelectedIndices());
        if (o != null)
            registry.setSelected(o, true);
    }

    /**
     * Returns null when either the index list or the children are missing or empty, so
     * valueChanged skips the registry.
     */
    protected Object[] getMeasurementObjectArray(int[] indices) {
        Object []c = measurementPane.getChildren();
        if (c == null || indices == null || indices.length == 0 || c.length == 0)
            return null;

        Object[] results = new Object[indices.length];
        for(int i = 0; i < results.length; i++)
            results[i] = ((MeasurementUI)c[indices[i]]).getMeasurementChannel();
        return results;
    }

    public void update() {
        super.update();

        // With nothing selected but at least one row, the first row is selected.
        if (listBox.getSelectedIndex() == -1) {  // no selection
            if (listBox.getModel().getSize() != 0)
                listBox.setSelectedIndex(0);
            return;
        }
    }
}
