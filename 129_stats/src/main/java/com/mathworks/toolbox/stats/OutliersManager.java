package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the exclusion rules of the distribution fitting tool, each an engine object named by its
 * "name" property, read from the engine's exclusion database.
 */
public class OutliersManager {

    private static OutliersManager sManager = null;

    Vector sOutliersUDD;
    private Vector fListeners = new Vector();

    public static OutliersManager getOutliersManager() {
        if (sManager == null) sManager = new OutliersManager();
        return sManager;
    }

    /**
     * Starts from the rules the engine's exclusion database holds.
     */
    private OutliersManager() {
        sOutliersUDD = DataSetsManager.children(DistributionFitting.outlierList);
    }

    public void addOutliersListener(OutliersListener l) {
        if (!fListeners.contains(l)) fListeners.addElement(l);
    }

    public void removeOutliersListener(OutliersListener l) {
        fListeners.removeElement(l);
    }

    public Vector getOutlierNames() {
        Vector names = new Vector();
        for (int i = 0; i < sOutliersUDD.size(); i++)
            names.addElement(((UDDObject) sOutliersUDD.elementAt(i)).getPropertyValue("name"));
        return names;
    }

    public String[] getNames() {
        return (String[]) getOutlierNames().toArray(new String[0]);
    }

    public UDDObject getOutlierFromName(String name) {
        int index = getOutlierNames().indexOf(name);
        return index == -1 ? null : (UDDObject) sOutliersUDD.elementAt(index);
    }

    /**
     * Tells each listener that the rule was renamed (state 3).
     */
    void outlierRenamed(UDDObject outlier, String oldName, String newName) {
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((OutliersListener) listeners.elementAt(i)).outliersStateChanged(outlier, 3, oldName, newName);
    }
}
