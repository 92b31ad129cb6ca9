/*
 * Base for checks that keep two file lists, fixable and unfixable, each guarded by its own lock so
 * a check running on a worker thread and a dialog reading the lists on the event dispatch thread
 * do not interleave.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractProjectCheck implements ProjectCheck {

    private final Collection<File> fFixableFiles = new ArrayList<File>();
    private final Collection<File> fUnfixableFiles = new ArrayList<File>();

    /**
     * Replaces the whole list rather than appending, so each run discards the previous result; an
     * empty argument leaves the check not fixable.
     */
    protected void setFixableFiles(Collection< File> fixableFiles) {
        synchronized (fFixableFiles) {
            fFixableFiles.clear();
            fFixableFiles.addAll(fixableFiles);
        }
    }

    public Collection<File> getFixableFiles() {
        synchronized (fFixableFiles) {
            // Returns a copy, so callers can iterate or change it without holding the lock.
            return new ArrayList<File>(fFixableFiles);
        }
    }

    protected void setUnfixableFiles( Collection<File> unfixableFiles) {
        synchronized (fUnfixableFiles) {
            fUnfixableFiles.clear();
            fUnfixableFiles.addAll(unfixableFiles);
        }
    }

    public Collection<File> getUnfixableFiles() {
        synchronized (fUnfixableFiles) {
            return new ArrayList<File>(fUnfixableFiles);
        }
    }

    public boolean isFixable() {
        synchronized (fFixableFiles) {
            return !fFixableFiles.isEmpty();
        }
    }

}
