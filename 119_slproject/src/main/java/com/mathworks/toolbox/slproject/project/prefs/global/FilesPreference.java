/*
 * Persists a collection of files as a global preference by grouping them into a map from folder
 * path to the names of the files in that folder. Each edit reads the whole collection back,
 * changes it in memory and writes the fully rebuilt map. A write therefore replaces the whole
 * stored map, not just the entries that changed.
 */
package com.mathworks.toolbox.slproject.project.prefs.global;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FilesPreference extends ProjectGlobalPreferenceManager {
    public FilesPreference(final String subKey, final Collection<File> files) {
        super(convertFileCollection(files), subKey);
    }

    /**
     * Files already present by File.equals are skipped, so a file listed twice in filesToAdd is
     * added only once.
     */
    public void addFilesToCollection(final Collection<File> filesToAdd) {
        final Collection<File> recentFiles = getFileCollection();
        for (File file : filesToAdd) {
            if (!recentFiles.contains(file)) {
                recentFiles.add(file);
            }
        }
        setFileCollection(recentFiles);
    }

    public void removeFilesFromCollection(final Collection<File> filesToRemove) {
        final Collection<File> recentFiles = getFileCollection();
        recentFiles.removeAll(filesToRemove);
        setFileCollection(recentFiles);
    }

    public Collection<File> getFileCollection() {
        final Map<String, Collection<String>> filesMap = getStringCollectionMap();
        final Collection<File> fileResults = new LinkedList<File>();

        // Each file is rebuilt as new File(folder, name); for example, key "a" with names "b.txt"
        // and "c.txt" yields a/b.txt and a/c.txt.
        for (Map.Entry<String, Collection<String>> folderEntry : filesMap.entrySet()) {
            for (String file : folderEntry.getValue()) {
                final File anFile = new File(folderEntry.getKey(), file);
                fileResults.add(anFile);
            }
        }
        return fileResults;
    }

    public void setFileCollection(final Collection<File> newFils) {
        setStringCollectionMap(convertFileCollection(newFils));

    }

    private static Map<String, Collection<String>> convertFileCollection(final Collection<File> files) {
        final Map<String, Collection<String>> result = new HashMap<String, Collection<String>>();
        // A null collection gives an empty map rather than failing.
        if (files != null) {
            for (File file : files) {
                // A relative file with no parent is keyed by its absolute parent; a root is keyed by its own path.
                final String absoluteParent = file.getParent() == null ? file.getAbsoluteFile().getParent() : null;
                // For example, new File("b.txt") has no parent, so it is keyed by the absolute
                // working folder and comes back from getFileCollection in absolute form.
                final String folderName = file.getParent() != null ? file.getParent() : absoluteParent != null ? absoluteParent : file.getPath();
                if (!result.containsKey(folderName)) {
                    result.put(folderName, new LinkedList<String>());
                }
                result.get(folderName).add(file.getName());
            }
        }
        return result;
    }
}
