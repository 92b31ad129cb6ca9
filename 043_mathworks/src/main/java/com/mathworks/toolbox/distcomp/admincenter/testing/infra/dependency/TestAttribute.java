/*
 * Consumer role for a test that receives another Test object, used by FinishAndSetTestDependency.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public interface TestAttribute extends Attribute {

        public interface Consumer extends Attribute.Consumer {
            public void consumeTest(Test test) throws IllegalArgumentException;
        }

    }
