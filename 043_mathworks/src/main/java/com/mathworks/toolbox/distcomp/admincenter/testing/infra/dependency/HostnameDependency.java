/*
 * Sets the consumer test's hostname from its source test, only when the source has finished and
 * succeeded.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class HostnameDependency extends SuccessDependency<Hostname.Consumer> {
        public HostnameDependency(Hostname.Provider provider) {
            // Requires the provider to also be a Test.
            super((Test) provider);
        }

        void updateTestData(Hostname.Consumer consumer) throws IllegalArgumentException {
            consumer.setHostname(((Hostname.Provider) getSource()).getHostname());
        }
    }
