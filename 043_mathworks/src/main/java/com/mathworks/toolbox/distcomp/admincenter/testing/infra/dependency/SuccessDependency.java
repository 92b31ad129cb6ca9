package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

/**
 * An extension to FinishDependency which, in addition to calling
 * FinishDependency, also updates the destination test when the source test
 * succeeded, and skips it otherwise.
 * 
 * The actual update is handled by the updateTestData method. The benefit of
 * extracting it is that it makes it easy to write dependencies which only
 * require updating a few fields.
 */
public abstract class SuccessDependency<T> extends FinishDependency {
    public SuccessDependency(Test inSource) {
        super(inSource);
    }

    abstract void updateTestData(T target) throws IllegalArgumentException;

    void updateTest(Test target) throws NotResolvedException,
            IllegalArgumentException {
        super.updateTest(target);
        if (this.isSourceTestSuccessful()) {
            this.updateTestData((T) target);
        } else {
            target.skip("previous test failed: " + this.getSource());
        }
    }
}
