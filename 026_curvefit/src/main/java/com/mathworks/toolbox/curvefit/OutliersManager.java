/*
 * Keeps three parallel static vectors (outlier object, name, length) that mirror the children of
 * ControlPanel.outlierList, and tells registered OutliersListener objects when an outlier is
 * added, deleted or changed. Construction first loads the current children. It then creates a
 * listener for ObjectChildAdded events on that list, which appends later children and notifies
 * listeners. Deletion removes the entry at one index from all three vectors and runs a MATLAB
 * delete command. Renaming checks the new name, updates the name vector, then sets the object's
 * name and rewrites fit references on MATLAB's thread.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class OutliersManager implements CFToolClearListener {
    /**
     * Passed as the flag argument of outliersStateChanged.
     */
    public static final int OUTLIER_ADDED = 1;
    public static final int OUTLIER_DELETED = 2;
    public static final int OUTLIER_CHANGED = 3;

    private static ResourceBundle fRes = com.mathworks.toolbox.curvefit.ControlPanel.fRes;

    private Vector fListeners = new Vector();

    private UDDListener fOutliersAdd;

    /**
     * Index i in each of the three vectors refers to the same outlier, so every add and remove
     * touches all three at the same position. Otherwise name and length lookups by index return
     * another outlier's data. They are static, so all instances share them.
     */
    public static Vector sOutliersUDD = new Vector();
    public static Vector sOutliersNames = new Vector();
    public static Vector sOutliersLength = new Vector();

    // Singleton pattern
    static OutliersManager outliersManager=null;
    /**
     * Lazy and unsynchronized. The constructor is public, so extra instances can exist, and they
     * share the static vectors.
     */
    public static OutliersManager getOutliersManager(){
	if (outliersManager==null) {
	    outliersManager = new OutliersManager();
	}
	return outliersManager;
    }

    /**
     * init clears and reloads the vectors before the add listener exists, so children already
     * present are recorded exactly once.
     */
    public OutliersManager() {
		init();
		fOutliersAdd = new OutliersAddedListener(this, com.mathworks.toolbox.curvefit.ControlPanel.outlierList);
		CFToolClearManager.getCFToolClearManager().addListener((CFToolClearListener)OutliersManager.this);
    }
    
    /**
     * Walks the children from firstDown through right until null. The MATLAB-thread check sits
     * inside the loop, so an empty list skips it.
     */
    private void init() {
    	cfToolClearing();
    	for (UDDObject outlier =  (UDDObject) com.mathworks.toolbox.curvefit.ControlPanel.outlierList.firstDown(); outlier != null;
    		outlier = (UDDObject) outlier.right()) {
    		if (!NativeMatlab.nativeIsMatlabThread())
    			throw new Error("Expected Matlab thread.");
    		sOutliersUDD.addElement(outlier);
    		sOutliersNames.addElement((String) outlier.getPropertyValue("name"));
    		sOutliersLength.addElement((Double) outlier.getPropertyValue("length"));
    	}
    }
    /**
     * Also drops every registered listener, so listeners must register again after a clear.
     */
    public void cfToolClearing() {
		sOutliersUDD.removeAllElements();
		sOutliersNames.removeAllElements();
		sOutliersLength.removeAllElements();
		fListeners.removeAllElements();
    }

    static class OutliersAddedListener extends UDDListener {
		private final OutliersManager manager;
		public OutliersAddedListener(OutliersManager manager) {
		    super(null, (UDDObject) null, null);
		    this.manager = manager;
		}
		public OutliersAddedListener(OutliersManager manager, UDDObject outlier) {
		    super(outlier, "ObjectChildAdded");
		    this.manager = manager;
		}
		/**
		 * The new object comes from the event's Child property. It is appended to all three
		 * vectors before listeners are notified, with its name given as both the old and new name.
		 */
		public void execute(UDDObject source, UDDObject eventData) {
		    if (!NativeMatlab.nativeIsMatlabThread())
		        throw new Error("Expected Matlab thread.");
		    UDDObject outlier = (UDDObject) eventData.getPropertyValue("Child");
		    sOutliersUDD.addElement(outlier);
		    String name = (String) outlier.getPropertyValue("name");
		    sOutliersNames.addElement(name);
		    sOutliersLength.addElement((Double) outlier.getPropertyValue("length"));
		    manager.outlierListenerTrigger(outlier, OUTLIER_ADDED, name, name);
	    }
    }

    /**
     * Ignores a listener already registered, so each listener is notified at most once per event.
     */
    public synchronized void addOutliersListener(OutliersListener l) {
		if (fListeners.indexOf(l) == -1) {
		    fListeners.addElement(l);
		}
    }

    public synchronized void removeOutliersListener(OutliersListener l) {
		int i;
		if ((i = fListeners.indexOf(l)) == -1)
		    return;
		fListeners.removeElementAt(i);
    }

    /**
     * Calls listeners in registration order.
     */
    public void outlierListenerTrigger(UDDObject outlier, int flag, String oldOutlier, String newOutlier) {
		for (int i = 0; i < fListeners.size(); i++) {
		    ((OutliersListener) fListeners.elementAt(i)).outliersStateChanged(outlier, flag, oldOutlier, newOutlier);
		}
    }
	
    public void deleteOutliers(UDDObject[] outliers) {
		for(int i=0;i<outliers.length;i++){
	    	deleteOutliers(outliers[i]);
		}
    }
    /**
     * A name not found gives null, which is passed to the single-object overload.
     */
    public void deleteOutliers(String outlierNames[]) {
    	for (int i = 0; i < outlierNames.length; i++) {
		    UDDObject outlier = getOutlierFromName(outlierNames[i]);
		    deleteOutliers(outlier);
		}
    }

    public void deleteOutliers(Vector outliers) {
    	for (int i = 0; i < outliers.size(); i++) {
    		deleteOutliers((UDDObject) outliers.elementAt(i));
    	}
    }

    public String getNameFromOutlier(UDDObject out) {
		int i = sOutliersUDD.indexOf(out);
		if (i==-1) return null;
		return (String) sOutliersNames.elementAt(i);
    }
    public UDDObject getOutlierFromName(String outlierName) {
		int i = sOutliersNames.indexOf(outlierName);
		if (i==-1) return null;
		return (UDDObject) sOutliersUDD.elementAt(i);
    }

    /**
     * Listeners are notified before removal, so during their callbacks the outlier is still in the
     * vectors. For a name like ab the command is delete(find(getoutlierdb,'name','ab')).
     */
    public void deleteOutliers(UDDObject outlier) {
    	int outlierIndex = sOutliersUDD.indexOf(outlier);
    	if (outlierIndex != -1) {
    		String oldOutlier = (String) sOutliersNames.elementAt(outlierIndex);
    		outlierListenerTrigger(outlier, OUTLIER_DELETED, oldOutlier, null);
    		sOutliersUDD.removeElementAt(outlierIndex);
    		sOutliersNames.removeElementAt(outlierIndex);
    		sOutliersLength.removeElementAt(outlierIndex);
    		// single quotes are doubled so the name stays inside the MATLAB string literal
    		String quotedOutlier = oldOutlier == null ? null : oldOutlier.replace("'", "''");
    		ControlPanel.MATLAB.evalConsoleOutput("delete(find(getoutlierdb,"+"'"+"name"+"'"+',' +"'"+quotedOutlier+"'"+"))");
    	}
	
    }

    public void outlierChanged(UDDObject outlier, String oldOutlier, String newOutlier) {
		outlierListenerTrigger(outlier, OUTLIER_CHANGED, oldOutlier, newOutlier);
    }

    /**
     * Returns a new array, so later changes to the vector do not affect it.
     */
    public String[] getNames(){
	int size = sOutliersNames.size();
	String[] names = new String[size];
	for(int i=0;i<size;i++){
	    names[i] = (String) sOutliersNames.elementAt(i);
	}
	return names;
    }

    /**
     * Returns the live shared vector, not a copy.
     */
    public Vector getOutliers() {
	return sOutliersUDD;
    }

    /**
     * Replaces the name in place, keeping its index aligned with the other two vectors.
     */
    public void updateNameVector(String oldOutlierName, String newOutlierName) {
    	int nameIndex = sOutliersNames.indexOf(oldOutlierName);
    	if (nameIndex == -1) 
    		throw new Error("Internal error: Can't find oldname.");
    	sOutliersNames.setElementAt(newOutlierName, nameIndex);
    }

    /**
     * Returns -1.0 for an unknown outlier.
     */
    public double getOutlierLength(UDDObject out) {
		int i = sOutliersUDD.indexOf(out);
		if (i == -1) return -1.0;
		return (Double) sOutliersLength.elementAt(i);
    }
    public boolean isDuplicateName(String name) {
		for (int i = 0; i < sOutliersNames.size(); i++) {
		    if (name.equals((String) sOutliersNames.elementAt(i))) return true;
		}
		return false;
    }

    /**
     * Returns false with no change when nameChecker gives an empty string. The duplicate test runs
     * against all current names, including oldName, so renaming to the same name shows the
     * duplicate dialog.
     */
    public boolean rename(String oldName, String name) {
    	String strArray[] = getNames();
    	boolean ok = true;
	   
    	CurveFitting.getCurveFitting();
    	name = CurveFitting.nameChecker(Exclusion.getExclusion(),fRes.getString("label.exclusionRuleLowerCase"),name);
    	if(name.equals("")) return false;
	    final String newName = name;
	    final String oldName1 = oldName;
	    for (int i = 0; i < strArray.length; i++) {
			if (strArray[i].equals(newName)) {
			    ok = false;
			    break;
			}
	    }
	
	    if (ok) {
	    	// The name vector is updated before the runnable, so getOutlierFromName(newName)
	    	// inside it finds the object.
	    	updateNameVector(oldName, newName);
			Runnable runnable = new Runnable() {
				public void run() {
				    UDDObject out = getOutlierFromName(newName);
				    out.setPropertyValue("name", newName);
				    // notify listeners of the rename
				    outlierListenerTrigger(out, OUTLIER_CHANGED, oldName1, newName);
		
				    // fix the old references of the outlier to new name
				    for (int i = 0; i < FitsManager.sFitsUDD.size(); i++) {
				    	UDDObject fit = (UDDObject)FitsManager.sFitsUDD.elementAt(i);
						// Each fit whose exclusionrulename equals the old name is pointed at the
						// new name, so fits keep their exclusion rule.
						if (oldName1.equals((String)fit.getPropertyValue("exclusionrulename"))){
	                    	fit.setPropertyValue("exclusionrulename", newName);
						}
				    }
				}
			};
			// On the event dispatch thread the work is deferred until MATLAB is ready; on any
			// other thread it runs at once.
			if (SwingUtilities.isEventDispatchThread()) {
			    Matlab.whenMatlabReady(runnable);
			} else runnable.run();
	    } else {
			// The error message gets newName in its first placeholder.
			MessageFormat form = new MessageFormat(fRes.getString("error.duplicateName"));
			Object[] messageArgs = { newName};
			MJOptionPane.showMessageDialog(Exclusion.getExclusion(), form.format(messageArgs), fRes
			.		getString("title.duplicateName"), MJOptionPane.ERROR_MESSAGE);
	    }
	
	    return ok;
	}


}
