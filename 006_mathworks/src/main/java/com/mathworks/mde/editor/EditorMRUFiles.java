package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.util.Vector;

/**
 * Keeps a list of MRU files that are truncated relative to the size of the menu option text itself.
 */
public class EditorMRUFiles {

    /**
     * Maximum number of MRU entries read from and written to the preferences.
     */
    private static final int MAX_MRU = 9;

    /**
     * Both vectors are shared statics. Each is built once by the static initializer below, through
     * the private constructor.
     */
    private static Vector sFileNames = null;
    private static Vector sMRUFileActions = null;
    private EditorMRUFiles() {
        // Capacity MAX_MRU + 1 leaves room for the new entry inserted at the front before the list
        // is trimmed.
        sFileNames = new Vector(MAX_MRU+1);
        sMRUFileActions = new Vector(MAX_MRU+1);
        
        // Read the stored entries from the preferences.
        for (int i=0; (i<getNum() && i<MAX_MRU); i++) {
            Integer index = new Integer(i+1);
            String pref = Prefs.getStringPref("EditorMRU"+index.toString(), "");
            if (pref != null && !pref.equals("")) {
                sFileNames.addElement(pref);
            }
        } 
        updateAllFileActions();
    }
    
    // Driver for everything
    static {
        // Runs at class load, so the lists exist before any static method is called.
        EditorMRUFiles sSingletonMRUFiles = new EditorMRUFiles();
    }

    public static int getNum() {
        return EditorOptions.getMRUSize();
    }
    
    /**
     *  Add the fully qualified filename to the front of the MRU
     *  files list.  Check first for any duplicates and remove them.
     *  Check for extra files and remove them as well.  
     */
    static void addItem(String fullPathName) {
        int mruSize = getNum();
        // A null or empty path, or an MRU size of zero or less, leaves the list and preferences
        // unchanged.
        if (mruSize <= 0 || fullPathName == null || fullPathName.equals("")) {
            return;
        }
        
        synchronized(sFileNames) {
            // first remove any modicum of duplication
            for (int i=0; i<sFileNames.size(); i++) {
                String oneOfEntries = (String) sFileNames.elementAt(i);
                boolean itIsTheSame = false;
                // Case-insensitive comparison except on platform 2
                if (PlatformInfo.getPlatform() != 2) {
                    itIsTheSame = (oneOfEntries.equalsIgnoreCase(fullPathName));
                } else {
                    itIsTheSame = (oneOfEntries.equals(fullPathName));
                }
                if (itIsTheSame) {
                    sFileNames.removeElementAt(i--);
                }
            }
            // Add it to the list at the top
            sFileNames.insertElementAt(fullPathName, 0);
            
            // Now remove the extras.
            if (sFileNames.size() > mruSize) {
                // Trims from the end, so the newest entries at the front are kept.
                for (int i=sFileNames.size()-1; i>=mruSize; i--) {
                    sFileNames.removeElementAt(i);
                }
            }
            // Now write the result to the preferences
            serializeMRUList();
            
            // Now update the main list
            updateAllFileActions();
        }
    }
    
    /**
     * Format the menu string so it's a general max width
     */
    private static String createMenuString(String fullPathName, int keyValue) {
        String truncatedName = FileUtils.truncatePathname(fullPathName, 25);
        // For example, keyValue 3 gives "&3 " followed by the path as truncated by
        // FileUtils.truncatePathname(fullPathName, 25).
        return ("&"+Integer.toString(keyValue)+" "+truncatedName);
    }
    
    
    /**
     *  Now update the MRU actions (hotkeys and menu text) to reflect the updated MRU list.
     */
    private static void updateAllFileActions() {
        synchronized (sFileNames) {
            for (int i=0;(i!=getNum() && i<sFileNames.size());i++) {
                String fullPathName = (String) sFileNames.elementAt(i);
                
                // Existing actions are updated in place, so menus that already hold them show the
                // new file. Actions are only ever added, never removed.
                if (i<sMRUFileActions.size()) {
                    // reuse the existing action
                    MRUFileAction mruFileAction = (MRUFileAction) sMRUFileActions.elementAt(i);
                    mruFileAction.setFileInfo(fullPathName, createMenuString(fullPathName, i+1));
                } else {
                    // create a new action
                    sMRUFileActions.addElement(new MRUFileAction(fullPathName, createMenuString(fullPathName, i+1)));
                }
            }
        }
    }
    
    /**
     *  Take the current list of MRU files in the vector and serialize them via prefs
     *  so things seem to stick next time.
     */
    private static void serializeMRUList() {
        synchronized (sFileNames) {
            // first write everything from the vector.
            int i=0;
            for (; i<sFileNames.size(); i++) {
                Integer index = new Integer(i+1);
                Prefs.setStringPref("EditorMRU"+index.toString(), (String) sFileNames.elementAt(i));
            }
            // Having written all available items, blank the rest of them out
            for (int j=i; j<MAX_MRU; j++) {
                Integer index = new Integer(j+1);
                Prefs.setStringPref("EditorMRU"+index.toString(), "");
            }
        }
    }
    
    /**
     *  Add the MRU menu options to the MJMenu
     */
    public static void addToMenu(MJMenu editorMenu) {
        synchronized(sMRUFileActions) {
            // Bounded by the MRU size as well, since the action list can hold more actions than
            // the current size allows.
            for (int i=0; (i<getNum() && i<sMRUFileActions.size()); i++) {
                MRUFileAction mruAction = (MRUFileAction) sMRUFileActions.get(i);
                editorMenu.add(mruAction);
            }
        }
    }
	
}
