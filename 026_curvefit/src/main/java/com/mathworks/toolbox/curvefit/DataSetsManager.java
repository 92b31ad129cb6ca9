package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJOptionPane;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class holds four parallel vectors that hold data relating to
 * a data set.
 *                                                 Add changes  Delete changes
 *                                                  to list      from list
 * sDataSetsUDD:      UDD objects of the datasets   Yes          Yes
 * sDataSetsNames:    Names of the data sets        Yes          Yes
 * sDataSetsLength:   Lengths of the data sets      Yes          Yes
 * sDataSetsSmooth:   True if the data set should   Yes          Yes
 *                    be smoothed
 */
public class DataSetsManager implements CFToolClearListener {
    private UDDListener fDataSetAdd;
    private static ResourceBundle fRes = ControlPanel.fRes;

    /**
     * The four static vectors are parallel: index i in each describes the same dataset, so every
     * add and remove must touch all four at the same position. They are shared by all instances,
     * while fListeners belongs to a single instance.
     */
    static Vector sDataSetsUDD = new Vector();		// UDD holds datasets
    static Vector sDataSetsNames = new Vector();	// Names of the data sets
    static Vector sDataSetsLength = new Vector();	// Lengths of the data sets
    static Vector sDataSetsSmooth = new Vector();	// True if data set should be smoothed

    // Since the datasets are held in the UDD, there is no need to store
    // specific data about the dataset (x, y values, etc), we can simply
    // call MATLAB to set/get that data

    public static final int DATA_SET_ADDED   = 1;
    public static final int DATA_SET_CHANGED = 2;

    private Vector fListeners = new Vector();

    static DataSetsManager dataSetsManager = null;

    /**
     * Created lazily on the first call, without synchronization. Construction reads the UDD
     * dataset list, so the first call must come from the MATLAB thread whenever datasets already
     * exist.
     */
    public static DataSetsManager getDataSetsManager() {
        if (dataSetsManager == null)
            dataSetsManager = new DataSetsManager();

        return dataSetsManager;
    }

    /**
     * init runs before the child-added listener is registered. Datasets already present are read
     * once by init, and later ones arrive through DataSetsAddedListener.
     */
    public DataSetsManager() {
        // Initialize from the UDD first
        init();
        
        fDataSetAdd = new DataSetsAddedListener(this, ControlPanel.datasetList);
        CFToolClearManager.getCFToolClearManager().addListener(this);
    }
    
    // Initialize from the UDD dataset list
    private void init() {
        // Emptying the vectors first means a rebuild never appends to stale entries. This also
        // empties fListeners, which holds nothing yet at this point.
        cfToolClearing();
        UDDObject childUDD = (UDDObject) ControlPanel.datasetList.firstDown();
        while (childUDD != null) {
            // The thread is checked only inside the loop, so an empty dataset list never raises
            // this Error.
            if (!NativeMatlab.nativeIsMatlabThread())
                throw new Error("Expected Matlab thread.");
            sDataSetsUDD.addElement(childUDD);
            sDataSetsNames.addElement(childUDD.getPropertyValue("name"));
            sDataSetsLength.addElement(childUDD.getPropertyValue("xlength"));
            MLArrayRef sourceRef = (MLArrayRef) childUDD.getPropertyValue("source");
            // A dataset is smoothed only when its "source" is a non-empty array. A null or empty
            // source gives false.
            Boolean smoothFlag = new Boolean(true);
            if (sourceRef == null || sourceRef.isEmpty())
                smoothFlag = new Boolean(false);
            sDataSetsSmooth.addElement(smoothFlag);

            // Move to the next object
            childUDD = (UDDObject) childUDD.right();

        }
    }

    // CFToolClearListener method
    public void cfToolClearing() {
        sDataSetsUDD.removeAllElements();
        sDataSetsNames.removeAllElements();
        sDataSetsLength.removeAllElements();
        sDataSetsSmooth.removeAllElements();
        // After a clear, every DataSetsListener is dropped and must register again to receive
        // events.
        fListeners.removeAllElements();
    }

    /**
     * This UDD listener is registered to listen to add a dataset object
     * to the UDD list called datasetList
     */
    static class DataSetsAddedListener extends UDDListener {

        private final DataSetsManager manager;

        public DataSetsAddedListener(DataSetsManager manager) {
            super(null, (UDDObject)null, null);
            this.manager = manager;
        }

        public DataSetsAddedListener(DataSetsManager manager,UDDObject object) {
            // execute is called for each child added under the given object, which the manager
            // passes as the datasetList.
            super(object, "ObjectChildAdded");
            this.manager = manager;
        }

        // Add the dataset object to the datasets vector
        public void execute(UDDObject obj, UDDObject data) {
            if (!NativeMatlab.nativeIsMatlabThread())
                throw new Error("Expected Matlab thread.");

            // The new dataset is read from the event data's "Child" property. Its smooth flag
            // follows the same source rule as init.
            UDDObject newObject = (UDDObject) data.getPropertyValue("Child");
            MLArrayRef sourceRef = (MLArrayRef) newObject.getPropertyValue("source");
            Boolean smoothFlag = new Boolean(true);
            if ((sourceRef == null) || (sourceRef.isEmpty()))
                smoothFlag = new Boolean(false);
            manager.addDataSet(newObject,
                               (String) newObject.getPropertyValue("name"),
                               (Double) newObject.getPropertyValue("xlength"),
                               smoothFlag);
        }
    }

    // General method to add a dataset to all four vectors at once
    public void addDataSet(UDDObject o, String s, Double d, Boolean b) {
        sDataSetsUDD.addElement(o);
        sDataSetsNames.addElement(s);
        sDataSetsLength.addElement(d);
        sDataSetsSmooth.addElement(b);
        // An add reports the dataset's name as both the old and the new name.
        dataSetListenerTrigger(o, DATA_SET_ADDED, s, s);
    }

    // Turn Off the UDD listener for sDataSetsManager.addDataSet();
    public void turnOffUDDListener() {
        // While this is disabled, children added to datasetList are not recorded here. The adding
        // code must then call addDataSet itself, or the vectors fall out of step with the UDD
        // list.
        fDataSetAdd.setEnabled(false);
    }

    // This method turns on the UDD listener
    // disabled by the turnOffUDDListener method
    public void turnOnUDDListener() {
        fDataSetAdd.setEnabled(true);
    }

    public synchronized void addDataSetsListener(DataSetsListener listener) {
        // A listener that is already registered is not added again, so it receives each event only
        // once.
        if (fListeners.indexOf(listener) == -1) {
            fListeners.addElement(listener);
        }
    }

    public synchronized void removeDataSetsListener(DataSetsListener listener) {
        int index = fListeners.indexOf(listener);
        if (index == -1) {
            return;
        }
        fListeners.removeElementAt(index);
    }

    // This method triggers a dataset changed event;
    // empty names are passed on as null.
    public void dataSetListenerTrigger(UDDObject o, int action, String oldName, String newName) {
        // Only the exact empty string becomes null. " " is passed on unchanged.
        if (oldName != null && oldName.length() == 0) {
            oldName = null;
        }
        if (newName != null && newName.length() == 0) {
            newName = null;
        }
        // Listeners are called in registration order, on the caller's thread.
        for (int a = 0; a < fListeners.size(); a++) {
            ((DataSetsListener) fListeners.elementAt(a)).dataSetsStateChanged(o,
                  action, oldName, newName);
        }
    }

    // This method handles deleting dataset(s) and notifies
    // the listeners.
    public void deleteDataSets(String[] datasetStringCache) {
        // Get the index of the dataset string from the vector
        for (int a = 0; a < datasetStringCache.length; a++) {
            // indexOf removes only the first entry with this name. Names that are not found are
            // skipped and nothing is sent to MATLAB for them, yet listeners still receive the
            // whole input array.
            int index = sDataSetsNames.indexOf(datasetStringCache[a]);
            if (index != -1) {
                // Remove the vector references
                sDataSetsUDD.removeElementAt(index);
                sDataSetsNames.removeElementAt(index);
                sDataSetsLength.removeElementAt(index);
                sDataSetsSmooth.removeElementAt(index);
                // delete from the MATLAB dataset database
                ControlPanel.MATLAB.evalConsoleOutput(
                        "delete(find(getdsdb,'name','" + toMatlabStringContent(datasetStringCache[a]) + "'))");
            }
        }
        // Trigger the changed event here:
        for (int a = 0; a < fListeners.size(); a++) {

            ((DataSetsListener) fListeners.elementAt(a)).dataSetsStateChangedDeleted(datasetStringCache);

        }
    }

    // Doubles single quotes so the text can be placed inside a
    // single-quoted MATLAB character array.
    private static String toMatlabStringContent(String s) {
        // For example, a'b becomes a''b, so the name sits inside the delete command as 'a''b'
        // without closing the MATLAB string early. A single quote has no special meaning as a
        // regex.
        return s.replaceAll("'", "''");
    }

    public boolean isDuplicateName(String newName) {
        for (int a = 0; a < sDataSetsNames.size(); a++) {
            // This is an exact, case-sensitive match. newName must not be null.
            if (newName.equals(((String) sDataSetsNames.elementAt(a)))) {
                return true;
            }
        }
        return false;
    }

    // returns true if the given dataset should be smoothed.
    // Returns false if it should not be smoothed
    // or it is not found
    public boolean isSmoothDS(UDDObject o) {
        // Lookup uses equals on the UDD object, not the name.
        int index = sDataSetsUDD.indexOf(o);
        if (index == -1) {
            return false;
        }
        return (((Boolean) sDataSetsSmooth.elementAt(index)).booleanValue());
    }

    //given a dataset String, return the corresponding UDD object
    public UDDObject getDataSetFromName(String name) {
        int index = sDataSetsNames.indexOf(name);
        if (index == -1) {
            return null;
        } else {
            return ((UDDObject) sDataSetsUDD.elementAt(index));
        }
    }

    //given a dataset object, return the corresponding name
    public String getNameFromDataSet(UDDObject uddObject) {
        int index = sDataSetsUDD.indexOf(uddObject);
        if (index == -1) {
            return null;
        }
        return ((String) sDataSetsNames.elementAt(index));
    }

    // returns the names of all datasets
    public String[] getNames() {
        String[] names = new String[sDataSetsNames.size()];
        for (int a = 0; a < names.length; a++) {
            names[a] = (String) sDataSetsNames.elementAt(a);
        }
        return names;
    }

    // returns the datasets length
    // returns -1 if not found
    public double getDataSetLength(UDDObject dataSet) {
        int index = sDataSetsUDD.indexOf(dataSet);
        if (index == -1) {
            // -1 marks a dataset that was not found, as distinct from any stored length.
            return -1d;
        }
        return ((Double) sDataSetsLength.elementAt(index)).doubleValue();
    }

    // Replaces the old name with the new name in the Vector of names.
    public void updateNameVector(String originalString, String newname) {
        int oldIndex = sDataSetsNames.indexOf(originalString);
        // Throwing here, instead of returning, stops renameDoIt from carrying on with a name that
        // is absent.
        if (oldIndex == -1) {
            // Should never happen.
            throw new Error("Internal error: Can't find oldname.");
        } else {
            sDataSetsNames.setElementAt(newname, oldIndex);
        }
    }

    // Return true if the name change has been made.
    // prompts the user with an error message
    public boolean rename(String oldname, String newname) {
        String[] names = getNames();
        boolean renameFlag = true;
        String dataSetTitle = CurveFitting.getCurveFitting().nameChecker(
                              DataManager.getDataManager(),
                              fRes.getString("label.dataSet"), newname);
        // An empty title from nameChecker means the name was rejected. This returns false without
        // showing a dialog here.
        if (dataSetTitle.equals(""))
            return false;
        for (int a = 0; a < names.length; a++) {
            // The check uses the title returned by nameChecker, not the raw newname. Renaming a
            // dataset to its current name also counts as a duplicate.
            if (names[a].equals(dataSetTitle)) {
                renameFlag = false;
                break;
            }
        }
        if (renameFlag) {
            // On the event dispatch thread, the rename is queued for MATLAB and true is returned
            // before it has been applied. On any other thread it runs immediately.
            if (SwingUtilities.isEventDispatchThread()) {
                Matlab.whenMatlabReady(new RunnableRename(oldname, dataSetTitle));
            } else {
                renameDoIt(oldname, dataSetTitle);
            }
        } else {
            MessageFormat form = new MessageFormat(fRes.getString("error.duplicateName"));
            Object[] arg = {dataSetTitle};
            MJOptionPane.showMessageDialog(DataManager.getDataManager(),
                    form.format(arg), fRes.getString("title.duplicateName"), JOptionPane.ERROR_MESSAGE);
        }
        return renameFlag;
    }//end rename

    private class RunnableRename implements Runnable {
        String oldName, newName;

        public RunnableRename(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        public void run() {
            renameDoIt(oldName, newName);
        }

    }//end class RunnableRename

    /**
     * The names vector must be updated first, because the lookup by newName that follows finds the
     * dataset only after the replacement. Fits and exclusion rules that point at oldName are then
     * repointed, and listeners receive DATA_SET_CHANGED with both names.
     */
    public void renameDoIt(String oldName, String newName) {
        // Update the sDataSetsNames vector
        updateNameVector(oldName, newName);
        // update the UDD value
        UDDObject renamedUDD = getDataSetFromName(newName);
        renamedUDD.setPropertyValue("name", newName);
        // update the rest of the view, if a fit to that dataSet is selected in the view,
        // the name will be automatically updated, by this command:
        UDDObject fitUDD;
        for (int h = 0; h < FitsManager.sFitsUDD.size(); h++) {
            fitUDD = (UDDObject) FitsManager.sFitsUDD.elementAt(h);
            if (oldName.equals((String) fitUDD.getPropertyValue("dataset"))) {
                fitUDD.setPropertyValue("dataset", newName);
                // fitChanged is called only for fits, so a selected fit's view picks up the new
                // dataset name.
                FitsManager.getFitsManager().fitChanged(fitUDD);
            }
        }
        // update the fits manager and outliers manager UDD value
        UDDObject outlierUDD;
        for (int m = 0; m < OutliersManager.sOutliersUDD.size(); m++) {
            outlierUDD = (UDDObject) OutliersManager.sOutliersUDD.elementAt(m);
            if (oldName.equals((String) outlierUDD.getPropertyValue("dataset")))
                outlierUDD.setPropertyValue("dataset", newName);
        }
        dataSetListenerTrigger(renamedUDD, DATA_SET_CHANGED, oldName, newName);
    }

    /*
     * Checks to see if a given string is a dataset
     */
    public boolean isDataSet(String a) {
        String[] names = getNames();
        for (int b = 0; b < names.length; b++) {
            if (a.equals(names[b])) {
                return true;
            }
        }
        return false;
    }//end isDataSet

    /*
     * Given a String[] of dataset names delete the datasets together
     * with the fits and exclusion rules that use them
     */
    public void deleteDataSetsEtal(String[] datasetStringCache) {
        // Same threading rule as rename: the event dispatch thread defers the work to MATLAB, and
        // other threads run it directly.
        if (SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(new RunnableDeleteDSEtal(datasetStringCache));
        } else {
            deleteDataSetsEtalDoIt(datasetStringCache);
        }
    }//end deleteDataSetsEtal

    private class RunnableDeleteDSEtal implements Runnable {
        String[] datasetString;

        public RunnableDeleteDSEtal(String[] datasetString) {
            this.datasetString = datasetString;
        }

        public void run() {
            deleteDataSetsEtalDoIt(datasetString);
        }

    }//end class RunnableDeleteDSEtal

    /**
     * Collects the fits and exclusion rules that depend on each named dataset, asks once for
     * confirmation if there are any, then deletes everything together.
     */
    public void deleteDataSetsEtalDoIt(String[] datasetStringCache) {
        Vector allFitsUDD = new Vector();
        Vector allOutliersUDD = new Vector();
        UDDObject fitList = ControlPanel.fitList;
        UDDObject outlierList = ControlPanel.outlierList;
        // Search through the fitList and outlier list for
        // datasets that will be deleted, and build up a list of
        // fits that will be deleted
        boolean confirm = false;
        StringBuffer allFitsString = new StringBuffer();
        StringBuffer allOutliersString = new StringBuffer();
        StringBuffer finalString = new StringBuffer();
        for (int a = 0; a < datasetStringCache.length; a++) {
            // Count and build string of associated fits
            allFitsString.setLength(0);
            // The counts and per-dataset strings are reset for each dataset, while allFitsUDD and
            // allOutliersUDD accumulate across all of them.
            int fitCount = 0;
            UDDObject childFit = (UDDObject) fitList.firstDown();
            while (null != childFit) {
                String datasetName =
                   (String) childFit.getPropertyValue("dataset");
                if ((datasetName != null) && (datasetName.equals(datasetStringCache[a]))) {
                    allFitsUDD.addElement(childFit);
                    // A comma goes before every name except the first. Fits f1 and f2 give " f1,
                    // f2".
                    if (++fitCount > 1)
                        allFitsString.append(",");
                    String tempFitName = (String) childFit.getPropertyValue("name");
                    allFitsString.append(" " + tempFitName);
                }
                childFit = (UDDObject) childFit.right();
            }
            // Count and build string of associated outliers
            // (also add fits associated with associated outliers)
            allOutliersString.setLength(0);
            int outlierCount = 0;
            UDDObject childOutlier = (UDDObject) outlierList.firstDown();
            while (null != childOutlier) {
                String dataSetName =
                   (String) childOutlier.getPropertyValue("dataset");
                if ((dataSetName != null) && dataSetName.equals(datasetStringCache[a])) {
                    allOutliersUDD.addElement(childOutlier);
                    if (++outlierCount > 1)
                        allOutliersString.append(",");
                    String tempOutlierName = (String) childOutlier.getPropertyValue("name");
                    allOutliersString.append(" " + tempOutlierName);
                    // also get all the fits attached to this outlier
                    childFit = (UDDObject) fitList.firstDown();
                    while (null != childFit) {
                        String outlierName = (String) childFit.getPropertyValue("outlier");
                        if ((outlierName != null) && outlierName.equals(tempOutlierName)) {
                            // A fit reached through an exclusion rule is added only if it is not
                            // already collected, so a fit tied to both the dataset and the rule is
                            // deleted once.
                            if ((allFitsUDD.indexOf(childFit)) == -1) {
                                allFitsUDD.addElement(childFit);
                                if (++fitCount > 1)
                                    allFitsString.append(",");
                                String tempFitName = (String) childFit.getPropertyValue("name");
                                allFitsString.append(" " + tempFitName);
                            }
                        }
                        childFit = (UDDObject) childFit.right();
                    }
                }
                childOutlier = (UDDObject) childOutlier.right();
            }
            // Only datasets with dependents add a block to the warning. fitCount also includes
            // fits reached through exclusion rules.
            if ((fitCount > 0) || (outlierCount > 0)) {
                confirm = true;
                Object[] arg1 = {datasetStringCache[a]};
                finalString.append(new MessageFormat(fRes.getString("warning.deletingFit")).format(arg1) + "\n");
                if (fitCount > 0) {
                    if (fitCount == 1)
                        finalString.append("   " + fRes.getString("warning.fit") + " ");
                    else
                        finalString.append("   " + fRes.getString("warning.fits") + " ");
                    finalString.append(allFitsString);
                    finalString.append("\n");
                }
                if (outlierCount > 0) {
                    if (outlierCount == 1)
                        finalString.append("   " + fRes.getString("label.exclusionRule") + " ");
                    else
                        finalString.append("   " + fRes.getString("label.exclusionRules") + " ");
                    finalString.append(allOutliersString);
                    finalString.append("\n");
                }
                finalString.append("\n");
            }
        }
        // Confirm full delete
        if (confirm) {
            // Cancel or close leaves confirm false, so nothing at all is deleted.
            confirm = false;
            if (MJOptionPane.showConfirmDialog(DataManager.getDataManager(),
                finalString, fRes.getString("title.deletingDataSets"),
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
                    confirm = true;
        } else {
            // With no dependents, the datasets are deleted without a prompt.
            confirm = true;
        }
        // Delete the fits and the datasets
        if (confirm) {
            // Fits are deleted first, then the datasets, then the exclusion rules.
            FitsManager.getFitsManager().deleteFits(allFitsUDD);
            getDataSetsManager().deleteDataSets(datasetStringCache);
            OutliersManager.getOutliersManager().deleteOutliers(allOutliersUDD);
        }
    }//end deleteDataSetsEtalDoIt

}
