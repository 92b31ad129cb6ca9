/*
 * Hands the source test's canonical hostname to a consumer test, but only after the source has
 * finished and succeeded; otherwise SuccessDependency skips the consumer instead.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class CanonicalHostnameDependency extends SuccessDependency<CanonicalHostname.Consumer> {
        public CanonicalHostnameDependency(CanonicalHostname.Provider provider) {
            super((Test) provider);
        }

        void updateTestData(CanonicalHostname.Consumer consumer) throws IllegalArgumentException {
            consumer.setCanonicalHostname(((CanonicalHostname.Provider) getSource()).getCanonicalHostname());
        }
    }
