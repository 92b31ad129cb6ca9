/*
 * Requires the source test to have finished; if the source succeeded, the target is skipped with a
 * message naming the source, and no data is ever passed.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

public class FailureDependency extends FinishDependency {

    public FailureDependency(Test inSource) {
        super(inSource);
    }

    void updateTest(Test target) throws NotResolvedException {
        super.updateTest(target);
        if (this.isSourceTestSuccessful()) {
            target.skip("previous test succeeded (failure needed): "
                    + this.getSource());
        }
    }
}
