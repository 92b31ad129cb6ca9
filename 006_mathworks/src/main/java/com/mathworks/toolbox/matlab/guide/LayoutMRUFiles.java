package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * class: LayoutMRUFiles
 * 
 * description: This class tracks the most recently edited files in the
 * Layout Editor. It maintains the list of file names, serializes the
 * list to persistent storage, and optionally adds the list to the
 * File menu of the Layout Editor.
 *
 */
public class LayoutMRUFiles
{
    /**
     * Bounds both the list length and the stored preference keys, prefix plus 1 to 9.
     */
    private static final int MAX_MRU = 9;
    private static String sFileSep = System.getProperty("file.separator");
    private static Vector sFileNames;
    private static int sMenuEntryNumber;
    private static String sPrefix;
    
    private static String sLastOpenFile;
    private static String sLastSaveFile;
    
    /**
     * This is a singleton class so there should never be more than one
     * instance of this class.
     */
    private static LayoutMRUFiles sMe;
    
    static {
        
        // Number of entries shown in menus, 4 when no preference is stored.
        sMenuEntryNumber = Prefs.getIntegerPref(
                               ResourceManager.getString("layoutmru.menuentrynumber"),
                               4);
        
        sPrefix = ResourceManager.getString("layoutmru.prefix");
        
        // Created after sPrefix is set, because the constructor builds preference keys from it.
        sMe = new LayoutMRUFiles();
    }

    /**
     * This class is a singleton so the constructor shouldn't be called
     * more than once -- if it is, don't do anything.
     */
    public LayoutMRUFiles() {

        // Only the first construction loads the list; later calls leave the shared list unchanged.
        if (sMe != null) {

            return;
        }

        sFileNames = new Vector(MAX_MRU);

        for (int iItem = 0; iItem < MAX_MRU; iItem++) {
            
            Integer itemNumber = new Integer(iItem + 1);
            // Empty values and files that no longer exist are skipped, so the list may hold fewer
            // than MAX_MRU entries and later ones move up.
            String theFile = Prefs.getStringPref(sPrefix + itemNumber.toString(), "");
            
            if ((theFile != null) && (!theFile.equals(""))) {
                
                File fileObject = FileUtils.absoluteFile(new File(theFile));
                
                if (fileObject.exists()) {

                    sFileNames.addElement(fileObject.getAbsolutePath());
                }
            }
        }
    }
    
    /**
     * Sets the number of filenames to display in the menu
     * @param nEntries Number of filenames to display, "0" is the minimum
     */
    public static void setMenuEntryNumber(int nEntries) {

        // Negative values, values above the current list size and unchanged values are ignored.
        // With 3 files remembered, a request for 5 does nothing.
        if ((nEntries >= 0) &&
            (nEntries <= sFileNames.size()) &&
            (sMenuEntryNumber != nEntries)) {

            sMenuEntryNumber = nEntries;
            updateAllFileMenus();
            
            // Update preferences
            Prefs.setIntegerPref(
                    ResourceManager.getString("layoutmru.menuentrynumber"),
                    sMenuEntryNumber);
        }
    }
    
    /**
     * @return Number of entries displayed (at most) in each menu
     */
    public static int getMenuEntryNumber() {

        return sMenuEntryNumber;
    }
    
    /**
     * Determines how many filenames are currently being maintained
     * @return Number of filenames in the MRU list
     */
    public static int getMRUListSize() {

        return sFileNames.size();
    }
    
    /**
     * Add a filename to the MRU list 
     * @param theName
     */
    public static void addItem(String theName) {

        if ((theName == null) || (theName.equals(""))) {
            
            return;
        }
                
        String canonicalName = FileUtils.absolutePathname(theName);
        
        synchronized (sFileNames) {
        
            for(int i=0; i < sFileNames.size(); i++) {

                String theString = (String)(sFileNames.elementAt(i));
                
                // Comparison is case-insensitive except on platform 2
                boolean isSameName = ((PlatformInfo.getPlatform() != 2) ?
                    theString.equalsIgnoreCase(canonicalName) : 
                        theString.equals(canonicalName));
                
                if (isSameName) {
                    
                    sFileNames.removeElementAt(i);
                }
            }
            
            // The newest name always goes to the front, after any matching entry has been removed.
            sFileNames.insertElementAt(canonicalName, 0);
            
            // Remove the "extras" beyond the limit we want to maintain
            if (sFileNames.size() > MAX_MRU) {
                 
                // Trims from the end, so the oldest entries are dropped.
                for (int i = sFileNames.size() - 1; i >= MAX_MRU; i--) {
                     
                    sFileNames.removeElementAt(i);
                }
            }
            
            serializeMRUList();
            updateAllFileMenus();
        }
    }

    /**
     * Creates the item for a File menu.  Truncates the absolute pathname if it
     * is too long and inserts the ordinal prefix.
     * @param pathName  absolute pathname of the file
     * @param ordinal   position index of the file
     * @return          a string for the File menu
     */
    private static String createMenuString(String pathName, int ordinal) {

        String truncatedPathname = 
          FileUtils.truncatePathname(pathName, 25);
        // For ordinal 3 this gives "&3 " followed by the path shortened with limit 25.
        // updateAllFileMenus finds entries by this "&n" prefix.
        return "&" + Integer.toString(ordinal) + " " + truncatedPathname; 
    }

    /**
     * Write the list of recently edited files to persistent storage
     */
    private static void serializeMRUList() {
        
        synchronized (sFileNames) {
        
            int iItem;

            for (iItem = 0; iItem < sFileNames.size(); iItem++){
               
                Integer itemNumber = new Integer(iItem + 1);
                Prefs.setStringPref(sPrefix + itemNumber.toString(),
                                   (String)(sFileNames.elementAt(iItem)));
            }
            
            // Blanks the unused keys so a shorter list does not leave older names to be reloaded
            // at start-up.
            for (; iItem < MAX_MRU; iItem++) {
              
                Integer itemNumber = new Integer(iItem + 1);
                Prefs.setStringPref((sPrefix + itemNumber.toString()), "");
            }
        }
    }

    /**
     * Retrieve an item from the MRU list
     * @param n the list position to retrieve
     * @return the item, "null" if not an item at that position
     */
    public static String getItem(int n) {

        String item = null;
        
        synchronized (sFileNames) {
        
            // Positions are 1-based, so valid n runs from 1 to the list size.
            if ((n >= 1) && (n <= sFileNames.size())) {

                item = (String)(sFileNames.elementAt(n - 1));
            }
        }
        
        return item;
    }
    
    /**
     * Add MRU list to a File menu.
     * @param theMenu the File menu to update
     */
    public static void addToMenu(MWMenu theMenu) {

        if ((sFileNames.size() <= 0) || (sMenuEntryNumber <= 0)) {

            //Nothing in MRU or nothing wanted in menu
            return;
        }
        
        // Item ids rise by one per entry, so entry n gets id 600 + n.
        int iIndex = 601;   // 601 = first MRU entry
        
        // Shows the smaller of the list size and the menu entry number.
        int nEntries = (sFileNames.size() > sMenuEntryNumber) ? sMenuEntryNumber :
            sFileNames.size();

        synchronized (sFileNames) {
        
            theMenu.addSeparator();

            for (int i = 1; i <= nEntries; i++) {
    
                theMenu.addMenuItem(
                        createMenuString((String)sFileNames.elementAt(i - 1), i),
                        iIndex,
                        -1);
                
                iIndex++;
            }
        }
    }

    /**
     * @return an array that contains only the current MRU list names 
     */    
    public static String[] getMRUMenuNames() {

        // Returns an empty array rather than null when there is nothing to show.
        String[] MRUNames = new String[0];
        
        if ((sFileNames.size() <= 0) || (sMenuEntryNumber <= 0)) {

            //Nothing in MRU or nothing wanted in menu
            return MRUNames;
        }
        
        int nEntries = (sFileNames.size() > sMenuEntryNumber) ? sMenuEntryNumber :
            sFileNames.size();

        if (nEntries > 0) {
            
            MRUNames = new String[nEntries];
        
            synchronized (sFileNames) {

                for (int i = 1; i <= nEntries; i++) {
    
                    MRUNames[i - 1] = createMenuString((String)sFileNames.elementAt(i - 1), i);
                }
            }
        }
        
        return MRUNames;
    }
    
    /**
     * Update the File menu in all Layout Editor menu bars to reflect
     * the current contents of the MRU.
     */
    private static void updateAllFileMenus() {
        
        // For each Layout Editor frame, removes the consecutive "&1", "&2", ... items starting at
        // the first label beginning with "&1". It then drops a trailing separator and adds the
        // current list back.
        Enumeration enumeration = FullWindowRegistry.windows();
        
        synchronized (sFileNames){
	        while (enumeration.hasMoreElements()) {
	
	            Window win = (Window) enumeration.nextElement();
	  
				//Only Layout Editor frames
				if (win instanceof MWFrame &&
					win.getName().equals(ResourceManager.getString("frame.layout_editor")))	
	            {
	                //Found a Layout Editor
	                MWFrame aFrame = (MWFrame) win;
	                
	                MWMenuBar mb = aFrame.getMWMenuBar();
	                if (mb == null) {
	
	                    continue;
	                }
	
	                // Menu 0 is taken to be the File menu.
	                MWMenu theFileMenu = mb.getMenu(0);
	                if (theFileMenu == null) {
	
	                    continue;
	                }
	
	                int iIndex, length = 0;
	
	                // Find the first MRU entry, then remove the numbered
	                // entries that follow it
	                
	                boolean mruExists = false;
	                length = theFileMenu.getItemCount();
	
	                for (iIndex = 0; iIndex < length; iIndex++) {
	
	                    MWMenuComponent mwmc = theFileMenu.getItem(iIndex);
	                    
	                    if (mwmc.getLabel().startsWith("&" + Integer.toString(1))){
	                        
	                        mruExists = true;
	                        break;                       
	                    }
	                }
	                
	                if (mruExists){
	                    
	                    MWMenuComponent mwmc = theFileMenu.getItem(iIndex);
	                    int nextMRUNum = 1;
	                    
	                    while(mwmc.getLabel().startsWith("&" + Integer.toString(nextMRUNum))) {	                    
	                        
	                        theFileMenu.remove(iIndex);
	                        length--;
	                        
	                        // Stops once the removed item was the last one in the menu.
	                        if (iIndex >= length) {
	                            
	                            break;
	                        }
	                        
	                        nextMRUNum += 1;
	                        mwmc = theFileMenu.getItem(iIndex);
	                    }
	                }
	
	                //Now delete a trailing separator
	                int lastItem = theFileMenu.getItemCount() - 1;
	                // Once the entries are removed, the separator addToMenu put before them is the
	                // last item.
	                if (theFileMenu.getItem(lastItem) instanceof MWMenuSeparator) {
	                    
	                    theFileMenu.remove(lastItem);
	                }
	       
	                addToMenu(theFileMenu);	                
	            }
	        }
        }
    }

    public static String getLastOpenFile(){
        return sLastOpenFile;
    }
    
    public static void setLastOpenFile(String mFile){
        sLastOpenFile = mFile;
    }
    
    public static String getLastSaveFile(){
        return sLastSaveFile;
    }
    
    public static void setLastSaveFile(String mFile){
        sLastSaveFile = mFile;
    }
}
