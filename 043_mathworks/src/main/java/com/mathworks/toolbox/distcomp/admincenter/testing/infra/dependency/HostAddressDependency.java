/*
 * Copies the source test's host address into a consumer test after the source finishes
 * successfully; a failed source makes SuccessDependency skip the consumer instead.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class HostAddressDependency extends SuccessDependency<HostAddress.Consumer> {
        public HostAddressDependency(HostAddress.Provider provider) {
            super((Test) provider);
        }

        void updateTestData(HostAddress.Consumer consumer) throws IllegalArgumentException {
            consumer.setHostAddress(((HostAddress.Provider) getSource()).getHostAddress());
        }
    }
