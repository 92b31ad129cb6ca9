package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

/**
 * A dependency which is based on whether the source completes (as opposed to
 * starting or being in progress).
 */
public abstract class FinishDependency extends Dependency {

    public FinishDependency(Test inSource) {
        super(inSource);
    }

    void updateTest(Test target) throws NotResolvedException {
        super.updateTest(target);
    }

    boolean canResolve() {
        return this.getSource().isFinished();
    }

}
