/*
 * Keeps the desktop's layouts in two groups. Factory layouts are registered in code with a display
 * name, reference name, URL and optional icon. User layouts are known only by a name that maps to
 * a file in the preferences directory. One combined index runs over both: indexes below the
 * factory count pick factory layouts, and higher ones pick user layouts offset by that count. The
 * constructor loads user layouts from the preferences directory, and listeners are told when user
 * layouts are added, removed or renamed.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DTLayoutLibrary {

    /**
     * Two factory layouts are equal when their display names match after both pass through
     * MJUtilities.exciseAmpersand, which lets indexOf find one by display name alone.
     */
    class FactoryLayout {
        String fDisplayName;
        String fReferenceName;
        URL fURL;
        Icon fIcon;

        FactoryLayout(String displayName, String referenceName, URL url, Icon icon) {
            fDisplayName = displayName;
            fReferenceName = referenceName;
            fURL = url;
            fIcon = icon;
        }

        FactoryLayout() {
        }

        public boolean equals(Object other) {
            boolean equal;

            if (!(other instanceof FactoryLayout)) {
                equal = false;
            } else {
                FactoryLayout otherLayout = (FactoryLayout)other;

                // The same reference, including both being null, counts as equal before any null
                // check.
                if (otherLayout.fDisplayName == fDisplayName) {
                    equal = true;
                } else if (fDisplayName == null || otherLayout.fDisplayName == null) {
                    equal = false;
                } else {
                    equal = MJUtilities.exciseAmpersand(fDisplayName).equals(MJUtilities.exciseAmpersand(otherLayout.fDisplayName));
                }
            }

            return equal;
        }

        public int hashCode() {
            return fDisplayName == null ? 0 : fDisplayName.hashCode();
        }
    }

    interface Listener {
        void userLayoutAdded(String fileName);

        void userLayoutRemoved(String fileName);

        void userLayoutRenamed(String originalFileName, String renamedFileName);
    }

    /**
     * Null until the first factory layout is added, so every reader checks for null.
     */
    protected List<FactoryLayout> fFactoryLayouts;
    /**
     * User layout names, stored without fFilenameEnding; null until the first addUserLayout.
     */
    protected List<String> fUserLayouts;
    protected String fFilenameEnding;
    private List<Listener> fListeners = new ArrayList<Listener>();
    /** Reused search target for indexOf. */
    private FactoryLayout fTargetLayout = new FactoryLayout();

    /**
     * The name of the desktop determines the filename ending that layout files have.
     */
    DTLayoutLibrary(Desktop desktop) {
        String prefDirURL;
        String[] layoutFileNames = null;
        // For a desktop named Foo this is FooLayout.xml, and a file MyFooLayout.xml is loaded as
        // user layout My.
        fFilenameEnding = desktop.getDesktopName() + "Layout.xml";

        /*
         * Scan for user layouts.
         */
        final int endingLength = fFilenameEnding.length();
        prefDirURL = FileUtils.getPreferencesDirectory().getPath();

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The length check skips a file named exactly the ending, which would give an
                // empty layout name.
                return name.endsWith(fFilenameEnding) && name.length() > endingLength;
            }
        };

        if (prefDirURL != null) {
            // File.list returns null when the path is not a directory or cannot be read; that case
            // is reported below.
            layoutFileNames = new File(prefDirURL).list(filter);
        }

        /*
         * Add each user layout to the library.
         */
        if (layoutFileNames == null) {
            desktop.getErrorReportingStream().println(desktop.getString("error.FailureReadingLayouts"));
        } else {
            int i;
            for (i = 0; i < layoutFileNames.length; i++) {
                // Strips the ending so only the base name is stored. addUserLayout notifies
                // listeners, but none can be registered yet during construction.
                layoutFileNames[i] = layoutFileNames[i].substring(0, layoutFileNames[i].length() - endingLength);
                addUserLayout(layoutFileNames[i]);
            }
        }
    }

    void addListener(Listener l) {
        fListeners.add(l);
    }

    void removeListener(Listener l) {
        fListeners.remove(l);
    }

    final int layoutCount() {
        return factoryLayoutCount() + userLayoutCount();
    }

    final boolean isFactoryLayout(int index) {
        return index >= 0 && index < factoryLayoutCount();
    }

    final boolean isUserLayout(int index) {
        int factoryCount = factoryLayoutCount();
        // With 3 factory and 2 user layouts, indexes 3 and 4 are user layouts and 5 is neither.
        return index >= factoryCount && (index - factoryCount) < userLayoutCount();
    }

    /**
     * For user layouts the display name and the reference name are the same stored string.
     */
    String getLayoutDisplayName(int index) {
        if (index < 0) {
            return null;
        }

        int factoryCount = factoryLayoutCount();
        int userIndex;

        if (index < factoryCount) {
            return fFactoryLayouts.get(index).fDisplayName;
        } else if ((userIndex = index - factoryCount) < userLayoutCount()) {
            return fUserLayouts.get(userIndex);
        } else {
            return null;
        }
    }

    String getLayoutReferenceName(int index) {
        int factoryCount, userIndex;
        if (index < 0) {
            return null;
        }
        factoryCount = factoryLayoutCount();
        if (index < factoryCount) {
            return fFactoryLayouts.get(index).fReferenceName;
        } else if ((userIndex = index - factoryCount) < userLayoutCount()) {
            return fUserLayouts.get(userIndex);
        } else {
            return null;
        }
    }

    URL getLayoutURL(int index) {
        if (index < 0) {
            return null;
        }

        int factoryCount = factoryLayoutCount();
        int userIndex;

        if (index < factoryCount) {
            return fFactoryLayouts.get(index).fURL;
        } else if ((userIndex = index - factoryCount) < userLayoutCount()) {
            // A user layout's URL comes from the file that getUserFile builds from its name.
            File f = getUserFile(fUserLayouts.get(userIndex));
            try {
                return f.toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Factory layouts are searched first by display name through FactoryLayout.equals. Only if
     * none matches is the user list searched by exact equality, and a hit there is shifted by the
     * factory count.
     */
    int indexOf(String layoutDisplayName) {
        int index = -1;
        int factoryCount = 0;

        if (fFactoryLayouts != null) {
            fTargetLayout.fDisplayName = layoutDisplayName;
            index = fFactoryLayouts.indexOf(fTargetLayout);

            factoryCount = fFactoryLayouts.size();
        }

        if (index == -1 && fUserLayouts != null) {
            index = fUserLayouts.indexOf(layoutDisplayName);

            if (index != -1) {
                index += factoryCount;
            }
        }
        return index;
    }

    /**
     * Returns a combined index. With 2 factory layouts, the user layout at list index 2 gives 4.
     */
    int indexOfUserLayout(String referenceName) {
        int index = -1;

        if (fUserLayouts != null) {
            index = fUserLayouts.indexOf(referenceName);
            int factoryCount = fFactoryLayouts == null ? 0 : fFactoryLayouts.size();
            if (index != -1) {
                index += factoryCount;
            }
        }

        return index;
    }

    /* ***************************************************************
     *         Manage Factory Layouts
     * ************************************************************* */
    public void addFactoryLayout(String displayName, String referenceName, URL url) {
        addFactoryLayout(displayName, referenceName, url, null);
    }

    public void addFactoryLayout(String displayName, String referenceName, URL url, Icon icon) {
        if (fFactoryLayouts == null) {
            fFactoryLayouts = new ArrayList<FactoryLayout>();
        }
        fFactoryLayouts.add(new FactoryLayout(displayName, referenceName, url, icon));
    }

    public void addFactoryLayout(String displayName, URL url) {
        // The reference name defaults to the display name.
        addFactoryLayout(displayName, displayName, url);
    }

    /**
     * Clearing factory layouts shifts the combined index of every user layout down by the old
     * factory count.
     */
    public void removeAllFactoryLayouts() {
        if (fFactoryLayouts != null) {
            fFactoryLayouts.clear();
        }
    }

    final int factoryLayoutCount() {
        return fFactoryLayouts == null ? 0 : fFactoryLayouts.size();
    }

    String getFactoryLayoutDisplayName(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fDisplayName;
        } else {
            return null;
        }
    }

    String getFactoryLayoutReferenceName(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fReferenceName;
        } else {
            return null;
        }
    }

    URL getFactoryLayoutURL(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fURL;
        } else {
            return null;
        }
    }

    Icon getFactoryLayoutIcon(int index) {
        if (index >= 0 && index < factoryLayoutCount()) {
            return fFactoryLayouts.get(index).fIcon;
        } else {
            return null;
        }
    }

    /* ***************************************************************
     *         Manage User Layouts
     * ************************************************************* */

    void addUserLayout(String fileName) {
        // A name that is already listed moves to the end without any notification; only a new name
        // fires userLayoutAdded.
        if (fUserLayouts == null) {
            fUserLayouts = new ArrayList<String>();
        }

        final int index = fUserLayouts.indexOf(fileName);

        if (index != -1) {
            fUserLayouts.remove(index);
        }

        fUserLayouts.add(fileName);

        if (index == -1) {
            for (Listener l : fListeners) {
                l.userLayoutAdded(fileName);
            }
        }
    }

    void removeUserLayout(String reference) {
        if (fUserLayouts != null) {
            // Once the list exists, the matching file is deleted if present and listeners are told
            // in every case.
            fUserLayouts.remove(reference);
            File f = getUserFile(reference);
            if (f.exists()) {
                f.delete();
            }
            for (Listener l : fListeners) {
                l.userLayoutRemoved(reference);
            }
        }
    }

    /**
     * index counts user layouts only, not the combined index. The file is renamed first, and the
     * list and listeners change only if File.renameTo succeeds; otherwise nothing changes and the
     * result is false.
     */
    boolean renameUserLayout(int index, String newFileName) {
        if (fUserLayouts != null) {
            final String oldFileName = getUserLayoutName(index);
            File oldFile = getUserFile(oldFileName);
            File newFile = getUserFile(newFileName);
            if (oldFile.renameTo(newFile)) {
                fUserLayouts.remove(index);
                // Replaced in place, so the layout keeps its position in the list.
                fUserLayouts.add(index, newFileName);
                for (Listener l : fListeners) {
                    l.userLayoutRenamed(oldFileName, newFileName);
                }
                return true;
            }
        }
        return false;
    }

    final int userLayoutCount() {
        return fUserLayouts == null ? 0 : fUserLayouts.size();
    }

    String getUserLayoutName(int index) {
        return (index < 0 || index >= userLayoutCount()) ? null : fUserLayouts.get(index);
    }

    boolean hasUserLayoutName(String name) {
        if (fUserLayouts == null) {
            return false;
        }

        boolean hasName = false;

        for (int i = 0, n = fUserLayouts.size(); i < n && !hasName; i++) {
            // Case-insensitive, unlike indexOf and indexOfUserLayout; name must not be null.
            hasName = name.equalsIgnoreCase(fUserLayouts.get(i));
        }

        return hasName;
    }

    File getUserFile(String reference) {
        // The path is the preferences directory, the platform separator, the reference and then
        // fFilenameEnding.
        return new File(FileUtils.getPreferencesDirectory() + System.getProperty("file.separator") + reference + fFilenameEnding);
    }
}
