package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the fits of the distribution fitting tool, read from the engine's fit database: each fit
 * is an engine object named by its "name" property, good when its "isGood" property is true.
 * Tells its listeners of renamed and deleted fits.
 */
public class FitsManager {

    private static FitsManager sManager = null;

    /** The fits, parallel to sFitsName. */
    public Vector sFitsUDD;
    private Vector sFitsName = new Vector();
    private Vector fListeners = new Vector();

    public static FitsManager getFitsManager() {
        if (sManager == null) sManager = new FitsManager();
        return sManager;
    }

    private FitsManager() {
        sFitsUDD = DataSetsManager.children(DistributionFitting.fitList);
        for (int i = 0; i < sFitsUDD.size(); i++)
            sFitsName.addElement(((UDDObject) sFitsUDD.elementAt(i)).getPropertyValue("name"));
    }

    public void addFitsListener(FitsListener l) {
        if (!fListeners.contains(l)) fListeners.addElement(l);
    }

    public void removeFitsListener(FitsListener l) {
        fListeners.removeElement(l);
    }

    public UDDObject getFitFromName(String fitName) {
        int index = sFitsName.indexOf(fitName);
        return index == -1 ? null : (UDDObject) sFitsUDD.elementAt(index);
    }

    public String getNameFromFit(UDDObject fit) {
        int index = sFitsUDD.indexOf(fit);
        return index == -1 ? null : (String) sFitsName.elementAt(index);
    }

    /** A fit this manager does not hold is not good. */
    public boolean isGoodFit(UDDObject fit) {
        return sFitsUDD.contains(fit) && Boolean.TRUE.equals(fit.getPropertyValue("isGood"));
    }

    public Vector getGoodFitNames() {
        Vector names = new Vector();
        for (int i = 0; i < sFitsUDD.size(); i++)
            if (isGoodFit((UDDObject) sFitsUDD.elementAt(i)))
                names.addElement(sFitsName.elementAt(i));
        return names;
    }

    public void updateNameVector(String oldName, String newName) {
        int index = sFitsName.indexOf(oldName);
        if (index != -1) sFitsName.setElementAt(newName, index);
    }

    /** Tells the listeners that the fit was renamed from oldName to newName. */
    public void fitChanged(UDDObject fit, String oldName, String newName) {
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((FitsListener) listeners.elementAt(i)).fitsStateChanged(fit, 2, oldName, newName);
    }

    public void deleteFits(UDDObject[] fits) {
        Vector names = new Vector();
        for (int i = 0; i < fits.length; i++) {
            int index = sFitsUDD.indexOf(fits[i]);
            if (index == -1) continue;
            names.addElement(sFitsName.elementAt(index));
            sFitsUDD.removeElementAt(index);
            sFitsName.removeElementAt(index);
        }
        String[] deleted = (String[]) names.toArray(new String[0]);
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((FitsListener) listeners.elementAt(i)).fitsDeleted(deleted);
    }

    /** Opens the named fit in its fitting window. */
    public void editFit(String fitName) {
        Fitting.getFitting().showEditFit(getFitFromName(fitName));
    }
}
