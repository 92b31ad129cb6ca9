/*
 * Contract for one project integrity check: runCheck reports pass or fail, shouldFix asks the user
 * through a parent component whether to repair, fix repairs, and two file collections expose what
 * can and cannot be repaired.
 */
package com.mathworks.toolbox.slproject.project.integrity;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

public interface ProjectCheck {
    boolean runCheck() throws ProjectException;

    /*
        returns if the user actually decides to fix the problems.
     */
    boolean shouldFix( Component parent) throws ProjectException;

    void fix() throws ProjectException;

    String getDescription();

    boolean isApplicable();

    boolean isFixable();

    public Collection<File> getUnfixableFiles();

    public Collection<File> getFixableFiles();

    String getID();
}
