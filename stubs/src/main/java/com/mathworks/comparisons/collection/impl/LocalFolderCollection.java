/*
 * Stand-in for the host comparison tool's collection of the files in a folder
 * (com.mathworks.comparisons.collection.impl.LocalFolderCollection): each file is named by its
 * path relative to the folder, with forward slashes.
 */
package com.mathworks.comparisons.collection.impl;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

public class LocalFolderCollection implements ComparisonCollection {
    private final String fName;
    private final String fTypeName;
    private final Map<String, ComparisonSource> fSources = new TreeMap<>();

    public LocalFolderCollection(String name, String typeName, File folder, CSPInfoIncludeSubFolders subFolders,
                                 CSPInfoIncludeRelativeFrom relativeFrom) throws FileNotFoundException {
        if (!folder.isDirectory()) {
            throw new FileNotFoundException(folder.getPath());
        }
        fName = name;
        fTypeName = typeName;
        String prefix = relativeFrom == null || relativeFrom.getValue() == null ? "" : relativeFrom.getValue();
        add(folder, prefix, subFolders != null && subFolders.getValue());
    }

    private void add(File folder, String prefix, boolean subFolders) throws FileNotFoundException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isFile()) {
                fSources.put(name, new LocalFileSource(file, name));
            } else if (subFolders && file.isDirectory()) {
                add(file, name + "/", true);
            }
        }
    }

    @Override
    public String getName() {
        return fName;
    }

    public String getTypeName() {
        return fTypeName;
    }

    @Override
    public Map<String, ComparisonSource> getSources() {
        return fSources;
    }
}
