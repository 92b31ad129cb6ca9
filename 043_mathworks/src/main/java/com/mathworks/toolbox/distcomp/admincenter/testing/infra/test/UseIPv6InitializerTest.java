/*
 * Holds a Boolean IPv6 setting, fixed at construction, as an InitializerTest that hands it out
 * through UseIPv6.Provider; the value may be null.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.UseIPv6;

public class UseIPv6InitializerTest
extends InitializerTest implements UseIPv6.Provider {
   
   public UseIPv6InitializerTest (Boolean aUseIPv6) {
      fUseIPv6 = aUseIPv6;
   }
   
   public Boolean getUseIPv6() {
      return fUseIPv6;
   }
   private Boolean fUseIPv6 = null;
}
