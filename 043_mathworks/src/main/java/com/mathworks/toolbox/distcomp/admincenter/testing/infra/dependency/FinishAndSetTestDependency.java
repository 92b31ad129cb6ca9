/*
 * Once the source test has finished, hands that source Test itself to the target, whether the
 * source succeeded or failed.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;

public final class FinishAndSetTestDependency extends FinishDependency {

    public FinishAndSetTestDependency(Test inSource) {
        super(inSource);
    }

    void updateTest(Test target) throws NotResolvedException {
        // The target must implement TestAttribute.Consumer, or the cast below fails.
        super.updateTest(target);
        ((TestAttribute.Consumer) target).consumeTest(this.getSource());
    }
}
