/*
 * Gathers filtered file collections in call order and hands them to a new FileSystemAnalyzer,
 * which copies the list. The builder can keep receiving collections and create further analyzers.
 */
package com.mathworks.toolbox.slproject.project.creation.fromfiles;

import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections15.Factory;

public class FileSystemAnalyzerBuilder implements Factory<FileSystemAnalyzer> {
    private final List<FilteredFileCollection> fFileVisitors = new ArrayList<>();

    public FileSystemAnalyzerBuilder addFileVisitor(final FilteredFileCollection filteredFileCollection) {
        fFileVisitors.add(filteredFileCollection);
        return this;
    }

    @Override
    public FileSystemAnalyzer create() {
        return new FileSystemAnalyzer(fFileVisitors);
    }
}
