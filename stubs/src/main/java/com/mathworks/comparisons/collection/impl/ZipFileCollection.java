/*
 * Stand-in for the host comparison tool's collection of the entries of a zip file
 * (com.mathworks.comparisons.collection.impl.ZipFileCollection): each file entry is named by its
 * path in the zip, with forward slashes.
 */
package com.mathworks.comparisons.collection.impl;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.ZipEntrySource;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileCollection implements ComparisonCollection {
    private final String fName;
    private final Map<String, ComparisonSource> fSources = new TreeMap<>();

    public ZipFileCollection(File file) throws IOException {
        fName = file.getName();
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    fSources.put(entry.getName(), new ZipEntrySource(file, entry));
                }
            }
        }
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public Map<String, ComparisonSource> getSources() {
        return fSources;
    }
}
