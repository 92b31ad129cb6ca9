/*
 * Copies the source test's port into a consumer test once the source has finished and succeeded.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class PortDependency extends SuccessDependency<Port.Consumer> {
        public PortDependency(Port.Provider provider) {
            // The provider must also be a Test.
            super((Test) provider);
        }

        void updateTestData(Port.Consumer consumer) throws IllegalArgumentException {
            consumer.setPort(((Port.Provider) getSource()).getPort());
        }
    }
