package com.mathworks.mlwidgets.util.productinfo;

import java.io.File;
import java.util.Vector;

/**
 * This class is meant to describe preference panels for the MATLAB Preferences
 * dialog box.  The top level panels can contain other sub PrefPanelItem's.
 */
public class PrefPanelItem {

	/** This holds the file that declared this top level Preference Panel 
	 * There is usually no such files for sub-panels.
	 */
	private final File fDeclaringFile;

    /* text label that appears next to the preference panel icon */
	private String fLabel;

	/* GUID for the panel.  This is passed to the preference panel class constructor when created */
	private String fSource;

	/** sub-panels for this panel */
	private Vector fPrefSubpanels;	

	/**
	 * Creates a panel item with its declaring file, label and source
	 */
	public PrefPanelItem(File declaringFile, String label, String source) {
		fDeclaringFile = declaringFile;
		fLabel = label;
		fSource = source;
	}

	public File getDeclaringFile(){
		return fDeclaringFile;
	}

	public String getLabel(){
		return fLabel;
	}
	public String getSource() {
		return fSource;
	}

	/** add a sub-panel to this panel */
	public void addSubpanelItem(PrefPanelItem item) {
	    // The list is created on the first add, so a panel that never had sub-panels holds a null
	    // list.
	    if (fPrefSubpanels == null) {
	        fPrefSubpanels = new Vector();
	    }
		fPrefSubpanels.addElement(item);
	}
	
	/** find out how many sub-panels this panel contains */
	public int getNumSubpanels() {
		// A null list means no sub-panel was ever added.
		if (fPrefSubpanels == null) {
		    return 0;
		} else {
		    return fPrefSubpanels.size();
		}
	}
	
	/** get a specific sub-panel */
	public PrefPanelItem getSubpanelItem(int i) {
	    // Returns null rather than throwing when there are no sub-panels or i is past the end; i
	    // must not be negative, since elementAt throws for that.
	    if ((fPrefSubpanels == null) || (i >= fPrefSubpanels.size())) {
	        return null;
	    } else {
	        return (PrefPanelItem) fPrefSubpanels.elementAt(i);
	    }		
	}

}
