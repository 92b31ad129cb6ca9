package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

/**
 * A success dependency which only requires the source test to succeed and
 * passes no data to the destination test.
 */
public class PureSuccessDependency<T> extends SuccessDependency<T> {
    public PureSuccessDependency(Test inSource) {
        super(inSource);
    }

    void updateTestData(T target) throws IllegalArgumentException {
        // no-op
    }
}
