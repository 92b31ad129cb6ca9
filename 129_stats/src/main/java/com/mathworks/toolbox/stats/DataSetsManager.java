package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Holds the data sets of the distribution fitting tool, each an engine object named by its
 * "name" property, read from the engine's data set database; tells its listeners when sets are
 * added or deleted.
 */
public class DataSetsManager {

    private static DataSetsManager sManager = null;

    Vector sDataSetsUDD;
    private Vector fListeners = new Vector();

    public static DataSetsManager getDataSetsManager() {
        if (sManager == null) sManager = new DataSetsManager();
        return sManager;
    }

    /**
     * Starts from the sets the engine's data set database holds, and follows the sets the engine
     * adds to it, telling each listener of the new set (state 1).
     */
    private DataSetsManager() {
        sDataSetsUDD = DataSetsManager.children(DistributionFitting.datasetList);
        if (DistributionFitting.datasetList != null) {
            new UDDListener(DistributionFitting.datasetList, "ObjectChildAdded") {
                public void execute(UDDObject db, UDDObject event) {
                    dataSetAdded((UDDObject) event.getPropertyValue("Child"));
                }
            };
        }
    }

    void dataSetAdded(UDDObject ds) {
        sDataSetsUDD.addElement(ds);
        String name = (String) ds.getPropertyValue("name");
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((DataSetsListener) listeners.elementAt(i)).dataSetsStateChanged(ds, 1, name, name);
    }

    /**
     * The objects an engine database holds, in its order; none when there is no database.
     */
    static Vector children(UDDObject db) {
        Vector v = new Vector();
        for (UDDObject o = db == null ? null : (UDDObject) db.firstDown(); o != null; o = (UDDObject) o.right())
            v.addElement(o);
        return v;
    }

    public void addDataSetsListener(DataSetsListener l) {
        if (!fListeners.contains(l)) fListeners.addElement(l);
    }

    public void removeDataSetsListener(DataSetsListener l) {
        fListeners.removeElement(l);
    }

    public String[] getNames() {
        String[] names = new String[sDataSetsUDD.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) ((UDDObject) sDataSetsUDD.elementAt(i)).getPropertyValue("name");
        return names;
    }

    public UDDObject getDataSetFromName(String name) {
        for (int i = 0; i < sDataSetsUDD.size(); i++) {
            UDDObject ds = (UDDObject) sDataSetsUDD.elementAt(i);
            if (name != null && name.equals(ds.getPropertyValue("name"))) return ds;
        }
        return null;
    }

    /**
     * Tells each listener that the set was renamed (state 2).
     */
    void dataSetRenamed(UDDObject ds, String oldName, String newName) {
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((DataSetsListener) listeners.elementAt(i)).dataSetsStateChanged(ds, 2, oldName, newName);
    }

    /**
     * Deletes the named sets and tells each listener which were deleted.
     */
    public void deleteDataSetsEtal(String[] names) {
        Vector deleted = new Vector();
        Vector deletedNames = new Vector();
        for (int i = 0; i < names.length; i++) {
            UDDObject ds = getDataSetFromName(names[i]);
            if (ds == null) continue;
            sDataSetsUDD.removeElement(ds);
            deleted.addElement(ds);
            deletedNames.addElement(names[i]);
        }
        UDDObject[] dsArray = (UDDObject[]) deleted.toArray(new UDDObject[0]);
        String[] nameArray = (String[]) deletedNames.toArray(new String[0]);
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((DataSetsListener) listeners.elementAt(i)).dataSetsDeleted(dsArray, nameArray);
    }
}
