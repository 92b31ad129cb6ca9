package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

/**
 * Abstract class for a single dependency between two tests. Subclasses at the
 * very least override canResolve, which determines if the dependency is
 * currently satisfied.
 * 
 * Typically the source test is passed to the constructor, though this is not
 * strictly necessary. It is retrieved by subtypes which actually do some work.
 * 
 */
public abstract class Dependency {

    private Test fSource;

    public Dependency(Test inSource) {
        this.fSource = inSource;
    }

    public Test getSource() {
        return fSource;
    }

    void updateTest(Test target) throws NotResolvedException {
        if (!this.canResolve()) {
            String msg = "Attempt to update " + target.getDescription()
                    + " failed.";
            Exception e = new Exception("The dependency on "
                    + this.getSource().getDescription() + " was not resolved.");
            throw new NotResolvedException(msg, e);
        }
    }

    abstract boolean canResolve();

    protected final boolean isSourceTestSuccessful() {
        return this.getSource().isSuccessful();
    }

}
