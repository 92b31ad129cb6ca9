/*
 * Forwards every ProjectCheck call unchanged to the check given at construction, so a subclass can
 * override single methods, such as adding notifications around runCheck, while inheriting the
 * rest. The wrapped check is held in a final field and never replaced; a null argument is stored
 * as is and fails only when a method is first called.
 */
package com.mathworks.toolbox.slproject.project.integrity;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

public class ProjectCheckDecorator implements ProjectCheck {

    private final ProjectCheck fProjectCheck;

    public ProjectCheckDecorator( ProjectCheck check) {
        fProjectCheck = check;
    }

    /**
     * An overriding subclass still reaches the wrapped check through super.runCheck, which is how
     * ProjectChecker adds outcome events around it.
     */
    public boolean runCheck() throws ProjectException {
        return fProjectCheck.runCheck();
    }

    public boolean shouldFix( Component parent) throws ProjectException {
        return fProjectCheck.shouldFix(parent);
    }

    public void fix() throws ProjectException {
        fProjectCheck.fix();
    }

    public String getDescription() {
        return fProjectCheck.getDescription();
    }

    public String getID() {
        return fProjectCheck.getID();
    }

    public boolean isApplicable() {
        return fProjectCheck.isApplicable();
    }

    public boolean isFixable() {
        return fProjectCheck.isFixable();
    }
    public Collection<File> getUnfixableFiles() {
        return fProjectCheck.getUnfixableFiles();
    }

    public Collection<File> getFixableFiles() {
        return fProjectCheck.getFixableFiles();
    }
}
