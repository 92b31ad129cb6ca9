/*
 * Holds the state that every refactoring shares: a fixed type, a list of child refactorings and
 * the files the refactoring changes. Subclasses supply refactor() and may add children and
 * modified files after construction. Callers get read-only views of both lists, and these views
 * are backed by copy-on-write lists. cleanup() does nothing unless a subclass overrides it.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base abstract {@link Refactoring} implementation.
 */
public abstract class BaseRefactoring<T extends Refactoring> implements Refactoring {

    private final Refactoring.Type fType;
    private final List<T> fChildren;
    private final Collection<File> fModifiedFiles;

    public BaseRefactoring(final Refactoring.Type type) {
        this(type, Collections.<T>emptyList());
    }

    public BaseRefactoring(final Refactoring.Type type,
                           final Collection<T> children) {
        fType = type;

        // Create a copy to ensure both thread visibility and prevent traversal errors.
        fChildren = new CopyOnWriteArrayList<T>(children);
        // Copy-on-write as well, so a reader iterating the view from getModifiedFiles is not
        // disturbed by a later addModifiedFiles.
        fModifiedFiles = new CopyOnWriteArrayList<File>();
    }

    @Override
    public Refactoring.Type getType() {
        return fType;
    }

    @Override
    public Collection<File> getModifiedFiles() {
        // Live read-only view: files added later through addModifiedFiles show up in it.
        return Collections.unmodifiableCollection(fModifiedFiles);
    }

    protected void addModifiedFiles(final Collection<File> files) {
        fModifiedFiles.addAll(files);
    }

    @Override
    public List<T> getChildren() {
        // Live read-only view; children added later through addChild appear in it.
        return Collections.unmodifiableList(fChildren);
    }

    protected void addChild(final T refactoring) {
        fChildren.add(refactoring);
    }

    @Override
    public void cleanup() throws ProjectException {}

}
