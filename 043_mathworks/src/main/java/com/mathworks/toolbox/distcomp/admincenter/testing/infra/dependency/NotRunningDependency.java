/*
 * Resolves whenever the source test is not running, so before it starts as well as after it ends;
 * applying it only repeats that check.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

public class NotRunningDependency extends Dependency {

    public NotRunningDependency(Test inSource) {
        super(inSource);
    }

    void updateTest(Test target) throws NotResolvedException {
        super.updateTest(target);
    }

    boolean canResolve() {
        return !this.getSource().isRunning();
    }
}
