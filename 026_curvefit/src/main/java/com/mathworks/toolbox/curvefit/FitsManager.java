package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;

import java.util.Vector;

/**
 * Keeps a Java-side table of the session's fits in five parallel static vectors, so index i in
 * each vector describes the same fit.
 */
public class FitsManager 
implements CFToolClearListener
{
	/**
	 * Update types passed to FitsListener.fitsStateChanged by fitListenerTrigger.
	 */
	public static final int FIT_ADDED = 1;
	public static final int FIT_DELETED = 2;
	public static final int FIT_CHANGED = 3;
	
	// sFitsUDD is a parallel vector with the vectors sFitsName, sFitsIsGood, sFitsExRule, and sFitsDataSet
	public static Vector sFitsUDD = new Vector();
	public static Vector sFitsName = new Vector();
	public static Vector sFitsIsGood = new Vector();
	public static Vector sFitsExRule = new Vector();
	public static Vector sFitsDataSet = new Vector();

	private Vector fListeners = new Vector();
	
	static FitsManager fitsManager = null;
	public static FitsManager getFitsManager()
	{
		if (fitsManager == null)
			fitsManager = new FitsManager();
		return fitsManager;
	}
	
	private FitsManager()
	{
		// Fills the tables from the current fit list, then registers for clear notifications so
		// the tables and listeners are emptied when CFTool clears.
		init();
        CFToolClearManager.getCFToolClearManager().addListener(this);
	}

	private void init() 
	{
		// Empties the tables first so a rebuild never leaves stale rows alongside the fits it
		// reads.
		cfToolClearing();
		
        UDDObject fit = null;
		// Get start of fit list position.
        fit = (UDDObject) ControlPanel.fitList.firstDown();
        // Reading UDD fit properties below requires the MATLAB thread, so any other caller gets an
        // Error.
        if (!NativeMatlab.nativeIsMatlabThread()) {
        	throw new Error("Expected Matlab thread.");
        }
		
		while (fit != null)
		{   
	        // Add to our tables
	        sFitsUDD.addElement(fit);
	       
	        // Get this fit's data
	        sFitsName.addElement(fit.getPropertyValue("name"));
	        sFitsIsGood.addElement(fit.getPropertyValue("isGood"));

	        // Look up the exclusion rule object by name.

	        String exRuleName = (String)fit.getPropertyValue("outlier");

	        // "(none)" means the fit has no exclusion rule and is stored as null.
	        if ((exRuleName).equals("(none)"))
	        {
	        	sFitsExRule.addElement(null);
	        }
	        else 
	        {
	        	UDDObject goodOutlier = OutliersManager.getOutliersManager().getOutlierFromName(exRuleName);
	        	sFitsExRule.addElement(goodOutlier);
	        }
	        
	        String dataSetName = (String) fit.getPropertyValue("dataset");
	        // A fit with an empty data set name is stored with a null data set.
	        if (dataSetName.equals(""))
	        {
	        	sFitsDataSet.addElement(null);
	        }
	        else
	        {
	        	UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
	        	sFitsDataSet.addElement(dataSet);
	        }
	        
	        // Get the next fit in the list.
	        fit = (UDDObject) fit.right();
		}
	}

	public void cfToolClearing() {
		sFitsUDD.removeAllElements();
		sFitsName.removeAllElements();
		sFitsIsGood.removeAllElements();
		sFitsExRule.removeAllElements();
		sFitsDataSet.removeAllElements();
		
        // Listeners are dropped too, so anyone still interested must register again after a clear.
        fListeners.removeAllElements();
	}
	
	
	
	/*
	 * We need a listener for adding a fit
	 * 
	 */
	static class FitsAddedListener extends UDDListener {
		private final FitsManager manager;

	    public FitsAddedListener(FitsManager manager) {
	    	super(null, (UDDObject)null, null);
			this.manager = manager;
	    }

		public FitsAddedListener(FitsManager manager, UDDObject object) {
	    	// Fires when a child is added to the given UDD object; the new fit arrives as the
	    	// event's "Child" property.
	    	super(object, "ObjectChildAdded");
			this.manager = manager;
	    }

	    public void execute(UDDObject source, UDDObject eventData) {
	        if (!NativeMatlab.nativeIsMatlabThread()) {
	        	throw new Error("Expected Matlab thread.");
	        }
	    	// get the object.
	    	UDDObject fitData = (UDDObject) eventData.getPropertyValue("Child");
	    	
	    	// extract the properties of this new fit
            // Name
            String name_temp = (String) fitData.getPropertyValue("name");
            // isGood
            Boolean isGood_temp = (Boolean) fitData.getPropertyValue("isGood");
            // exRule
            String exRule_temp = (String) fitData.getPropertyValue("outlier");
            // dataSet Name
            String dataSet_temp = (String) fitData.getPropertyValue("dataset");
            
    		manager.addFit(fitData, name_temp, isGood_temp, exRule_temp, dataSet_temp);
	    }
	}

	/**
	 * Appends to all five vectors in the same order to keep them index-aligned, and only then
	 * notifies listeners.
	 */
	public void addFit(UDDObject fitUDD, String name, Boolean isGood, String exRuleName, String dataSetName)
	{

		// 1) Add this new fit to our internal table of fits.
		sFitsUDD.addElement(fitUDD);
		sFitsName.addElement(name);
		sFitsIsGood.addElement(isGood);

        // 2) Look up the exclusion rule object by name.
		if ((exRuleName).equals("(none)"))
		{
			sFitsExRule.addElement(null);
		}
		else 
		{
	        UDDObject goodOutlier = OutliersManager.getOutliersManager().getOutlierFromName(exRuleName);
	        sFitsExRule.addElement(goodOutlier);
		}

        // 3) Retrieve the dataset used to create this fit.
		if (dataSetName.equals(""))
		{
			sFitsDataSet.addElement(null);
		}
		else 
		{
			UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
			sFitsDataSet.addElement(dataSet);
		}

        // 4) Run the listeners.
        fitListenerTrigger(new UDDObject[] {fitUDD}, FIT_ADDED);
	}

	/* Public method: getFitsAssociatedWithExRule
	 * 
	 * 	 String exRuleName
	 * 
	 * Given the name of an exclusion rule, find the fits in the current session
	 * that use this exclusion rule and return them in a Vector.
	 */

	public Vector getFitsAssociatedWithExRule(String exRuleName)
	{
		Vector fits = new Vector();
		UDDObject goodOutlier = OutliersManager.getOutliersManager().getOutlierFromName(exRuleName);
		int count = sFitsExRule.size();
		for (int i=0; i < count; i++)
		{
			// Compares by reference, which matches because the stored rule objects come from the
			// same name lookup. If the lookup yields null, fits stored with no rule are returned.
			if (goodOutlier == (UDDObject)sFitsExRule.elementAt(i))
			{
				UDDObject fit = (UDDObject) sFitsUDD.elementAt(i);
				fits.addElement(fit);
			}
		}
		return fits;
	}

	/*
	 * Update the FitsManager's vector of fit names if the fit gets renamed.
	 */
	public void updateNameVector(UDDObject fitUDD, String name) {
		// The update methods below throw an Error for a fit that is not in the table rather than
		// adding it.
		int index = sFitsUDD.indexOf(fitUDD);
		if (index == -1)
			throw new Error("Cannot find fit.");
		sFitsName.setElementAt(name, index);
	}
	/*
	 * Update the FitsManager's vector of fit isGood properties
	 * if the fit gets flagged good/bad.
	 */
	public void updateIsGoodVector(UDDObject fitUDD, Boolean isGood) {
		int index = sFitsUDD.indexOf(fitUDD);
		if (index == -1)
			throw new Error("Cannot find fit.");
		sFitsIsGood.setElementAt(isGood, index);
	}
	
	/*
	 * Update the FitsManager's vector of fit exclusion rules if
	 * the fit gets recalculated with a different exclusion rule.
	 */
	public void updateExRuleVector(UDDObject fitUDD, String exRuleName) {
		int index = sFitsUDD.indexOf(fitUDD);
		if (index == -1)
			throw new Error("Cannot find fit.");
        if ((exRuleName).equals("(none)"))
        {
        	sFitsExRule.setElementAt(null, index);
        }
        else 
        {
        	UDDObject goodOutlier = OutliersManager.getOutliersManager().getOutlierFromName(exRuleName);
        	sFitsExRule.setElementAt(goodOutlier, index);
        }
	}
	
	
	
	public String getDataSetName(UDDObject fitUDD)
	{
		int index = sFitsUDD.indexOf(fitUDD);
		if (index == -1)
			throw new Error("Cannot find fit.");
		UDDObject dataSet = (UDDObject) sFitsDataSet.elementAt(index);
		// A fit with no data set reports its data set name as "".
		if (dataSet == null)
			return "";
		return DataSetsManager.getDataSetsManager().getNameFromDataSet(dataSet);
	}
	public void updateDataSetVector(UDDObject fitUDD, String dataSetName)
	{
		int index = sFitsUDD.indexOf(fitUDD);
		if (index == -1)
			throw new Error("Cannot find fit.");
		if (dataSetName.equals(""))
			sFitsDataSet.setElementAt(null, index);
		else
		{
			UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(dataSetName);
			sFitsDataSet.setElementAt(dataSet, index);
		}
	}
	/* addFitsListener(FitsListener fl) */
	/* Register a new listener.  First check to make sure it isn't already there or we'll
	 * have it in there twice. */
	public synchronized void addFitsListener(FitsListener fl)
	{
		// Duplicate registrations are ignored, so each listener is called once per event.
		if (fListeners.indexOf(fl) == -1)
		{
			fListeners.addElement(fl);
		}
	}

	/* removeFitsListener(FitsListener fl)
	 * Unregister a listener.  Shift subsequent entries up to fill hole.
     *  If no listener exists, return without complaining.
     */
	public synchronized void removeFitsListener(FitsListener fl)
	{
		int index = fListeners.indexOf(fl);
		if (index == -1) // no such listener
		{
			return;
		}
		fListeners.removeElementAt(index);
	}

	public void fitListenerTrigger(UDDObject[] fitUDDs, int updateType)
	{
		// Listeners run in registration order on the caller's thread.
		for (int i=0; i < fListeners.size(); i++)
		{
			FitsListener fl = (FitsListener) fListeners.elementAt(i);
			fl.fitsStateChanged(fitUDDs, updateType);
		}
	}
	
	
	/*
	 * deleteFits(Vector fitUDDs): deletes one or more fits given a Vector of the fit objects
	 */ 
	public void deleteFits(Vector fitUDDsVect)
	{
        UDDObject[] fitUDDs = new UDDObject[fitUDDsVect.size()];

        for (int i = 0; i < fitUDDsVect.size(); i++)
        {
            fitUDDs[i] = (UDDObject) fitUDDsVect.elementAt(i);
        }
        deleteFits(fitUDDs);
	}
	
	
	/* public void deleteFits(UDDObject[])
	 * Delete the given fits.
	 * 
	 * Since we use a separate representation of fits on the java side, we need to make updates
	 * in 'both places', i.e. we need to remove the fits from the java tables
	 * and delete them on the MATLAB side.
	 *
	 */
	public void deleteFits(UDDObject[] fits)
	{
		int numFits = fits.length;
		// An empty array returns without notifying listeners or calling MATLAB.
		if (numFits == 0)
			return;
		for (int i=0; i < fits.length; i++)
		{
			UDDObject fitUDD = fits[i];
			int index = sFitsUDD.indexOf(fitUDD);
			// A fit that is not in the table is skipped here but still goes to the listeners and
			// to the MATLAB-side delete.
			if (index != -1)
			{
				// All five vectors must lose the same index to stay aligned.
				sFitsUDD.removeElementAt(index);
				sFitsName.removeElementAt(index);
				sFitsIsGood.removeElementAt(index);
				sFitsDataSet.removeElementAt(index);
				sFitsExRule.removeElementAt(index);
			} 
		}
		
        // Notify listeners of the deletion.
		fitListenerTrigger(fits, FIT_DELETED);
		
		// Now account for deletion in the native code.
        ControlPanel.MATLAB.fevalConsoleOutput("cfswitchyard", new Object[] {"cfdeletefits", fits}, 0, (CompletionObserver) null);
	}
	
	public void deleteFits(UDDObject fitUDD)
	{
        UDDObject[] fitUDDs = new UDDObject[1];

        fitUDDs[0] = fitUDD;
        deleteFits(fitUDDs);
	}
	
	public void fitChanged(UDDObject fitUDD) 
	{
		UDDObject[] fitUDDs = new UDDObject[1];

		fitUDDs[0] = fitUDD;
		fitListenerTrigger(fitUDDs, FIT_CHANGED);
	}
	
	public UDDObject getFitFromName(String fitName)
	{
		// If two fits share a name, the first one added wins.
		int index = sFitsName.indexOf(fitName);
		if (index == -1)
			return null;
		else
			return (UDDObject)sFitsUDD.elementAt(index);
	}
	
	public boolean isGoodFit(UDDObject fit)
	{
		int index = sFitsUDD.indexOf(fit);
		// An untracked fit is reported as not good rather than raising an error.
		if (index == -1)
			return false;
		else
			return (Boolean)sFitsIsGood.elementAt(index);
	}
	
	public String getNameFromFit(UDDObject fit)
	{
		int index = sFitsUDD.indexOf(fit);
		if (index == -1)
			return null;
		else
			return (String)sFitsName.elementAt(index);
	}
	
	public Vector getGoodFitNames()
	{
		Vector fitNames = new Vector();
		for (int i=0; i < sFitsUDD.size(); i++)
		{
			if(isGoodFit((UDDObject)sFitsUDD.elementAt(i)))
				fitNames.addElement(sFitsName.elementAt(i));
		}
		return fitNames;
	}
	
	public Vector getGoodFits()
	{
		Vector fits = new Vector();
		for (int i=0; i < sFitsUDD.size(); i++)
		{
			if(isGoodFit((UDDObject)sFitsUDD.elementAt(i)))
				fits.addElement(sFitsUDD.elementAt(i));
		}
		return fits;
	}
}
