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

/**  GUIDE preferences panel object
 */
public class LayoutPrefs extends MJPanel {
    /**
     * Preference type under which PrefChanged is registered.
     */
    static final String TYPE = "Layout";
    public static final String TOOLBAR = "LayoutToolBar";
    public static final String TOOLNAMES = "LayoutToolNames";
    public static final String EXTENSION = "LayoutExtension";
    public static final String FULLPATH = "LayoutFullPath";
    public static final String ACTIVATE = "LayoutActivate";
    public static final String EXPORT = "LayoutExport";
    public static final String COMMENTS ="LayoutMCodeComments";
    public static final String CHANGEDEFAULTCALLBACK ="LayoutChangeDefaultCallback";
    private static LayoutPrefs sLayoutPrefs;
    /**
     * Cached copies of the preferences, reloaded by PrefChanged on every change.
     */
    static boolean sShowToolBar;
    static boolean sShowToolNames;
    static boolean sShowExtension;
    static boolean sShowFullPath;
    static boolean sSaveActivate;
    static boolean sSaveExport;
    static boolean sAddMCodeComments;
    static boolean sChangeDefaultCallback;

    static {
        //read the current preference values
        sShowToolBar = getLayoutBooleanPref(TOOLBAR);
        sShowToolNames = getLayoutBooleanPref(TOOLNAMES);
        sShowExtension = getLayoutBooleanPref(EXTENSION);
        sShowFullPath = getLayoutBooleanPref(FULLPATH);
        sSaveActivate = getLayoutBooleanPref(ACTIVATE);
        sSaveExport = getLayoutBooleanPref(EXPORT);
        sAddMCodeComments = getLayoutBooleanPref(COMMENTS);
        sChangeDefaultCallback = getLayoutBooleanPref(CHANGEDEFAULTCALLBACK);

        //add PrefListener
        Prefs.addListener(
            new PrefChanged(), TYPE);
    } //static constructor


    /**  Retrieves the current value of bkey and returns it.
     *
     * @param bkey
     * @return value associated to the key
     */
    public static boolean  getLayoutBooleanPref(String bkey) {
        boolean defValue = getDefaultLayoutPref(bkey);
        return Prefs.getBooleanPref(bkey, defValue);

    } //getLayoutBooleanPref

    //Returns the default value of the given preference key
    static boolean  getDefaultLayoutPref(String bkey) {
        // Unknown or null keys default to false.
        boolean bval = false;
        if(bkey != null) {
            if(bkey.equals(TOOLBAR))
                bval = true;

            else if(bkey.equals(TOOLNAMES))
                bval = false;

            else if(bkey.equals(EXTENSION))
                bval = true;

            else if(bkey.equals(FULLPATH))
                bval = false;

            else if(bkey.equals(ACTIVATE))
                bval = true;

            else if(bkey.equals(EXPORT))
                bval = true;
            else if (bkey.equals(COMMENTS))
            	bval = true;
            else if (bkey.equals(CHANGEDEFAULTCALLBACK))
            	bval = true;
        }

        return bval;
    } //getDefaultLayoutPref



    /**
     * Only these keys get checkboxes, and the order matches fBoxes. ACTIVATE, EXPORT and
     * CHANGEDEFAULTCALLBACK are offered through getDialogItems instead.
     */
    private static final String[] PREF_KEYS = { TOOLBAR, TOOLNAMES,
        EXTENSION, FULLPATH, COMMENTS };
    private MJCheckBox[] fBoxes;

    /**
     * Creates a layout preference panel.
     */
    private LayoutPrefs() {
        setLayout( new RaggedLayout(12) );    // 12 px hgap
    } //constructor


    private void readPrefs() {
        ResourceBundle resBundle =
            ResourceBundle.getBundle(
                "com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
        int len = PREF_KEYS.length;
        fBoxes = new MJCheckBox[len];
        for(int i=0; i < len; i++) {
            // Each checkbox label uses the preference key as its resource key, so every key here
            // needs an entry in RES_Layout.
            String title =
                resBundle.getString(PREF_KEYS[i]);
            fBoxes[i] = new MJCheckBox(title);
            fBoxes[i].setSelected(getLayoutBooleanPref(PREF_KEYS[i]));
            add(fBoxes[i]);
        }
    } //readPrefs


    private void  storePrefs() {
        int len = fBoxes.length;
        for (int i=0; i<len; i++) {
            // Only changed values are written, so untouched preferences keep relying on their
            // defaults.
            if (fBoxes[i].isSelected() !=
                    getLayoutBooleanPref(PREF_KEYS[i])) {
                Prefs.setBooleanPref(
                    PREF_KEYS[i], fBoxes[i].isSelected());
            }
        }
    } //storePrefs


    /** Called from pref mgr to create instance of pref panel and populate
     * current preference values.  Panel is otherwise static.
     */
    public static MJPanel  createPrefsPanel() {
        // Each call replaces the panel that commitPrefsChanges will read.
        sLayoutPrefs = new LayoutPrefs(); // empty
        sLayoutPrefs.readPrefs();      // populate
        return sLayoutPrefs;       //return populated panel
    } //createPrefsPanel


    /** Called from pref mgr to instruct panel to apply or ignore
     * any changes.
     */
    public static void  commitPrefsChanges(boolean okPressed) {
        if (okPressed) {
            // Expects createPrefsPanel to have been called first.
            sLayoutPrefs.storePrefs(); //store changes from panel
        }
    } //commitPrefsChanges


    /** Responds to preference change.  Responds to PrefChanged event
     * by resetting boolean applet variables from localprefs.
     */
    private static class PrefChanged implements PrefListener {

        public void prefChanged(PrefEvent ev) {
            //reset apps level variables after a preference change
            sShowToolBar = getLayoutBooleanPref(TOOLBAR);
            sShowToolNames = getLayoutBooleanPref(TOOLNAMES);
            sShowExtension = getLayoutBooleanPref(EXTENSION);
            sShowFullPath = getLayoutBooleanPref(FULLPATH);
            sSaveActivate = getLayoutBooleanPref(ACTIVATE);
            sSaveExport = getLayoutBooleanPref(EXPORT);
            sAddMCodeComments = getLayoutBooleanPref(COMMENTS);
            sChangeDefaultCallback = getLayoutBooleanPref(CHANGEDEFAULTCALLBACK);
        } //prefChanged
    } //PrefChanged


    /** Provides help assist info for pref panel.  Returns two topic ids
     * Java match string: "matlab", creating_guis and preferences topic id.
     * @return help mapfile topic strings
     */
    public static String[]  getHelpInfo() {
        String[] topicText = { MLHelpServices.getMapfileName("matlab", "creating_guis") , "preferences" };
        return topicText;
    } //getHelpInfo

    /**
     * Returns the Layout-specific DialogItems for the
     * confirmation dialogs preferences.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
    	ResourceBundle resBundle =
     		ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
        // Each confirmation item carries the same default as getDefaultLayoutPref, so both places
        // report one default.
        ConfirmationDialogPrefsPanel.DialogItem[] dialogItems =
        	new ConfirmationDialogPrefsPanel.DialogItem[]{
            new ConfirmationDialogPrefsPanel.DialogItem(
                resBundle.getString(ACTIVATE),
                ACTIVATE,
                LayoutEditor.sProductName,
                getDefaultLayoutPref(ACTIVATE)),
            new ConfirmationDialogPrefsPanel.DialogItem(
                resBundle.getString(EXPORT),
                EXPORT,
                LayoutEditor.sProductName,
                getDefaultLayoutPref(EXPORT)),
            new ConfirmationDialogPrefsPanel.DialogItem(
                resBundle.getString(CHANGEDEFAULTCALLBACK),
                CHANGEDEFAULTCALLBACK,
                LayoutEditor.sProductName,
                getDefaultLayoutPref(CHANGEDEFAULTCALLBACK))
        };
    	return dialogItems;
    }
} //class LayoutPrefs
