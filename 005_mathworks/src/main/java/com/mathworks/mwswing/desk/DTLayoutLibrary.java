package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout library maintains the collections of layouts, both factory and user,
 * for a <code>Desktop</code> instance. As such it is primarily a data 
 * structure.
 */
public class DTLayoutLibrary {
    
    /**
     * Combined indexes list factory layouts first, followed by user layouts. Both lists stay null
     * until their first add.
     */
    protected List fFactoryLayouts;
    protected List fUserLayouts;
    protected String fFilenameEnding;
    
    class FactoryLayout {
        
        String fName;
        URL fURL;

        FactoryLayout(String name, URL url) {
            fName = name;
            fURL = url;
        }

        FactoryLayout() {}


        /**
         * Names match when they are equal after ampersands are removed, so a name with an
         * ampersand and the same name without one are equal.
         */
        public boolean equals(Object o) {
            if (!(o instanceof  FactoryLayout)) {
                return false;
            }
            FactoryLayout factoryLayout = (FactoryLayout) o;
            // Identity covers the case where both names are null.
            if (factoryLayout.fName == fName) {
                return true;
            } else if (fName == null || factoryLayout.fName == null) {
                return false;
            } else {
                return MJUtilities.exciseAmpersand(fName).equals(MJUtilities.exciseAmpersand(factoryLayout.fName));
            }
        }

        public int hashCode() {
            return fName == null ? 0 : fName.hashCode();
        }
    }

    /**
     * Reusable probe. indexOf overwrites its name on each call so that List.indexOf can use
     * equals.
     */
    private FactoryLayout fTargetLayout = new FactoryLayout();

    /**
     * Default (and presently only) constructor. It scans the preferences 
     * directory for files ending with appropriate names and constructs 
     * our list of user layouts.
     */
    DTLayoutLibrary(Desktop desktop) {
        String[] userLayouts = null;
        // Example: desktop name "Foo" gives the ending "FooLayout.xml", and the file
        // "MineFooLayout.xml" becomes the layout "Mine".
        fFilenameEnding = desktop.getDesktopName() + "Layout.xml";
        final int endingLength = fFilenameEnding.length();
        String defaultDirectory = Prefs.getPropertyDirectory();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // A file named exactly the ending would produce an empty layout name, so it is
                // rejected.
                return name.endsWith(fFilenameEnding) && name.length() > endingLength;
            }
        };
        // An unset directory and an unreadable one both leave the array null, and both report the
        // error below.
        if (defaultDirectory != null) {
            userLayouts = new File(defaultDirectory).list(filter);
        }
        if (userLayouts != null) {
            for (int i = 0; i < userLayouts.length; i++) {
                userLayouts[i] = userLayouts[i].substring(0, userLayouts[i].length() - endingLength);
                addUserLayout(userLayouts[i]);
            }
        } else {
            desktop.getErrorReportingStream().println(Desktop.sRes.getString("error.FailureReadingLayouts"));
        }
        
    }
    
    /**
     * Get the total number of available layouts, both factory and user.
     * 
     * @return int number of layouts
     */
    final int layoutCount() {
        return factoryLayoutCount() + userLayoutCount();
    }

    /**
     * Return a boolean indicating whether index specifies a factory layout
     * 
     * @param index
     * @return boolean
     */
    final boolean isFactoryLayout(int index) {
        return index >= 0 && index < factoryLayoutCount();
    }
    
    /**
     * Return a boolean indicating whether index specifies a user layout
     * 
     * @param index
     * @return boolean
     */
    final boolean isUserLayout(int index) {
        int offset = index - factoryLayoutCount();
        return offset >= 0 && offset < userLayoutCount();
    }

    /**
     * Simple accessor for layout names.
     * 
     * @param index
     * @return String name or null if invalid index
     */
    String getLayoutName(int index) {
        
        if (index < 0) { 
            return null;   
        } 
        
        int factoryCount = factoryLayoutCount();
        
        if (index < factoryCount) {
            return ((FactoryLayout) fFactoryLayouts.get(index)).fName;   
        }
        
        // Example: with 3 factory layouts, index 4 is user layout 1.
        index -= factoryCount;
        if (index < userLayoutCount()) {
            return (String) fUserLayouts.get(index);   
        }
        
        return null;
    }

    /**
     * Simple accessor for layouts.
     * 
     * @param index
     * @return URL layout file url or null if invalid index
     */
    URL getLayoutURL(int index) {

        if (index < 0) {
            return null;
        }

        int factoryCount = factoryLayoutCount();

        if (index < factoryCount) {
            return ((FactoryLayout) fFactoryLayouts.get(index)).fURL;
        }

        index -= factoryCount;
        if (index < userLayoutCount()) {
            File userFile = getUserFile((String) fUserLayouts.get(index));
            try {
                return userFile.toURL();
            } catch (MalformedURLException e) {
                return null;    
            }
        }

        return null;
    }

    /**
     * Relative location of named layout in library, or -1 if not present.
     * Does not distinguish between factory and user layouts.
     *
     * @return int the index relative to the full list or -1 if not found
     */
    int indexOf(String layoutName) {
        int index = -1;
        int factoryCount = 0;
        if (fFactoryLayouts != null) {
            fTargetLayout.fName = layoutName;
            // A factory match takes precedence. The user lookup is exact and case-sensitive, and
            // its result is shifted past the factory layouts.
            index = fFactoryLayouts.indexOf(fTargetLayout);
            factoryCount = fFactoryLayouts.size();
        }
        
        if (index == -1 && fUserLayouts != null) {
            index = fUserLayouts.indexOf(layoutName);
            if (index != -1) {
                index += factoryCount;  
            }
        }

        return index;
    }

    /**
     * Add a factory layout to the library.
     * 
     * @param name to be given the layout.
     * @param url where the layout lives.
     */
    public void addFactoryLayout(String name, URL url) {
        if (fFactoryLayouts == null) {
            fFactoryLayouts = new ArrayList();   
        }
        fFactoryLayouts.add(new FactoryLayout(name, url));
    }

    final int factoryLayoutCount() {
        return fFactoryLayouts == null ? 0 :  fFactoryLayouts.size();
    }

    String getFactoryLayoutName(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return ((FactoryLayout) fFactoryLayouts.get(index)).fName;    
        } else {
            return null;    
        }
    }

    URL getFactoryLayoutURL(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return ((FactoryLayout) fFactoryLayouts.get(index)).fURL;    
        } else {
            return null;    
        }
    }

    /**
     * Add a user-defined layout to the library. If the name is already in use,
     * replace it.
     * @param name layout name
     */
    void addUserLayout(String name) {
        if (fUserLayouts == null) {
            fUserLayouts = new ArrayList();   
        }
        // Replacing a name moves it to the end of the list.
        int index = fUserLayouts.indexOf(name);
        if (index != -1) {
            fUserLayouts.remove(index);    
        }
        fUserLayouts.add(name);    
    }

    void removeUserLayout(String name) {
        if (fUserLayouts != null) {
            // When the list exists, the file is deleted even if the name was not in the list.
            fUserLayouts.remove(name);
            File userLayoutFile = getUserFile(name);
            if (userLayoutFile.exists()) {
                userLayoutFile.delete();
            }
        }
    }

    /**
     *
     * @param index
     * @param newName
     * @return true if the rename succeeded
     */
    boolean renameUserLayout(int index, String newName) {
        if (fUserLayouts != null) {
            File oldName = getUserFile(getUserLayoutName(index));
            File newFile = getUserFile(newName);
            // The list changes only if the file rename succeeds, and the new name keeps the same
            // index.
            if (oldName.renameTo(newFile)) {
                fUserLayouts.remove(index);
                fUserLayouts.add(index, newName);
                return true;
            }
        }
        return false;
    }

    final int userLayoutCount() {
        return fUserLayouts == null ? 0 :  fUserLayouts.size();
    }

    String getUserLayoutName(int index) {
        return (index >= 0 && index < userLayoutCount()) ? (String) fUserLayouts.get(index) : null;    
    }
    
    /**
     * Search for name among the user layouts. Matches are case insensitive.
     * 
     * @param name of layout to see if present
     * @return true if already in use
     */
    boolean hasUserLayoutName(String name) {
        
        if (fUserLayouts == null) {
            return false;   
        }
        
        boolean hasName = false;
        int i = 0;
        // The name must be non-null. The loop stops at the first case-insensitive match.
        for (int size = fUserLayouts.size(); i < size && !hasName; i++) {
            hasName = name.equalsIgnoreCase((String) fUserLayouts.get(i));
        }
        
        return hasName;
    }

    File getUserFile(String name) {
        // Path is the property directory, a separator, the name, then the desktop's layout ending.
        return new File(Prefs.getPropertyDirectory() + System.getProperty("file.separator") + name + fFilenameEnding);        
    }

}
