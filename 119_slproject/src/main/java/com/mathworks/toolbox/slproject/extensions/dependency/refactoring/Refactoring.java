package com.mathworks.toolbox.slproject.extensions.dependency.refactoring;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * A refactoring, possibly grouping child refactorings.
 */
public interface Refactoring {

    /**
     * RefactoringBuilder opens the dialog only when the root refactoring has at least one child.
     * Otherwise it runs its action with refactoring off.
     */
    enum Type {
        UPDATE,
        INFORMATION,
        GROUP
    }

    /**
     * A refactoring type used to indicate to the refactoring view how to represent the refactoring.
     *
     * @return {@link Type}
     */
    Type getType();

    /**
     * Files that this refactoring modifies, intended to be shown to the user without running
     * the refactoring.
     *
     * @return a collection of files
     */
    Collection<File> getModifiedFiles();

    /**
     * Refactoring sub-trees.
     *
     * @return a list of related refactorings
     */
    List<? extends Refactoring> getChildren();

    /**
     * Perform the refactoring.
     *
     * @throws ProjectException on failure to refactor.
     */
    void refactor() throws ProjectException;

    /**
     * Clean up after the refactoring.
     *
     * @throws ProjectException on failure to clean up.
     */
    void cleanup() throws ProjectException;
}
