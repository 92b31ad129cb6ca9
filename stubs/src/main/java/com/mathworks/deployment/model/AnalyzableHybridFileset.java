package com.mathworks.deployment.model;

import com.mathworks.deployment.services.FileConsumer;
import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/* Stand-in for the host's deployment framework (not in any part): one list of the files the user added (the first
 * set, which the file analysis starts from) and the files the analysis found (the second set, which it replaces). */
public class AnalyzableHybridFileset extends DefaultUIFileset implements FileConsumer {
    private final FileSetInstance fFound;

    public AnalyzableHybridFileset(FileSetInstance userFiles, FileSetInstance foundFiles) {
        super(userFiles);
        fFound = foundFiles;
    }

    /** The user's files and the files found. */
    @Override
    public Set<File> getFiles() {
        Set<File> files = new LinkedHashSet<File>(super.getFiles());
        files.addAll(fFound.getFiles());
        return files;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && fFound.isEmpty();
    }

    @Override
    public int getCurrentCount() {
        return getFiles().size();
    }

    @Override
    public void remove(Collection<File> files) {
        Set<File> found = new LinkedHashSet<File>(files);
        found.retainAll(fFound.getFiles());
        fFound.remove(found);
        super.remove(files);
        if (!found.isEmpty()) {
            fireChanged(Collections.<File>emptySet(), found);
        }
    }

    /** The analysis found these files: they replace those it found before. */
    public void provideFiles(Set<File> files) {
        Set<File> old = fFound.getFiles();
        fFound.remove(old);
        fFound.add(files);
        Set<File> removed = new LinkedHashSet<File>(old);
        removed.removeAll(files);
        Set<File> added = new LinkedHashSet<File>(files);
        added.removeAll(old);
        if (!added.isEmpty() || !removed.isEmpty()) {
            fireChanged(added, removed);
        }
    }
}
