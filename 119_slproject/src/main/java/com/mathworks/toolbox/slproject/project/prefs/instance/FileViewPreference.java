/*
 * Persists a project's file-view choices (tree versus list, folders shown) as a two-entry string
 * collection under the key projectName + "TreeListView", so "demo" gives "demoTreeListView". Each
 * flag is written as a short prefix followed by BooleanMapUtil's text for the boolean. On reading,
 * entries are recognised by those prefixes. Only the stored tree flag is honoured on reading.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FileViewPreference extends ProjectInstancePreferenceManager {
    private static final String SUB_KEY = "TreeListView";
    private static final String SHOW_TREE = "tr";
    private static final String SHOW_FOLDERS = "fo";

    public FileViewPreference(ProjectInstancePreferenceStorage store, String projectName) {
        super(store, generateKey(projectName), createDefaultPreference());
    }

    private static String generateKey(String projectName) {
        return projectName + SUB_KEY;
    }

    private static Collection<String> createDefaultPreference() {
        return convert(new DefaultFileViewEntry());
    }

    /**
     * Overwrites whatever is stored with the same entries as the constructor default, in which
     * both flags are true.
     */
    public void reset() {
        setStringCollection(createDefaultPreference());
    }

    public FileViewEntry getEntry() {
        return convert(getStringCollection());
    }

    public void setEntry(FileViewEntry fileViewEntry) {
        setStringCollection(convert(fileViewEntry));
    }

    private static Collection<String> convert(FileViewEntry entry) {
        Collection<String> stringCollection = new ArrayList<>();
        stringCollection.add(SHOW_TREE + BooleanMapUtil.convert(entry.showTree()));
        stringCollection.add(SHOW_FOLDERS + BooleanMapUtil.convert(entry.showFolders()));
        return stringCollection;
    }

    /**
     * A null collection yields the all-true default. Each string is tested against both prefixes.
     * Neither prefix starts the other, so a string sets at most one key, and a later string for
     * the same key overwrites an earlier one. For "tr" followed by text, the remainder after the
     * two-character prefix goes to BooleanMapUtil.convert.
     */
    private static FileViewEntry convert(Collection<String> collection) {
        if (collection == null) {
            return new DefaultFileViewEntry();
        }
        Collection<String> keys = Arrays.asList(SHOW_TREE, SHOW_FOLDERS);
        Map<String,Boolean> map = new HashMap<>();
        for (String entry : collection) {
            for (String key : keys) {
                if (entry.startsWith(key)) {
                    map.put(key, BooleanMapUtil.convert(entry.substring(key.length())));
                }
            }
        }

        // NB we will always show folders
        return new SpecifiedFileViewEntry(map.get(SHOW_TREE), true);
    }

    public static class SpecifiedFileViewEntry implements FileViewEntry{

        private final boolean fShowTree;
        private final boolean fShowFolders;

        public SpecifiedFileViewEntry(boolean showTree, boolean showFolders) {
            fShowTree = showTree;
            fShowFolders = showFolders;
        }


        public boolean showTree() {
            return fShowTree;
        }

        public boolean showFolders() {
            return fShowFolders;
        }
    }

    /**
     * Default used whenever nothing readable is stored; both accessors return true.
     */
    private static class DefaultFileViewEntry implements FileViewEntry {
        public boolean showTree() {
            return true;
        }

        public boolean showFolders() {
            return true;
        }
    }

    public interface FileViewEntry {
        boolean showTree();
        boolean showFolders();
    }


}
