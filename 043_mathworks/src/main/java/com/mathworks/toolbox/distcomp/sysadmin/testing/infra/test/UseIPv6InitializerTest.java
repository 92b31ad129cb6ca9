/*
 * Initializer test that answers the UseIPv6 dependency with the Boolean given at construction,
 * returned unchanged and possibly null.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6;

public class UseIPv6InitializerTest extends InitializerTest implements UseIPv6.Provider {
    public UseIPv6InitializerTest (Boolean value) {
        this.fUseIPv6 = value;
    }

    @Override
    public Boolean getUseIPv6 () {
        return this.fUseIPv6;
    }

    private Boolean fUseIPv6 = null;
}
