/*
 * Waits only for the source test to finish; it neither passes data nor skips the target.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class JustFinishDependency extends FinishDependency {
    public JustFinishDependency(Test source) {
        super(source);
    }
}
