package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.matlab.guide.utils.RaggedLayout;

import java.util.ResourceBundle;

/**
 * Preferences panel for the Layout Editor, plus static flags that mirror the stored preferences.
 */
public class LayoutPrefs extends MJPanel
{
    static final String TYPE = "Layout";

    // Layout Preference Keys
    public static final String TOOLBAR = "LayoutToolBar";
    public static final String TOOLNAMES = "LayoutToolNames";
    public static final String CONNECT = "LayoutConnect";
    public static final String EXTENSION = "LayoutExtension";
    public static final String FULLPATH = "LayoutFullPath";
    public static final String ALLFILES = "LayoutAllFiles";
    public static final String ACTIVATE = "LayoutActivate";
    public static final String EXPORT = "LayoutExport";
    public static final String INVISIBLECOMPONENT = "LayoutInvisibleComponent";
    public static final String COMMENTS = "LayoutMCodeComments";
    
    private static LayoutPrefs sLayoutPrefs;
    
    // Layout Linkage to Preferences
    static boolean sShowToolBar = getLayoutBooleanPref(TOOLBAR);
    static boolean sShowToolNames = getLayoutBooleanPref(TOOLNAMES);
    static boolean sShowConnect = getLayoutBooleanPref(CONNECT);
    static boolean sShowExtension = getLayoutBooleanPref(EXTENSION);
    static boolean sShowFullPath = getLayoutBooleanPref(FULLPATH);
    static boolean sAllFiles = getLayoutBooleanPref(ALLFILES);
    static boolean sSaveActivate = getLayoutBooleanPref(ACTIVATE);
    static boolean sSaveExport = getLayoutBooleanPref(EXPORT);
    static boolean sShowInvisibleComponent = getLayoutBooleanPref(INVISIBLECOMPONENT);
    static boolean sAddMCodeComments = getLayoutBooleanPref(COMMENTS);

     // Layout preferences item keys
    private static final String[] kKeys = { 
	TOOLBAR, 
	TOOLNAMES, 
	EXTENSION, 
	FULLPATH, 
	COMMENTS  
    }; 

    private MJCheckBox[] fBoxes;
    
    static {
        // Registered when the class loads, after the flags have been read; any change to a
        // preference of type TYPE reloads them.
        Prefs.addListener(new PrefChanged(), TYPE);
    }
    
    /**
     * Looks up the boolean value of a layout preference key, falling back
     * to its default value.
     */
    public static boolean getLayoutBooleanPref(String key) {
        return Prefs.getBooleanPref(key, getDefaultLayoutPref(key));
    }

    /** 
     * The logic associated with what the initial default values should be
     * is encapsulated in this method. 
     * Use the pref key to lookup its default value. 
     */
    static boolean getDefaultLayoutPref(String key) {
	// TOOLBAR, CONNECT, EXTENSION, ACTIVATE, EXPORT, COMMENTS and INVISIBLECOMPONENT default to
	// true; any other key, or null, defaults to false.
	boolean result = false;
	if (key != null) {
	     if (key.equals(TOOLBAR)       ||
		 key.equals(CONNECT)       ||
		 key.equals(EXTENSION)     ||
		 key.equals(ACTIVATE)      ||
		 key.equals(EXPORT)        ||
		 key.equals(COMMENTS)      ||
                 key.equals(INVISIBLECOMPONENT) ) {
		 result = true;
	     }
	}
	return result;
    }
    
    /**
     * @see #createPrefsPanel
     */
    private LayoutPrefs() {
       setLayout(new RaggedLayout(12));
    }

    /**
     * Make checkboxes for the Layout Editor preferences and read their values.
     */
    private void readPrefs(){
	ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
	// Only the keys in kKeys get a checkbox; ACTIVATE and EXPORT are offered as confirmation
	// dialog items instead.
	int numBoxes = kKeys.length;
	fBoxes = new MJCheckBox[numBoxes];
	for (int i = 0; i < numBoxes; i++) {
	    // Create the checkbox
	    String s = res.getString(kKeys[i]);
	    fBoxes[i] = new MJCheckBox(s); 
	    // Restore from saved prefs if applicable
	    fBoxes[i].setSelected(getLayoutBooleanPref(kKeys[i]));
	    // Add checkbox to pref panel
	    add(fBoxes[i]);
	}	
    }

    /**
     * Save any customization that has taken place via the preferences
     * panel.
     */
   private void storePrefs() {
       int numBoxes = fBoxes.length;
       for(int i = 0; i < numBoxes; i++) {
           // Writes only values that differ from the stored ones.
           if (fBoxes[i].isSelected() != getLayoutBooleanPref(kKeys[i])) {
	       Prefs.setBooleanPref(kKeys[i], fBoxes[i].isSelected());
	   }
       }
    }
        
    /**
     * Create and return the preferences panel, after reading in preferences
     * and initializing each component.
     * @return MJPanel  the preferences panel
     */
   public static MJPanel createPrefsPanel() {
      // Each call builds a new panel and replaces the one commitPrefsChanges stores from.
      sLayoutPrefs = new LayoutPrefs();
      sLayoutPrefs.readPrefs();
      return sLayoutPrefs;
   }
    
    /**
     * Stores the pending preference changes of the panel.
     * @param doCommit if true, store pending changes
     */
    public static void commitPrefsChanges(boolean doCommit) {
        // Requires createPrefsPanel to have run first, since sLayoutPrefs is null until then.
        if (doCommit) {
            sLayoutPrefs.storePrefs();
        }
    }

    private static class PrefChanged implements PrefListener {
        /**
         * Re-reads the flags on any change of this preference type, whichever key changed.
         */
        public void prefChanged(PrefEvent evt) {
            sShowToolBar = getLayoutBooleanPref(TOOLBAR);
            sShowToolNames = getLayoutBooleanPref(TOOLNAMES);
            sShowConnect = getLayoutBooleanPref(CONNECT);
            sShowExtension = getLayoutBooleanPref(EXTENSION);
            sShowFullPath = getLayoutBooleanPref(FULLPATH);
            sAllFiles = getLayoutBooleanPref(ALLFILES);
            sSaveActivate = getLayoutBooleanPref(ACTIVATE);
            sSaveExport = getLayoutBooleanPref(EXPORT);
            sShowInvisibleComponent = getLayoutBooleanPref(INVISIBLECOMPONENT);
            sAddMCodeComments = getLayoutBooleanPref(COMMENTS);
        }
    }    
    
    /**
     * Returned Strings locate Layout Editor help topics, first the map file
     * and then the map ID for Layout Editor specific preferences.
     */
    public static String[] getHelpInfo() {
	String[] results = new String[2]; 
	results[0] = MLHelpServices.getMapfileName("matlab",
                                                   "creating_guis");
	// Map ID for the Layout Editor preferences topic within the map file.
	results[1] = "preferences";
	return results;
    }

    
    /** 
     * Confirmation dialog items for the activate and export preferences.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {

	ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
	
	// Defaults come from getDefaultLayoutPref, so both items start checked.
	return new ConfirmationDialogPrefsPanel.DialogItem[] {
	    new ConfirmationDialogPrefsPanel.DialogItem( 
			res.getString(ACTIVATE),
			ACTIVATE, 
			LayoutEditor.sProductName,
			getDefaultLayoutPref(ACTIVATE)),
	    new ConfirmationDialogPrefsPanel.DialogItem( 
			res.getString(EXPORT),
			EXPORT, 
			LayoutEditor.sProductName,
			getDefaultLayoutPref(EXPORT)),
	};
    }

}
