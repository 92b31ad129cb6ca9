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
 * Keeps the list of recently used layout files, at most MAX_MRU entries with the newest first. It
 * is stored in preferences under the prefix followed by 1 through 9.
 */
public class LayoutMRUFiles {
    private static final Object FILE_NAMES_MONITOR = new Object();
    private static final int MAX_MRU = 9;
    private static LayoutMRUFiles sMe;
    private static Vector<String> sFileNames;
    private static int sMenuEntryNumber;
    private static String sPrefix;
    private static String sLastOpenFile;
    private static String sLastSaveFile;
    
    static {
        // Up to 4 entries are shown in the File menu unless a preference says otherwise.
        sMenuEntryNumber = Prefs.getIntegerPref(ResourceManager.getString("layoutmru.menuentrynumber"), 4);
        sPrefix = ResourceManager.getString("layoutmru.prefix");
        // The constructor loads the list only while sMe is still null, so later instances leave
        // the shared list untouched.
        sMe = new LayoutMRUFiles();
    }
    
    public LayoutMRUFiles() {
        if(sMe != null)
            return;
        
        sFileNames = new Vector<String>(MAX_MRU);
        for(int i=0; i< MAX_MRU; i++) {
            Integer key = Integer.valueOf(i+1);
            // Empty slots and files that no longer exist are skipped. The list can therefore be
            // shorter than 9, and later entries move up.
            String defFile = Prefs.getStringPref(sPrefix + key.toString(), "");
            if( defFile!=null && !defFile.equals("")) {
                File defFileFile = FileUtils.absoluteFile(new File(defFile));
                //Check that the file in the preference exists:
                //if so, add it to the MRU list; otherwise
                //do not include it on the list
                if(defFileFile.exists())
                    sFileNames.addElement(defFileFile.getAbsolutePath());
            }
            
        }
    }
    
    /**
     * Sets the number of entries of the MRU list that are to be 
     * added to the File menu.
     * 
     * @param entry
     */
    public static void setMenuEntryNumber(int entry) {
        // The count can be at most the number of files currently listed. Values outside 0 to that
        // size are ignored.
        if(entry < 0 || entry > sFileNames.size())
            return;
        
        if(sMenuEntryNumber != entry) {
            sMenuEntryNumber = entry;
            updateAllFileMenus();
            Prefs.setIntegerPref(ResourceManager.getString("layoutmru.menuentrynumber"), 
                    sMenuEntryNumber);
        }
    }
    
    /**
     * Returns the number of entries of the MRU list that are added to the
     * File menu.
     * 
     * @return number of menu entries
     */
    public static int getMenuEntryNumber() {
        return sMenuEntryNumber;
    }
    
    /**
     * Returns the size of the MRU list.
     * 
     * @return size of MRU list
     */
    public static int getMRUListSize() {
        return sFileNames.size();
    }
    
    /**
     * Adds specified name to at top of the current MRU list. If
     * the item already exists on the MRU list, it is placed on top of the list. 
     */
    public static void addItem(String fileArg) {
        if(fileArg == null || fileArg.equals(""))
            return;
        
        // Stored as an absolute path so the same file given relatively is detected as a duplicate.
        String arg = FileUtils.absolutePathname(fileArg);
        
        synchronized(FILE_NAMES_MONITOR) {
            String tmpFile;
            boolean hasEntry = false;
            for(int i=0; i< sFileNames.size(); i++) {
                tmpFile = sFileNames.elementAt(i);
                
                //Don't have duplicate items.
                if(PlatformInfo.getPlatform() != 2) {
                    hasEntry = tmpFile.equalsIgnoreCase(arg);
                }
                else {
                    hasEntry = tmpFile.equals(arg);
                }
                
                if(hasEntry) {
                    sFileNames.removeElementAt(i);
                }
            }
            
            sFileNames.insertElementAt(arg, 0);
            
            // Entries past MAX_MRU are dropped from the end, discarding the oldest.
            if(sFileNames.size() > MAX_MRU) {
                for(int i=sFileNames.size()-1; i>=MAX_MRU; i--) {
                    sFileNames.removeElementAt(i);
                }
            }
            
            // Persists the list first, then rebuilds the menus of open editor frames.
            serializeMRUList();
            updateAllFileMenus();
        }
    }
    
    /**
     * Creates the menu name from the long name.
     * 
     * @param longName
     * @param menuIndex
     * @return menu item name
     */
    private static String createMenuString(String longName, int menuIndex) {
        String menuName = FileUtils.truncatePathname(longName, 25);
        // For example "&3 " followed by the shortened path. updateAllFileMenus finds and removes
        // entries by this "&k" prefix, so the format must stay in step with it.
        return "&" + Integer.toString(menuIndex) + " " + menuName;
    }
    
    private static void serializeMRUList() {
        synchronized(FILE_NAMES_MONITOR) {
            int i=0;
            for( ; i< sFileNames.size(); i++) {
                Integer key = Integer.valueOf(i+1);
                Prefs.setStringPref(sPrefix + key.toString(), sFileNames.elementAt(i));
            }
            
            // Blanks the remaining slots so a longer earlier list does not reappear on the next
            // load.
            for( ; i< MAX_MRU; i++) {
                Integer key = Integer.valueOf(i+1);
                Prefs.setStringPref(sPrefix + key.toString(), 
                "");
            }
        }
    }
    
    /**
     * Returns the Item's name from the list associated with specified
     * index. The index is the location of the item on the list,
     * starting at 1.
     * 
     * @param index
     * @return String Item's full name
     */
    public static String getItem(int index) {
        String item = null;
        
        synchronized(FILE_NAMES_MONITOR) {
            // Indices are 1-based. Anything outside 1 to the list size returns null.
            if(index >= 1 && index <= sFileNames.size())
                item = sFileNames.elementAt(index -1);
        }
        return item;
    }
    
    /**
     * Adds the MRU list to specified menu.
     * 
     * @param menu
     */
    public static void addToMenu(MWMenu menu) {
        // With no files, or a count of 0, not even the separator is added.
        if(sFileNames.size() <= 0 || sMenuEntryNumber <=0)
            return;
        
        // Entries get IDs from 601 upward, so the third entry has ID 603.
        final int IDEntry = 601;
        int numEntry = (sFileNames.size() > sMenuEntryNumber)?
                sMenuEntryNumber: sFileNames.size();
        synchronized(FILE_NAMES_MONITOR) {
            menu.addSeparator();
            for(int i=1, IDcode=IDEntry; i<=numEntry; i++, IDcode++)
                menu.addMenuItem(createMenuString(sFileNames.elementAt(i-1), i), IDcode, -1);
        };
    }
    
    /**
     * Provides the actual menu entries associated with the MRU files.
     * The intended use is as the labels for an action group.
     * @return String[] Array of menu entries
     */
    public static String[] getMRUMenuNames() {
        String[] menuNames = new String[0];
        if (sFileNames.size() <= 0 || sMenuEntryNumber <= 0)
            return menuNames;
        
        int numEntry = (sFileNames.size() > sMenuEntryNumber) ? 
                sMenuEntryNumber : sFileNames.size();
        if (numEntry > 0) {
            menuNames = new String[numEntry];
            synchronized(FILE_NAMES_MONITOR) {
                for(int i=1; i<=numEntry; i++) {
                    menuNames[i-1] = createMenuString(sFileNames.elementAt(i-1), i); 
                }
            }
        }
        return menuNames;
    }
    
    //Rebuilds the MRU entries in the File menu of every open layout editor frame
    private static void updateAllFileMenus() {
        String guideString = ResourceManager.getString("frame.layout_editor");
        Enumeration iter = FullWindowRegistry.windows();
        synchronized(FILE_NAMES_MONITOR) {
            while(iter.hasMoreElements()) {
                Window win = (Window) iter.nextElement();
                if(!(win instanceof MWFrame)) continue;
                boolean isGuideFrame = win.getName().equals(guideString);
                if(!isGuideFrame) continue;
                
                MWFrame frame = (MWFrame) win;
                MWMenuBar mb = frame.getMWMenuBar();
                if(mb == null) continue;
                MWMenu toolMenu = mb.getMenu(0);
                if(toolMenu == null) continue;
                int count = toolMenu.getItemCount();
                int i;
                boolean bFound = false;
                for(i=0; i<count; i++) {
                    // The MRU block is located by its first label, "&1".
                    if(toolMenu.getItem(i).getLabel().startsWith("&1")) {
                        bFound = true;
                        break;
                    }
                }
                
                if(bFound) {       
                    MWMenuComponent item = toolMenu.getItem(i);
                    int count2 = count;
                    // Removes consecutive items labelled &1, &2, and so on. It stops at the first
                    // label out of sequence or at the end of the menu, which count2 tracks.
                    for(int k=1; ; ) {
                        if(!item.getLabel().startsWith("&" +Integer.toString(k))) break;
                        toolMenu.remove(i);
                        k++;
                        count2--;
                        if(i >= count2)
                            break;
                        item = toolMenu.getItem(i);
                    }
                }
                
                count = toolMenu.getItemCount();
                //remove the separator
                if(toolMenu.getItem(count-1) instanceof MWMenuSeparator)
                    toolMenu.remove(count-1);
                addToMenu(toolMenu);
            }
        }
    }
    
    public static String getLastOpenFile() {
        return sLastOpenFile;
    }
    
    public static void setLastOpenFile(String file) {
        sLastOpenFile = file;
    }
    
    public static String getLastSaveFile() {
        return sLastSaveFile;
    }
    
    public static void setLastSaveFile(String file) {
        sLastSaveFile = file;
    }
}
