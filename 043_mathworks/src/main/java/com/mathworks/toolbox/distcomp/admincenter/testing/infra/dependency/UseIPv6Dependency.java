/*
 * Passes the source test's IPv6 flag to a consumer test after the source finishes successfully; a
 * failed source causes the consumer to be skipped.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

public class UseIPv6Dependency extends SuccessDependency<UseIPv6.Consumer> {
    public UseIPv6Dependency(UseIPv6.Provider provider) {
        super((Test) provider);
    }

    void updateTestData(UseIPv6.Consumer consumer) throws IllegalArgumentException {
        consumer.setUseIPv6(((UseIPv6.Provider) getSource()).getUseIPv6());
    }
}
